package com.romainpiel.shimmer;

public final class R {

    public static final class attr {
        public static final int reflectionColor = 2130772483;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837782;
        public static final int mask = 2130837835;
        public static final int spot_mask = 2130837915;
    }
    public static final class styleable {
        public static final int[] ShimmerView = new int[] { 2130772483 };

        public static final int ShimmerView_reflectionColor = 0;
    }
}
