// Stand-in for ExoPlayer 2.5-era API (no served version has it): a plain player state machine; nothing is decoded.
package com.google.android.exoplayer2.source;

import android.content.Context;

public interface MediaSource {

    /** Whether reading the media goes over the network, so the player does not do it on its own thread. */
    boolean isRemote();

    /** The media's duration in microseconds, or C.TIME_UNSET when it cannot be read. May block. */
    long readDurationUs(Context context);
}
