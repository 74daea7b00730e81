package com.evrivel.mobile.eossdk;

public final class R {

    public static final class string
    {
        public static int eos_login_protocol_scheme = 0x7f0c003c;

        private string() {}
    }

    public static final class xml
    {
        public static int eossdk_backup_rules = 0x7f0f0000;

        private xml() {}
    }

    public static final class drawable
    {
        public static int close_24px = 0x7f070057;

        private drawable() {}
    }

    public static final class color
    {
        public static int eos_customTabToolbarColor = 0x7f05003c;

        private color() {}
    }
    private R() {}
}
