package com.garrezo.minisdk.ad.mi;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int hk_mi_file_path = 2131034113;

        private xml() {
        }
    }
}
