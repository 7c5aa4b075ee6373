package com.garbetia.app.ui.dashboard

/**
 * Request code for record-audio; result handling must compare against this same value.
 */
const val RECORD_AUDIO_REQUEST_CODE = 123
