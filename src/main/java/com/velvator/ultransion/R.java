package com.velvator.ultransion;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f070037;
    }
    public static final class raw {
        public static final int s0 = 0x7f060004;
        public static final int s1 = 0x7f060005;
        public static final int s10 = 0x7f060006;
        public static final int s11 = 0x7f060007;
        public static final int s12 = 0x7f060008;
        public static final int s13 = 0x7f060009;
        public static final int s14 = 0x7f06000a;
        public static final int s15 = 0x7f06000b;
        public static final int s16 = 0x7f06000c;
        public static final int s2 = 0x7f06000d;
        public static final int s3 = 0x7f06000e;
        public static final int s4 = 0x7f06000f;
        public static final int s5 = 0x7f060010;
        public static final int s6 = 0x7f060011;
        public static final int s7 = 0x7f060012;
        public static final int s8 = 0x7f060013;
        public static final int s9 = 0x7f060014;
    }
}
