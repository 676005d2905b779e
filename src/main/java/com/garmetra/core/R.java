package com.garmetra.core;

public final class R {

    public static final class drawable {
        public static final int antistar = 2130903041;
        public static final int antistar2 = 2130903042;
        public static final int antistar3 = 2130903043;
        public static final int bh = 2130903044;
        public static final int bh2 = 2130903045;
        public static final int cross = 2130903048;
        public static final int icon = 2130903058;
        public static final int star = 2130903066;
        public static final int star2 = 2130903067;
        public static final int star3 = 2130903068;
        public static final int staticstar = 2130903069;
        public static final int staticstar2 = 2130903070;
        public static final int staticstar3 = 2130903071;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int main = 2131034116;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131165186;
        public static final int hello = 2131165195;

        private string() {
        }
    }

    private R() {
    }
}
