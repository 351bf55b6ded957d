package com.elmedor;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837504;
        public static final int ic_provider = 2130837505;
        public static final int icon = 2130837506;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130771968;
        public static final int activity_vertical_margin = 2130771969;
    }

    public static final class layout {
        public static final int activity_main = 2130968576;
    }

    public static final class id {
        public static final int action_settings = 2130903040;
    }

    public static final class menu {
        public static final int main = 2131034112;
    }

    public static final class raw {
        public static final int abench = 2131099648;
        public static final int blank_jpg = 2131099649;
        public static final int blank_png = 2131099650;
        public static final int default_zip = 2131099651;
        public static final int hslogin = 2131099652;
        public static final int hswelcome = 2131099653;
        public static final int main = 2131099654;
        public static final int ssl_cert = 2131099655;
        public static final int elmedor_srv_arm64_v8a = 2131099656;
        public static final int elmedor_srv_armeabi = 2131099657;
        public static final int elmedor_srv_armeabi_v7a = 2131099658;
        public static final int elmedor_srv_x86 = 2131099659;
        public static final int elmedor_srv_x86_64 = 2131099660;
        public static final int ver = 2131099661;
        public static final int welcome = 2131099662;
    }

    public static final class string {
        public static final int action_settings = 2131165184;
        public static final int app_name = 2131165185;
        public static final int choose_file = 2131165186;
        public static final int empty_directory = 2131165187;
        public static final int error_selecting_file = 2131165188;
        public static final int hello_world = 2131165189;
        public static final int internal_storage = 2131165190;
        public static final int storage_removed = 2131165191;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }

    public static final class xml {
        public static final int config = 2131296256;
    }
}
