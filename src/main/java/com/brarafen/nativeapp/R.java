package com.brarafen.nativeapp;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int jil_mark = 0x7f040006;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
    }

    public static final class style {
        private style() {}
        public static int Theme_JilNative = 0x7f0a0008;
    }

    public static final class xml {
        private xml() {}
        public static int network_security_config = 0x7f0c0001;
    }
}
