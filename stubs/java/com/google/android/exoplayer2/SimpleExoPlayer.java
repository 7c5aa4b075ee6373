// Stand-in for ExoPlayer 2.5-era API (no served version has it): a plain player state machine; nothing is decoded.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state a player shows: prepared media and its duration, playWhenReady, position and
 * playback state. The position runs on the clock while playing; reaching the duration, by playing
 * or seeking, ends playback. Listeners are told on the thread that built the player.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final Handler handler;
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            onPlayedToEnd();
        }
    };

    private MediaSource mediaSource;
    /** Counts prepares, so a late duration read for an earlier source is dropped. */
    private int prepareCount;
    private boolean released;
    private Timeline timeline = Timeline.EMPTY;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    /** Position at baseRealtimeMs; while playing, the position moves on from there. */
    private long basePositionMs;
    private long baseRealtimeMs;

    SimpleExoPlayer(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Player.EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** resetPosition drops an earlier seek; the stand-in keeps no other state between sources. */
    public void prepare(final MediaSource source, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        if (resetPosition) {
            windowIndex = 0;
            basePositionMs = 0;
        }
        mediaSource = source;
        final int prepare = ++prepareCount;
        // The timeline is emptied on every prepare, even when resetState is false, and no
        // onTimelineChanged reports it; ExoPlayer empties it, with that event, only when
        // resetState is true.
        timeline = Timeline.EMPTY;
        setState(STATE_BUFFERING);
        if (source.isRemote()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Nothing in this player ever calls onPlayerError, onLoadingChanged or
                    // onTracksChanged, while ExoPlayer reports load failures and loading progress
                    // through them.
                    final long durationUs = source.readDurationUs(context);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released && prepare == prepareCount) {
                                onPrepared(durationUs);
                            }
                        }
                    });
                }
            }, "SimpleExoPlayer:prepare").start();
        } else {
            onPrepared(source.readDurationUs(context));
        }
    }

    private void onPrepared(long durationUs) {
        timeline = new Timeline(1, durationUs);
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            // The manifest argument is always null here; ExoPlayer passes on the manifest the
            // media source gave.
            listener.onTimelineChanged(timeline, null);
        }
        long durationMs = getDuration();
        setState(durationMs != C.TIME_UNSET && basePositionMs >= durationMs ? STATE_ENDED : STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        holdPosition();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (released) {
            return;
        }
        // Any window index is taken without a check; ExoPlayer throws IllegalSeekPositionException
        // for an index outside a non-empty timeline.
        this.windowIndex = windowIndex;
        long durationMs = getDuration();
        if (durationMs != C.TIME_UNSET && positionMs > durationMs) {
            positionMs = durationMs;
        }
        basePositionMs = Math.max(positionMs, 0);
        baseRealtimeMs = SystemClock.elapsedRealtime();
        if (playbackState != STATE_IDLE && playbackState != STATE_BUFFERING) {
            boolean atEnd = durationMs != C.TIME_UNSET && basePositionMs >= durationMs;
            setState(atEnd ? STATE_ENDED : STATE_READY);
        }
        scheduleEnd();
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPositionDiscontinuity();
        }
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getDuration() {
        return timeline.isEmpty() ? C.TIME_UNSET : C.usToMs(timeline.getWindow(0, new Timeline.Window()).durationUs);
    }

    public long getCurrentPosition() {
        long positionMs = basePositionMs;
        if (isPlaying()) {
            positionMs += SystemClock.elapsedRealtime() - baseRealtimeMs;
        }
        long durationMs = getDuration();
        return durationMs != C.TIME_UNSET ? Math.min(positionMs, durationMs) : positionMs;
    }

    /** Nothing is loaded ahead, so the buffered position is the current one. */
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    public boolean isPlayingAd() {
        return false;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public void release() {
        holdPosition();
        released = true;
        handler.removeCallbacks(endRunnable);
        listeners.clear();
        mediaSource = null;
        timeline = Timeline.EMPTY;
        playbackState = STATE_IDLE;
    }

    private boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    /** Fixes the running position, before anything that starts or stops the clock. */
    private void holdPosition() {
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        holdPosition();
        playbackState = state;
        scheduleEnd();
        notifyStateChanged();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        long durationMs = getDuration();
        if (isPlaying() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endRunnable, Math.max(durationMs - getCurrentPosition(), 0));
        }
    }

    private void onPlayedToEnd() {
        if (released || !isPlaying()) {
            return;
        }
        if (getCurrentPosition() < getDuration()) {
            scheduleEnd();
            return;
        }
        setState(STATE_ENDED);
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
