/*
 * Wraps a SimpleExoPlayer that plays one extractor-based media source and mirrors its progress
 * into optional duration text, position text and time bar views. initPlayer creates the player if
 * there is none, attaches a listener for timeline, state and position changes, prepares the source
 * and triggers a first update. updateProgress then keeps rescheduling itself on a Handler while
 * the player is neither idle nor ended. Time bar scrubbing stops position text updates and seeks
 * when the scrub is released, and auto-hide of the controls uses a single delayed Runnable that is
 * cancelled before each new one is posted. releasePlayer saves the play-when-ready flag so that a
 * later initPlayer resumes in the same play or pause state.
 */
package com.garbetia.app.utility.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class ExoPlayerManager implements IExoPlayerManager, ExtractorMediaSource.EventListener {

    /**
     * Delay before the controls auto-hide once a scrub ends.
     */
    public static final long DEFAULT_SHOW_TIMEOUT_MS = 5000L;
    /**
     * A timeline with more windows than this is never shown as one combined time bar.
     */
    public static final int MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR = 100;
    private SimpleExoPlayer exoPlayer;
    private TextView durationView;
    private TextView positionView;
    private TimeBar timeBarView;
    private Handler hideHandler;
    private Runnable hideHandlerRunnable;
    private boolean showMultiWindowTimeBar = false;
    /**
     * Computed in updateTimeBarMode as showMultiWindowTimeBar and the timeline qualifying. When
     * true, progress and seeking treat all windows as one continuous bar.
     */
    private boolean multiWindowTimeBar = false;
    /**
     * Set from onScrubStart until onScrubStop. While it is true, updateProgress leaves the
     * position text alone so the text keeps showing the scrub position.
     */
    private boolean scrubbing = false;
    /**
     * Scratch objects reused by every timeline lookup. getWindow and getPeriod fill them in place,
     * so their contents only hold until the next lookup.
     */
    private Timeline.Period period;
    private Timeline.Window window;
    private IExoPlayerManagerCallBacks exoPlayerManagerCallBacks;
    private MediaSource mVideoSource;
    /**
     * Ad marker times in ms along the bar, with playedAdGroups as a parallel array. updateProgress
     * grows both by doubling and only ever makes them longer, so only the entries written in the
     * latest pass are current.
     */
    private long[] adGroupTimesMs;
    private boolean[] playedAdGroups;
    /**
     * Shared buffer and formatter used by Util.getStringForTime for every time label.
     */
    private final StringBuilder formatBuilder;

    private final Formatter formatter;


    /**
     * Passed to setPlayWhenReady on init. It starts true and is overwritten from the player on
     * release.
     */
    private boolean shouldAutoPlay;


    /**
     * Builds the media source at once, so the callbacks must already be able to return a Context.
     */
    private ExoPlayerManager(Uri uri, IExoPlayerManagerCallBacks callBacks) {
        period = new Timeline.Period();
        window = new Timeline.Window();
        exoPlayerManagerCallBacks = callBacks;
        mVideoSource = buildMediaSource(uri);
        adGroupTimesMs = new long[0];
        playedAdGroups = new boolean[0];
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        shouldAutoPlay = true;
    }

    public static IExoPlayerManager newInstance(Uri uri, IExoPlayerManagerCallBacks callBacks) {
        return new ExoPlayerManager(uri, callBacks);
    }

    /**
     * Reuses the existing player if there is one. A playWindow of C.INDEX_UNSET means no start
     * position: the player then starts at its default position and playPosition is ignored.
     */
    @Override
    public void initPlayer(SimpleExoPlayerView playerView, int playWindow, long playPosition) {
        if (exoPlayer == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // 64 KiB allocation chunks, buffering between 30 s and 240 s, and 5 s buffered before
            // playback starts or resumes after a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl(
                    new DefaultAllocator(true, 65536),
                    30000,
                    240000,
                    5000L,
                    5000L);
            exoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(exoPlayerManagerCallBacks.getContext()), trackSelector, loadControl);
        }
        if (playerView != null) {
            playerView.setPlayer(exoPlayer);
        }
        boolean haveStartPosition = playWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            exoPlayer.seekTo(playWindow, playPosition);
        }


        // One object serves as both the player listener and the scrub listener, so player events
        // and scrub events update the same manager state.
        CustomComponentListener customComponentListener = new CustomComponentListener();

        exoPlayer.addListener(customComponentListener);

        // The time bar only gets its scrub listener if setProgressViews ran before this call.
        if (timeBarView != null) {
            timeBarView.setListener(customComponentListener);
        }

        // Resets the position only when no start position was given, so the seek above survives
        // preparation.
        exoPlayer.prepare(mVideoSource, !haveStartPosition, false);
        exoPlayer.setPlayWhenReady(shouldAutoPlay);
        updateAll();
    }

    /**
     * Only replaces the source. It takes effect on the next initPlayer, because prepare is only
     * called there.
     */
    @Override
    public void updateUrl(Uri uri) {
        mVideoSource = buildMediaSource(uri);
    }

    /**
     * Refreshes the seekability, labels and bar, then asks the host to show the controls.
     */
    private void updateAll() {
        updateNavigation();
        updateProgress();
        exoPlayerManagerCallBacks.showControls();
    }

    /**
     * Registers this manager as the listener, so source load IOExceptions arrive in onLoadError.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource(uri,
                new DefaultDataSourceFactory(exoPlayerManagerCallBacks.getContext(), "ua"),
                new DefaultExtractorsFactory(), null, this);
    }

    private void updateTimeBarMode() {
        if (exoPlayer == null) {
            return;
        }
        multiWindowTimeBar =
                showMultiWindowTimeBar && canShowMultiWindowTimeBar(exoPlayer.getCurrentTimeline(), window);
    }

    /**
     * Returns false if there are more than 100 windows or any window has an unknown duration. For
     * example, three windows of known length give true, and an empty timeline also gives true
     * because the loop never runs.
     */
    private static boolean canShowMultiWindowTimeBar(Timeline timeline, Timeline.Window window) {
        if (timeline.getWindowCount() > MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR) {
            return false;
        }
        int windowCount = timeline.getWindowCount();
        for (int i = 0; i < windowCount; i++) {
            if (timeline.getWindow(i, window).durationUs == C.TIME_UNSET) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 when no player exists, so a host can still read a position after release.
     */
    @Override
    public int getCurrentWindowIndex() {
        if (exoPlayer != null) {
            return exoPlayer.getCurrentWindowIndex();
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (exoPlayer != null) {
            return exoPlayer.getCurrentPosition();
        }
        return 0;
    }


    /**
     * Saves playWhenReady before releasing, then nulls the field. Guarded methods then do nothing,
     * and initPlayer builds a fresh player.
     */
    @Override
    public void releasePlayer() {
        if (exoPlayer != null) {
            shouldAutoPlay = exoPlayer.getPlayWhenReady();
            exoPlayer.release();
            exoPlayer = null;
        }
    }


    @Override
    public void previousVideo() {
    }

    @Override
    public void nextVideo() {
    }

    /**
     * Forwards the load error text to showMessage.
     */
    @Override
    public void onLoadError(IOException error) {
        showMessage(" mediasource error " + error.getMessage());
    }


    /**
     * Only sets the play-when-ready flag. Audible playback begins when the player reaches the
     * ready state.
     */
    @Override
    public void play() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.getPlaybackState();
        }
    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
        }
    }

    /**
     * Clamps to the duration when it is known. For example, position 55 000 ms with duration 60
     * 000 ms seeks to 60 000 ms. With an unknown duration there is no clamp.
     */
    @Override
    public void forwardTenSeconds() {
        if (exoPlayer == null) {
            return;
        }
        long duration = exoPlayer.getDuration();
        long newPosition = exoPlayer.getCurrentPosition() + 10000;
        if (duration != C.TIME_UNSET) {
            newPosition = Math.min(newPosition, duration);
        }
        exoPlayer.seekTo(newPosition);
    }

    /**
     * Never seeks below 0. For example, a position of 4 000 ms seeks to 0.
     */
    @Override
    public void rewindTenSeconds() {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.seekTo(Math.max(exoPlayer.getCurrentPosition() - 10000, 0));
    }


    /**
     * Any argument may be null. The time bar's scrub listener is attached in initPlayer, so call
     * this first.
     */
    @Override
    public void setProgressViews(@Nullable TextView durationView,
                                 @Nullable TextView positionView,
                                 @Nullable DefaultTimeBar timeBarView) {
        this.durationView = durationView;
        this.positionView = positionView;
        this.timeBarView = timeBarView;
    }

    private void removeCallBacks() {
        if (hideHandler != null && hideHandlerRunnable != null)
            hideHandler.removeCallbacks(hideHandlerRunnable);
    }

    /**
     * Cancels any pending hide so that only the latest timeout counts. The no-arg Handler binds to
     * the calling thread's Looper, so the caller needs one, typically the main thread.
     */
    @Override
    public void hideControlsFromView(long timeout) {
        removeCallBacks();
        hideHandler = new Handler();
        hideHandlerRunnable = new Runnable() {
            @Override
            public void run() {
                exoPlayerManagerCallBacks.hideControls();
            }
        };

        hideHandler.postDelayed(hideHandlerRunnable, timeout);
    }


    /**
     * Null before initPlayer and after releasePlayer.
     */
    @Override
    public ExoPlayer getPlayer() {
        return exoPlayer;
    }


    /**
     * Maps a bar position to a window and an offset inside it. For example, with windows of 10 000
     * ms and 20 000 ms, a bar position of 15 000 ms becomes 5 000 ms in window 1. A bar position
     * of 40 000 ms clamps to 20 000 ms in the last window. The caller must ensure exoPlayer is
     * non-null.
     */
    private void seekToTimeBarPosition(long positionMs) {
        Timeline timeline = exoPlayer.getCurrentTimeline();
        int windowIndex;
        if (multiWindowTimeBar && !timeline.isEmpty()) {
            int windowCount = timeline.getWindowCount();
            windowIndex = 0;
            while (true) {
                long windowDurationMs = timeline.getWindow(windowIndex, window).getDurationMs();
                if (positionMs < windowDurationMs) {
                    break;
                } else if (windowIndex == windowCount - 1) {
                    positionMs = windowDurationMs;
                    break;
                }
                positionMs -= windowDurationMs;
                windowIndex++;
            }
        } else {
            windowIndex = exoPlayer.getCurrentWindowIndex();
        }
        exoPlayer.seekTo(windowIndex, positionMs);
    }

    /**
     * Enables the time bar only when the current window is seekable. Without a player or with an
     * empty timeline, the bar is disabled.
     */
    private void updateNavigation() {
        Timeline timeline = exoPlayer != null ? exoPlayer.getCurrentTimeline() : null;
        boolean haveNonEmptyTimeline = timeline != null && !timeline.isEmpty();
        boolean isSeekable = false;
        if (haveNonEmptyTimeline) {
            int windowIndex = exoPlayer.getCurrentWindowIndex();
            timeline.getWindow(windowIndex, window);
            isSeekable = window.isSeekable;
        }
        if (timeBarView != null) {
            timeBarView.setEnabled(isSeekable);
        }
    }

    /**
     * Sums the durations of the windows on the bar: all windows in multi-window mode, otherwise
     * only the current one. It records the current window's start offset, collects ad markers,
     * converts to ms, pushes the values to the views and, while playback is active, schedules the
     * next call.
     */
    private void updateProgress() {
        long duration = 0;
        long position = 0;
        long bufferedPosition = 0;
        if (exoPlayer != null) {
            long currentWindowTimeBarOffsetUs = 0;
            long durationUs = 0;
            int adGroupCount = 0;
            Timeline timeline = exoPlayer.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                int currentWindowIndex = exoPlayer.getCurrentWindowIndex();
                int firstWindowIndex = multiWindowTimeBar ? 0 : currentWindowIndex;
                int lastWindowIndex = multiWindowTimeBar ? timeline.getWindowCount() - 1 : currentWindowIndex;
                for (int i = firstWindowIndex; i <= lastWindowIndex; i++) {
                    if (i == currentWindowIndex) {
                        // The offset is taken before this window's duration is added, so it marks
                        // the window's start.
                        currentWindowTimeBarOffsetUs = durationUs;
                    }
                    timeline.getWindow(i, window);
                    // An unknown duration stops the summing. Multi-window mode is only enabled
                    // when every duration is known, which the assertion relies on.
                    if (window.durationUs == C.TIME_UNSET) {
                        Assertions.checkState(!multiWindowTimeBar);
                        break;
                    }
                    for (int j = window.firstPeriodIndex; j <= window.lastPeriodIndex; j++) {
                        timeline.getPeriod(j, period);
                        int periodAdGroupCount = period.getAdGroupCount();
                        for (int adGroupIndex = 0; adGroupIndex < periodAdGroupCount; adGroupIndex++) {
                            long adGroupDurationUs = period.getAdGroupTimeUs(adGroupIndex);
                            // An end-of-source ad group is placed at the period end, or skipped
                            // when the period length is unknown.
                            if (adGroupDurationUs == C.TIME_END_OF_SOURCE) {
                                if (period.durationUs == C.TIME_UNSET) {
                                    continue;
                                }
                                adGroupDurationUs = period.durationUs;
                            }
                            long adGroupTimeInWindowUs = adGroupDurationUs + period.getPositionInWindowUs();
                            // The period can start before its window, so markers outside the
                            // window range from 0 to its duration are dropped.
                            if (adGroupTimeInWindowUs >= 0 && adGroupTimeInWindowUs <= window.durationUs) {
                                if (adGroupCount == adGroupTimesMs.length) {
                                    // Capacity grows 0 → 1 → 2 → 4 and so on.
                                    int newLength = adGroupTimesMs.length == 0 ? 1 : adGroupTimesMs.length * 2;
                                    adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, newLength);
                                    playedAdGroups = Arrays.copyOf(playedAdGroups, newLength);
                                }
                                adGroupTimesMs[adGroupCount] =
                                        C.usToMs(durationUs + adGroupTimeInWindowUs);
                                playedAdGroups[adGroupCount] = period.hasPlayedAdGroup(adGroupIndex);
                                adGroupCount++;
                            }
                        }
                    }
                    durationUs += window.durationUs;
                }
            }
            duration = C.usToMs(durationUs);
            position = C.usToMs(currentWindowTimeBarOffsetUs);
            bufferedPosition = position;
            // During an ad, the content position keeps the bar on the content timeline, and no
            // buffered lead is shown.
            if (exoPlayer.isPlayingAd()) {
                position += exoPlayer.getContentPosition();
                bufferedPosition = position;
            } else {
                position += exoPlayer.getCurrentPosition();
                bufferedPosition += exoPlayer.getBufferedPosition();
            }
        }
        if (durationView != null) {
            durationView.setText(Util.getStringForTime(formatBuilder, formatter, duration));
        }
        if (positionView != null && !scrubbing) {
            positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
        }
        if (timeBarView != null) {
            timeBarView.setPosition(position);
            timeBarView.setBufferedPosition(bufferedPosition);
            timeBarView.setDuration(duration);
        }
        // Idle and ended states stop the refresh loop. onPlayerStateChanged restarts it later.
        int playbackState = exoPlayer == null ? Player.STATE_IDLE : exoPlayer.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            boolean isPlaying = exoPlayer.getPlayWhenReady() && playbackState == Player.STATE_READY;
            // Paused or buffering playback refreshes once a second.
            long delayMs = 1000L;
            if (isPlaying) {
                // Schedule the next update close to the next full second of playback.
                long mediaTimeDelayMs = 1000L - (position % 1000L);
                // Avoids a near-immediate repeat. For example, position 12 850 ms leaves 150 ms,
                // which becomes 1 150 ms, while 12 300 ms waits 700 ms.
                if (mediaTimeDelayMs < 200L) {
                    mediaTimeDelayMs += 1000L;
                }
                delayMs = mediaTimeDelayMs;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            }, delayMs);
        }
    }

    private void showMessage(String message) {
    }

    /**
     * Routes player events and time bar scrub events back into the manager's update methods and
     * host callbacks.
     */
    private class CustomComponentListener implements Player.EventListener, TimeBar.OnScrubListener, View.OnClickListener {
        private CustomComponentListener() {
        }

        /**
         * The mode is recomputed before updateProgress, so progress uses the correct window range.
         */
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            updateNavigation();
            updateTimeBarMode();
            updateProgress();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        /**
         * Updates progress first, which restarts the refresh loop after idle or ended. It then
         * forwards the raw state, then the matching specific callback. Idle reaches the host only
         * through the generic callback.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateProgress();
            exoPlayerManagerCallBacks.onPlayerStateChanged(playWhenReady, playbackState);
            switch (playbackState) {
                case ExoPlayer.STATE_READY:
                    exoPlayerManagerCallBacks.videoPlaybackReady();
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    exoPlayerManagerCallBacks.videoPlaybackBuffering();
                    break;
                case ExoPlayer.STATE_ENDED:
                    exoPlayerManagerCallBacks.videoPlaybackComplete();
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            updateNavigation();
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {

        }

        @Override
        public void onPositionDiscontinuity() {
            updateNavigation();
            updateProgress();
        }


        @Override
        public void onClick(View view) {

        }


        /**
         * Cancels the pending hide so the controls stay up while the user drags.
         */
        @Override
        public void onScrubStart(TimeBar timeBar, long position) {
            removeCallBacks();
            scrubbing = true;
        }

        /**
         * Writes the dragged position directly, because updateProgress skips the label while
         * scrubbing.
         */
        @Override
        public void onScrubMove(TimeBar timeBar, long position) {
            removeCallBacks();
            if (positionView != null) {
                positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
            }
        }

        /**
         * Restarts the hide timer and clears the flag. It seeks only when the scrub was not
         * cancelled and a player still exists.
         */
        @Override
        public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
            hideControlsFromView(DEFAULT_SHOW_TIMEOUT_MS);
            scrubbing = false;
            if (!canceled && exoPlayer != null) {
                seekToTimeBarPosition(position);
            }
        }
    }
}
