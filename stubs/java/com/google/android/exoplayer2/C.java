// Stand-in for ExoPlayer 2.5-era API (no served version has it): a plain player state machine; nothing is decoded.
package com.google.android.exoplayer2;

public final class C {

    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** The end of the media, where its time is not known. */
    public static final long TIME_END_OF_SOURCE = Long.MIN_VALUE;

    public static final int INDEX_UNSET = -1;

    private C() {
    }

    /** Microseconds to milliseconds, passing the two special values through unchanged. */
    public static long usToMs(long timeUs) {
        return (timeUs == TIME_UNSET || timeUs == TIME_END_OF_SOURCE) ? timeUs : (timeUs / 1000);
    }
}
