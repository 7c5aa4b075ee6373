/*
 * Holds one mutable app-wide boolean, false by default, reached through the companion object.
 */
package com.garbetia.app.utility

class AppConstants {
    companion object {
        var ALLOW_SCREEN_SHOTS_AND_VIDEO_RECORDING = false
    }
}
