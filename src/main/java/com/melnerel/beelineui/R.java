package com.melnerel.beelineui;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int style = 2130969018;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131755017;
        public static final int AppTheme = 2131755018;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689514;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] BeeAttrs = { 2130969018 };
        public static final int BeeAttrs_style = 0;
    }
}
