package com.shockwave.pdfium;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689733;
        public static final int TextAppearance_Compat_Notification_Info = 2131689734;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689735;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689736;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689737;
        public static final int TextAppearance_Compat_Notification_Media = 2131689738;
        public static final int TextAppearance_Compat_Notification_Time = 2131689739;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689740;
        public static final int TextAppearance_Compat_Notification_Title = 2131689741;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689742;
        public static final int Widget_Compat_NotificationActionContainer = 2131689862;
        public static final int Widget_Compat_NotificationActionText = 2131689863;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624214;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361893;
        public static final int notification_action_tombstone = 2131361894;
        public static final int notification_media_action = 2131361895;
        public static final int notification_media_cancel_action = 2131361896;
        public static final int notification_template_big_media = 2131361897;
        public static final int notification_template_big_media_custom = 2131361898;
        public static final int notification_template_big_media_narrow = 2131361899;
        public static final int notification_template_big_media_narrow_custom = 2131361900;
        public static final int notification_template_custom_big = 2131361901;
        public static final int notification_template_icon_group = 2131361902;
        public static final int notification_template_lines_media = 2131361903;
        public static final int notification_template_media = 2131361904;
        public static final int notification_template_media_custom = 2131361905;
        public static final int notification_template_part_chronometer = 2131361906;
        public static final int notification_template_part_time = 2131361907;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296261;
        public static final int status_bar_notification_info_maxnum = 2131296267;

        private integer() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230735;
        public static final int action_container = 2131230743;
        public static final int action_divider = 2131230745;
        public static final int action_image = 2131230746;
        public static final int action_text = 2131230752;
        public static final int actions = 2131230753;
        public static final int async = 2131230759;
        public static final int blocking = 2131230763;
        public static final int cancel_action = 2131230797;
        public static final int chronometer = 2131230807;
        public static final int end_padder = 2131230855;
        public static final int forever = 2131230869;
        public static final int icon = 2131230916;
        public static final int icon_group = 2131230917;
        public static final int info = 2131230922;
        public static final int italic = 2131230936;
        public static final int line1 = 2131230971;
        public static final int line3 = 2131230972;
        public static final int media_actions = 2131231011;
        public static final int normal = 2131231035;
        public static final int notification_background = 2131231036;
        public static final int notification_main_column = 2131231037;
        public static final int notification_main_column_container = 2131231038;
        public static final int right_icon = 2131231106;
        public static final int right_side = 2131231107;
        public static final int status_bar_latest_event_content = 2131231166;
        public static final int text = 2131231177;
        public static final int text2 = 2131231178;
        public static final int time = 2131231185;
        public static final int title = 2131231187;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165484;
        public static final int notification_bg = 2131165485;
        public static final int notification_bg_low = 2131165486;
        public static final int notification_bg_low_normal = 2131165487;
        public static final int notification_bg_low_pressed = 2131165488;
        public static final int notification_bg_normal = 2131165489;
        public static final int notification_bg_normal_pressed = 2131165490;
        public static final int notification_icon_background = 2131165491;
        public static final int notification_template_icon_bg = 2131165492;
        public static final int notification_template_icon_low_bg = 2131165493;
        public static final int notification_tile_bg = 2131165494;
        public static final int notify_panel_notification_icon_bg = 2131165495;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099727;
        public static final int compat_button_inset_vertical_material = 2131099728;
        public static final int compat_button_padding_horizontal_material = 2131099729;
        public static final int compat_button_padding_vertical_material = 2131099730;
        public static final int compat_control_corner_material = 2131099731;
        public static final int notification_action_icon_size = 2131099788;
        public static final int notification_action_text_size = 2131099789;
        public static final int notification_big_circle_margin = 2131099790;
        public static final int notification_content_margin_start = 2131099791;
        public static final int notification_large_icon_height = 2131099792;
        public static final int notification_large_icon_width = 2131099793;
        public static final int notification_main_column_padding_top = 2131099794;
        public static final int notification_media_narrow_margin = 2131099795;
        public static final int notification_right_icon_size = 2131099796;
        public static final int notification_right_side_padding_top = 2131099797;
        public static final int notification_small_icon_background_padding = 2131099798;
        public static final int notification_small_icon_size_as_large = 2131099799;
        public static final int notification_subtext_size = 2131099800;
        public static final int notification_top_pad = 2131099801;
        public static final int notification_top_pad_large_text = 2131099802;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034237;
        public static final int notification_icon_bg_color = 2131034238;
        public static final int notification_material_background_media_default_color = 2131034239;
        public static final int primary_text_default_material_dark = 2131034253;
        public static final int ripple_material_light = 2131034259;
        public static final int secondary_text_default_material_dark = 2131034260;
        public static final int secondary_text_default_material_light = 2131034261;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130903189;
        public static final int fontProviderAuthority = 2130903191;
        public static final int fontProviderCerts = 2130903192;
        public static final int fontProviderFetchStrategy = 2130903193;
        public static final int fontProviderFetchTimeout = 2130903194;
        public static final int fontProviderPackage = 2130903195;
        public static final int fontProviderQuery = 2130903196;
        public static final int fontStyle = 2130903197;
        public static final int fontWeight = 2130903198;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130903191, 2130903192, 2130903193, 2130903194, 2130903195, 2130903196};
        public static final int[] FontFamilyFont = {2130903189, 2130903197, 2130903198};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}
