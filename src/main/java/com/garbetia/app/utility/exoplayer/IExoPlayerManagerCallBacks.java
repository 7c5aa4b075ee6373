/*
 * Implemented by the host, which supplies the Context for the player and receives control
 * visibility and playback-state notifications.
 */
package com.garbetia.app.utility.exoplayer;

import android.content.Context;

public interface IExoPlayerManagerCallBacks {

    void showControls();

    void hideControls();

    boolean isControlsShown();

    Context getContext();

    void videoPlaybackBuffering();

    void videoPlaybackReady();

    void videoPlaybackComplete();

    void onPlayerStateChanged(boolean playWhenReady, int playbackState);
}
