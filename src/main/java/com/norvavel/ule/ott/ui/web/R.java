package com.norvavel.ule.ott.ui.web;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int loading2=0x7f020001;
        public static final int none_60_60=0x7f020002;
    }
    public static final class id {
        public static final int copyright=0x7f050008;
        public static final int frameLayout1=0x7f050000;
        public static final int imageView1=0x7f050002;
        public static final int progressBar1=0x7f050006;
        public static final int progressBar2=0x7f050007;
        public static final int relativeLayout1=0x7f050003;
        public static final int relativeLayout2=0x7f050005;
        public static final int videoView1=0x7f050004;
        public static final int webView1=0x7f050001;
    }
    public static final class layout {
        public static final int index=0x7f030000;
        public static final int loading=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040005;
        public static final int entre=0x7f040001;
        public static final int error=0x7f040003;
        public static final int finish=0x7f040002;
        public static final int hello=0x7f040004;
        public static final int marketId=0x7f040000;
        public static final int ule_copy_right=0x7f040006;
    }
}
