package com.melnerel.statisticslib;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int buttonSize = 2130968664;
        public static final int circleCrop = 2130968701;
        public static final int colorScheme = 2130968724;
        public static final int font = 2130968798;
        public static final int fontProviderAuthority = 2130968800;
        public static final int fontProviderCerts = 2130968801;
        public static final int fontProviderFetchStrategy = 2130968802;
        public static final int fontProviderFetchTimeout = 2130968803;
        public static final int fontProviderPackage = 2130968804;
        public static final int fontProviderQuery = 2130968805;
        public static final int fontStyle = 2130968806;
        public static final int fontWeight = 2130968808;
        public static final int imageAspectRatio = 2130968835;
        public static final int imageAspectRatioAdjust = 2130968836;
        public static final int scopeUris = 2130968982;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 2131099730;
        public static final int common_google_signin_btn_text_dark_default = 2131099731;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099732;
        public static final int common_google_signin_btn_text_dark_focused = 2131099733;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099734;
        public static final int common_google_signin_btn_text_light = 2131099735;
        public static final int common_google_signin_btn_text_light_default = 2131099736;
        public static final int common_google_signin_btn_text_light_disabled = 2131099737;
        public static final int common_google_signin_btn_text_light_focused = 2131099738;
        public static final int common_google_signin_btn_text_light_pressed = 2131099739;
        public static final int common_google_signin_btn_tint = 2131099740;
        public static final int notification_action_color_filter = 2131099835;
        public static final int notification_icon_bg_color = 2131099836;
        public static final int notification_material_background_media_default_color = 2131099837;
        public static final int primary_text_default_material_dark = 2131099857;
        public static final int ripple_material_light = 2131099863;
        public static final int secondary_text_default_material_dark = 2131099864;
        public static final int secondary_text_default_material_light = 2131099865;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131165268;
        public static final int compat_button_inset_vertical_material = 2131165269;
        public static final int compat_button_padding_horizontal_material = 2131165270;
        public static final int compat_button_padding_vertical_material = 2131165271;
        public static final int compat_control_corner_material = 2131165272;
        public static final int notification_action_icon_size = 2131165456;
        public static final int notification_action_text_size = 2131165457;
        public static final int notification_big_circle_margin = 2131165458;
        public static final int notification_content_margin_start = 2131165459;
        public static final int notification_large_icon_height = 2131165460;
        public static final int notification_large_icon_width = 2131165461;
        public static final int notification_main_column_padding_top = 2131165462;
        public static final int notification_media_narrow_margin = 2131165463;
        public static final int notification_right_icon_size = 2131165464;
        public static final int notification_right_side_padding_top = 2131165465;
        public static final int notification_small_icon_background_padding = 2131165466;
        public static final int notification_small_icon_size_as_large = 2131165467;
        public static final int notification_subtext_size = 2131165468;
        public static final int notification_top_pad = 2131165469;
        public static final int notification_top_pad_large_text = 2131165470;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 2131230827;
        public static final int common_google_signin_btn_icon_dark = 2131230828;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230829;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230830;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230831;
        public static final int common_google_signin_btn_icon_disabled = 2131230832;
        public static final int common_google_signin_btn_icon_light = 2131230833;
        public static final int common_google_signin_btn_icon_light_focused = 2131230834;
        public static final int common_google_signin_btn_icon_light_normal = 2131230835;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230836;
        public static final int common_google_signin_btn_text_dark = 2131230837;
        public static final int common_google_signin_btn_text_dark_focused = 2131230838;
        public static final int common_google_signin_btn_text_dark_normal = 2131230839;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230840;
        public static final int common_google_signin_btn_text_disabled = 2131230841;
        public static final int common_google_signin_btn_text_light = 2131230842;
        public static final int common_google_signin_btn_text_light_focused = 2131230843;
        public static final int common_google_signin_btn_text_light_normal = 2131230844;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230845;
        public static final int googleg_disabled_color_18 = 2131230862;
        public static final int googleg_standard_color_18 = 2131230863;
        public static final int notification_action_background = 2131230958;
        public static final int notification_bg = 2131230959;
        public static final int notification_bg_low = 2131230960;
        public static final int notification_bg_low_normal = 2131230961;
        public static final int notification_bg_low_pressed = 2131230962;
        public static final int notification_bg_normal = 2131230963;
        public static final int notification_bg_normal_pressed = 2131230964;
        public static final int notification_icon_background = 2131230965;
        public static final int notification_template_icon_bg = 2131230966;
        public static final int notification_template_icon_low_bg = 2131230967;
        public static final int notification_tile_bg = 2131230968;
        public static final int notify_panel_notification_icon_bg = 2131230969;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131296262;
        public static final int action_container = 2131296271;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296274;
        public static final int action_text = 2131296280;
        public static final int actions = 2131296281;
        public static final int adjust_height = 2131296284;
        public static final int adjust_width = 2131296285;
        public static final int async = 2131296297;
        public static final int auto = 2131296298;
        public static final int blocking = 2131296301;
        public static final int cancel_action = 2131296311;
        public static final int chronometer = 2131296323;
        public static final int dark = 2131296336;
        public static final int end_padder = 2131296357;
        public static final int forever = 2131296370;
        public static final int icon = 2131296382;
        public static final int icon_group = 2131296383;
        public static final int icon_only = 2131296384;
        public static final int info = 2131296437;
        public static final int italic = 2131296442;
        public static final int light = 2131296493;
        public static final int line1 = 2131296494;
        public static final int line3 = 2131296495;
        public static final int media_actions = 2131296501;
        public static final int none = 2131296541;
        public static final int normal = 2131296542;
        public static final int notification_background = 2131296543;
        public static final int notification_main_column = 2131296544;
        public static final int notification_main_column_container = 2131296545;
        public static final int right_icon = 2131296591;
        public static final int right_side = 2131296592;
        public static final int standard = 2131296641;
        public static final int status_bar_latest_event_content = 2131296643;
        public static final int text = 2131296659;
        public static final int text2 = 2131296660;
        public static final int time = 2131296670;
        public static final int title = 2131296671;
        public static final int wide = 2131296775;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 2131361804;
        public static final int cancel_button_image_alpha = 2131361797;
        public static final int status_bar_notification_info_maxnum = 2131361819;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131492979;
        public static final int notification_action_tombstone = 2131492980;
        public static final int notification_media_action = 2131492981;
        public static final int notification_media_cancel_action = 2131492982;
        public static final int notification_template_big_media = 2131492983;
        public static final int notification_template_big_media_custom = 2131492984;
        public static final int notification_template_big_media_narrow = 2131492985;
        public static final int notification_template_big_media_narrow_custom = 2131492986;
        public static final int notification_template_custom_big = 2131492987;
        public static final int notification_template_icon_group = 2131492988;
        public static final int notification_template_lines_media = 2131492989;
        public static final int notification_template_media = 2131492990;
        public static final int notification_template_media_custom = 2131492991;
        public static final int notification_template_part_chronometer = 2131492992;
        public static final int notification_template_part_time = 2131492993;
    }

    public static final class string {
        private string() {}

        public static final int common_google_play_services_enable_button = 2131689536;
        public static final int common_google_play_services_enable_text = 2131689537;
        public static final int common_google_play_services_enable_title = 2131689538;
        public static final int common_google_play_services_install_button = 2131689539;
        public static final int common_google_play_services_install_text = 2131689540;
        public static final int common_google_play_services_install_title = 2131689541;
        public static final int common_google_play_services_notification_channel_name = 2131689542;
        public static final int common_google_play_services_notification_ticker = 2131689543;
        public static final int common_google_play_services_unknown_issue = 2131689544;
        public static final int common_google_play_services_unsupported_text = 2131689545;
        public static final int common_google_play_services_update_button = 2131689546;
        public static final int common_google_play_services_update_text = 2131689547;
        public static final int common_google_play_services_update_title = 2131689548;
        public static final int common_google_play_services_updating_text = 2131689549;
        public static final int common_google_play_services_wear_update_text = 2131689550;
        public static final int common_open_on_phone = 2131689551;
        public static final int common_signin_button_text = 2131689552;
        public static final int common_signin_button_text_long = 2131689553;
        public static final int status_bar_notification_info_overflow = 2131689726;

        public static final int app_name = 2131689514;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131755017;
        public static final int AppTheme = 2131755018;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755311;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755312;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755313;
        public static final int TextAppearance_Compat_Notification_Time = 2131755315;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755316;
        public static final int Widget_Compat_NotificationActionContainer = 2131755486;
        public static final int Widget_Compat_NotificationActionText = 2131755487;
        public static final int TextAppearance_Compat_Notification = 2131755309;
        public static final int TextAppearance_Compat_Notification_Info = 2131755310;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755318;
        public static final int TextAppearance_Compat_Notification_Media = 2131755314;
        public static final int TextAppearance_Compat_Notification_Title = 2131755317;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = { 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968798, 2130968806, 2130968807, 2130968808, 2130969113 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] LoadingImageView = { 2130968701, 2130968835, 2130968836 };
        public static final int[] SignInButton = { 2130968664, 2130968724, 2130968982 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
