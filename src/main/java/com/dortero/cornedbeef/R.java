package com.dortero.cornedbeef;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int coach_mark_hide = 2130771986;

        public static final int coach_mark_overshoot_interpolator = 2130771987;

        public static final int coach_mark_show = 2130771988;
    }

    public static final class color {
        private color() {}

        public static final int bell_teal = 2131034144;

        public static final int transluscent_background = 2131034383;
    }

    public static final class dimen {
        private dimen() {}

        public static final int coach_mark_border_radius = 2131099726;

        public static final int punchhole_coach_mark_gap = 2131099890;

        public static final int punchhole_coach_mark_horizontal_padding = 2131099891;

        public static final int punchhole_coach_mark_vertical_padding = 2131099892;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bubble_coach_mark_bg = 2131165306;

        public static final int highlight_coach_mark_bg = 2131165483;

        public static final int ic_pointy_mark_down = 2131165494;

        public static final int ic_pointy_mark_up = 2131165495;
    }

    public static final class id {
        private id() {}

        public static final int bottom_arrow = 2131296360;

        public static final int coach_mark_content = 2131296414;

        public static final int top_arrow = 2131297363;
    }

    public static final class layout {
        private layout() {}

        public static final int bubble_coach_mark = 2131492972;

        public static final int highlight_coach_mark = 2131493066;

        public static final int layered_coach_mark = 2131493089;

        public static final int punchhole_coach_mark = 2131493127;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131755051;
    }

    public static final class style {
        private style() {}

        public static final int CoachMarkAnimation = 2131820743;
    }

}
