package com.torbedor.app.mmkvstore;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int glide_tag_id = 2131298080;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886400;

        private string() {
        }
    }
}
