package com.selvavo;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {}
    }

    public static final class drawable {
        public static int ic_stat_notification = 0x7f07007e;

        private drawable() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;

        private string() {}
    }

    public static final class style {
        public static int Theme_SelvaVo = 0x7f0f0135;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f110000;
        public static int data_extraction_rules = 0x7f110001;
        public static int file_paths = 0x7f110002;
        public static int progress_widget_info = 0x7f110003;
        public static int streak_widget_info = 0x7f110004;
        public static int weekly_grid_widget_info = 0x7f110005;
        public static int widget_info = 0x7f110006;

        private xml() {}
    }
}
