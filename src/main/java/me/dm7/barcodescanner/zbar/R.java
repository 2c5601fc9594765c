package me.dm7.barcodescanner.zbar;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int viewfinder_border = 0x7f0600e1;
        public static final int viewfinder_laser = 0x7f0600e2;
        public static final int viewfinder_mask = 0x7f0600e3;

        private color() {
        }
    }

    public static final class id {
        public static final int camera_preview = 0x7f0900a6;
        public static final int view_finder_view = 0x7f0903be;

        private id() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 0x7f0a0014;
        public static final int viewfinder_border_width = 0x7f0a0015;

        private integer() {
        }
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 0x7f0c0042;

        private layout() {
        }
    }
}
