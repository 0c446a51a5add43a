package com.brarotra.ig.resources;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099726;
        public static final int activity_vertical_margin = 2131099727;
        public static final int vk_share_dialog_padding = 2131099792;
        public static final int vk_share_dialog_padding_top = 2131099793;
        public static final int vk_share_dialog_view_padding = 2131099794;
        public static final int vk_share_link_top_margin = 2131099795;
        public static final int vk_share_send_text_size = 2131099796;
        public static final int vk_share_settings_button_min_height = 2131099797;
        public static final int vk_share_title_link_host_size = 2131099798;
        public static final int vk_share_title_link_title_size = 2131099799;
        public static final int vk_share_title_text_size = 2131099800;
        public static final int vk_share_top_button_padding_left = 2131099801;
        public static final int vk_share_top_button_padding_right = 2131099802;
        public static final int vk_share_top_image_margin = 2131099803;
        public static final int vk_share_top_line_margin = 2131099804;
        public static final int vk_share_top_panel_height = 2131099805;
        public static final int vk_share_top_title_margin = 2131099806;

        private dimen() {
        }
    }

    public static final class id {
        public static final int activity_my_vk = 2131230779;
        public static final int count = 2131230824;
        public static final int grid_view = 2131230844;
        public static final int leftBtn = 2131230859;
        public static final int rightBtn = 2131230888;
        public static final int title = 2131230941;

        private id() {
        }
    }

    public static final class drawable {
        public static final int wao_notify_s = 2131165343;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int activity_my_vk = 2131427356;
        public static final int image_chooser = 2131427365;

        private layout() {
        }
    }

    public static final class string {
        public static final int google_app_id = 2131624027;
        public static final int need_save_perm = 2131624030;
        public static final int no_perm = 2131624031;
        public static final int no_perm_img = 2131624032;
        public static final int perm_tip = 2131624033;

        private string() {
        }
    }

    public static final class style {
        public static final int VKAlertDialog = 2131689760;
        public static final int VK_Transparent = 2131689759;

        private style() {
        }
    }

    public static final class integer {
        public static final int com_vk_sdk_AppId = 2131296259;
        public static final int google_play_services_version = 2131296261;

        private integer() {
        }
    }
}
