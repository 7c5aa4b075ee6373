/*
 * Lets a screen drive a wrapped ExoPlayer: create and release it, swap its source, control
 * playback, bind progress views and hide controls after a delay.
 */
package com.garbetia.app.utility.exoplayer;

import android.net.Uri;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.jetbrains.annotations.Nullable;

public interface IExoPlayerManager {
    /**
     * A playWindow of C.INDEX_UNSET means no start position is given.
     */
    void initPlayer(SimpleExoPlayerView playerView, int playWindow, long playPosition);

    void updateUrl(Uri uri);

    int getCurrentWindowIndex();

    long getCurrentPosition();

    void releasePlayer();

    void previousVideo();

    void nextVideo();

    void play();

    void pause();

    void forwardTenSeconds();

    void rewindTenSeconds();

    void setProgressViews(@Nullable TextView durationView,
                          @Nullable TextView positionView,
                          @Nullable DefaultTimeBar timeBarView);

    void hideControlsFromView(long timeout);

    ExoPlayer getPlayer();


}
