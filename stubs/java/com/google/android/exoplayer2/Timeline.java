// Stand-in for ExoPlayer 2.5-era API (no served version has it): a plain player state machine; nothing is decoded.
package com.google.android.exoplayer2;

/**
 * Either empty (nothing prepared) or one window of one period, lasting durationUs (C.TIME_UNSET
 * when not known). There are no ads.
 */
public final class Timeline {

    static final Timeline EMPTY = new Timeline(0, C.TIME_UNSET);

    private final int windowCount;
    private final long durationUs;

    Timeline(int windowCount, long durationUs) {
        this.windowCount = windowCount;
        this.durationUs = durationUs;
    }

    public boolean isEmpty() {
        return windowCount == 0;
    }

    public int getWindowCount() {
        return windowCount;
    }

    public Window getWindow(int windowIndex, Window window) {
        if (windowIndex < 0 || windowIndex >= windowCount) {
            throw new IndexOutOfBoundsException("window " + windowIndex + " of " + windowCount);
        }
        window.durationUs = durationUs;
        window.isSeekable = durationUs != C.TIME_UNSET;
        window.firstPeriodIndex = windowIndex;
        window.lastPeriodIndex = windowIndex;
        return window;
    }

    public Period getPeriod(int periodIndex, Period period) {
        if (periodIndex < 0 || periodIndex >= windowCount) {
            throw new IndexOutOfBoundsException("period " + periodIndex + " of " + windowCount);
        }
        period.durationUs = durationUs;
        return period;
    }

    public static final class Window {

        public long durationUs = C.TIME_UNSET;
        public boolean isSeekable;
        public int firstPeriodIndex;
        public int lastPeriodIndex;

        public long getDurationMs() {
            return C.usToMs(durationUs);
        }
    }

    public static final class Period {

        private static final long[] NO_AD_GROUP_TIMES = new long[0];
        private static final boolean[] NO_AD_GROUPS_PLAYED = new boolean[0];

        public long durationUs = C.TIME_UNSET;

        /**
         * Always 0 in this stub, since periods never carry ad groups, so the two getters below
         * throw for any index.
         */
        public int getAdGroupCount() {
            return NO_AD_GROUP_TIMES.length;
        }

        public long getAdGroupTimeUs(int adGroupIndex) {
            return NO_AD_GROUP_TIMES[adGroupIndex];
        }

        public boolean hasPlayedAdGroup(int adGroupIndex) {
            return NO_AD_GROUPS_PLAYED[adGroupIndex];
        }

        /**
         * Fixed at 0 here, where ExoPlayer returns the period's offset within its window.
         */
        public long getPositionInWindowUs() {
            return 0;
        }
    }
}
