package com.seldavo.sleepy;

public final class R {

    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamily = {2130837506, 2130837507, 2130837508, 2130837509, 2130837510, 2130837511};
        public static final int[] FontFamilyFont = {2130837505, 2130837512, 2130837513};
    }

    public static final class style {
        public static final int AppTheme = 2131492864;
        public static final int ListView = 2131492865;
        public static final int TextAppearance_Compat_Notification = 2131492866;
        public static final int TextAppearance_Compat_Notification_Info = 2131492867;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131492868;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131492869;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131492870;
        public static final int TextAppearance_Compat_Notification_Media = 2131492871;
        public static final int TextAppearance_Compat_Notification_Time = 2131492872;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131492873;
        public static final int TextAppearance_Compat_Notification_Title = 2131492874;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131492875;
        public static final int Widget_Compat_NotificationActionContainer = 2131492876;
        public static final int Widget_Compat_NotificationActionText = 2131492877;
    }

    public static final class string {
        public static final int action_settings = 2131427328;
        public static final int app_name = 2131427329;
        public static final int callModeSwitchTitle = 2131427330;
        public static final int com_crashlytics_android_build_id = 2131427331;
        public static final int common_google_play_services_unknown_issue = 2131427332;
        public static final int contactLabel = 2131427333;
        public static final int contactNumber = 2131427334;
        public static final int default_web_client_id = 2131427335;
        public static final int email_hint = 2131427336;
        public static final int facebook_app_id = 2131427337;
        public static final int firebase_database_url = 2131427338;
        public static final int gcm_defaultSenderId = 2131427339;
        public static final int google_api_key = 2131427340;
        public static final int google_app_id = 2131427341;
        public static final int google_crash_reporting_api_key = 2131427342;
        public static final int google_storage_bucket = 2131427343;
        public static final int hello_world = 2131427344;
        public static final int login = 2131427345;
        public static final int login_subtitle = 2131427346;
        public static final int login_title = 2131427347;
        public static final int logout = 2131427348;
        public static final int openIntroButtonText = 2131427349;
        public static final int password_again_hint = 2131427350;
        public static final int password_hint = 2131427351;
        public static final int phoneNumberPlaceholder = 2131427352;
        public static final int project_id = 2131427353;
        public static final int resuming = 2131427354;
        public static final int selectContact = 2131427355;
        public static final int settingsInfo = 2131427356;
        public static final int signup_hint = 2131427357;
        public static final int signup_title = 2131427358;
        public static final int slide_01_text = 2131427359;
        public static final int slide_01_title = 2131427360;
        public static final int slide_02_text = 2131427361;
        public static final int slide_02_title = 2131427362;
        public static final int slide_03_text = 2131427363;
        public static final int slide_03_title = 2131427364;
        public static final int start = 2131427365;
        public static final int status_bar_notification_info_overflow = 2131427366;
        public static final int stop = 2131427367;
        public static final int title_activity_connected = 2131427368;
        public static final int title_activity_howitworks = 2131427369;
        public static final int title_activity_login = 2131427370;
        public static final int title_activity_settings = 2131427371;
        public static final int title_template_step = 2131427372;
        public static final int upgradeButton = 2131427373;
        public static final int upgradeInfo = 2131427374;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131361792;
    }

    public static final class layout {
        public static final int activity_main = 2131296256;
        public static final int notification_action = 2131296257;
        public static final int notification_action_tombstone = 2131296258;
        public static final int notification_media_action = 2131296259;
        public static final int notification_media_cancel_action = 2131296260;
        public static final int notification_template_big_media = 2131296261;
        public static final int notification_template_big_media_custom = 2131296262;
        public static final int notification_template_big_media_narrow = 2131296263;
        public static final int notification_template_big_media_narrow_custom = 2131296264;
        public static final int notification_template_custom_big = 2131296265;
        public static final int notification_template_icon_group = 2131296266;
        public static final int notification_template_lines_media = 2131296267;
        public static final int notification_template_media = 2131296268;
        public static final int notification_template_media_custom = 2131296269;
        public static final int notification_template_part_chronometer = 2131296270;
        public static final int notification_template_part_time = 2131296271;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230720;
        public static final int google_play_services_version = 2131230721;
        public static final int status_bar_notification_info_maxnum = 2131230722;
    }

    public static final class id {
        public static final int action0 = 2131165184;
        public static final int action_container = 2131165185;
        public static final int action_divider = 2131165186;
        public static final int action_image = 2131165187;
        public static final int action_text = 2131165188;
        public static final int actions = 2131165189;
        public static final int activityMainLayout = 2131165190;
        public static final int async = 2131165191;
        public static final int blocking = 2131165192;
        public static final int button2 = 2131165193;
        public static final int cancel_action = 2131165194;
        public static final int chronometer = 2131165195;
        public static final int contact = 2131165196;
        public static final int contactName = 2131165197;
        public static final int contactPhone = 2131165198;
        public static final int contactsgroup1 = 2131165199;
        public static final int contactsgroup2 = 2131165200;
        public static final int crash_reporting_present = 2131165201;
        public static final int end_padder = 2131165202;
        public static final int forever = 2131165203;
        public static final int icon = 2131165204;
        public static final int icon_group = 2131165205;
        public static final int info = 2131165206;
        public static final int italic = 2131165207;
        public static final int line1 = 2131165208;
        public static final int line3 = 2131165209;
        public static final int media_actions = 2131165210;
        public static final int normal = 2131165211;
        public static final int notification_background = 2131165212;
        public static final int notification_main_column = 2131165213;
        public static final int notification_main_column_container = 2131165214;
        public static final int right_icon = 2131165215;
        public static final int right_side = 2131165216;
        public static final int saveContact = 2131165217;
        public static final int selectContact = 2131165218;
        public static final int startToggle = 2131165219;
        public static final int startbtngroup = 2131165220;
        public static final int status_bar_latest_event_content = 2131165221;
        public static final int text = 2131165222;
        public static final int text2 = 2131165223;
        public static final int thresholdCircle = 2131165224;
        public static final int time = 2131165225;
        public static final int title = 2131165226;
        public static final int volumeCircle = 2131165227;
    }

    public static final class drawable {
        public static final int bg_gradient = 2131099648;
        public static final int button = 2131099649;
        public static final int button_outlined = 2131099650;
        public static final int button_round = 2131099651;
        public static final int button_stop = 2131099652;
        public static final int button_stop_old = 2131099653;
        public static final int button_transparent = 2131099654;
        public static final int divider = 2131099655;
        public static final int gradient = 2131099656;
        public static final int ic_arrow_back_white_24dp = 2131099657;
        public static final int ic_call_white_24dp = 2131099658;
        public static final int ic_close_white_24dp = 2131099659;
        public static final int ic_people_white_24dp = 2131099660;
        public static final int ic_play_arrow_white_24dp = 2131099661;
        public static final int ic_settings_white_24dp = 2131099662;
        public static final int ic_status = 2131099663;
        public static final int logo = 2131099664;
        public static final int map_cta_bubble = 2131099665;
        public static final int noisebar = 2131099666;
        public static final int notification_action_background = 2131099667;
        public static final int notification_bg = 2131099668;
        public static final int notification_bg_low = 2131099669;
        public static final int notification_bg_low_normal = 2131099670;
        public static final int notification_bg_low_pressed = 2131099671;
        public static final int notification_bg_normal = 2131099672;
        public static final int notification_bg_normal_pressed = 2131099673;
        public static final int notification_icon_background = 2131099674;
        public static final int notification_template_icon_bg = 2131099675;
        public static final int notification_template_icon_low_bg = 2131099676;
        public static final int notification_tile_bg = 2131099677;
        public static final int notify_panel_notification_icon_bg = 2131099678;
        public static final int switch_thumb = 2131099679;
        public static final int switch_track = 2131099680;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_margin = 2131034113;
        public static final int activity_vertical_margin = 2131034114;
        public static final int compat_button_inset_horizontal_material = 2131034115;
        public static final int compat_button_inset_vertical_material = 2131034116;
        public static final int compat_button_padding_horizontal_material = 2131034117;
        public static final int compat_button_padding_vertical_material = 2131034118;
        public static final int compat_control_corner_material = 2131034119;
        public static final int notification_action_icon_size = 2131034120;
        public static final int notification_action_text_size = 2131034121;
        public static final int notification_big_circle_margin = 2131034122;
        public static final int notification_content_margin_start = 2131034123;
        public static final int notification_large_icon_height = 2131034124;
        public static final int notification_large_icon_width = 2131034125;
        public static final int notification_main_column_padding_top = 2131034126;
        public static final int notification_media_narrow_margin = 2131034127;
        public static final int notification_right_icon_size = 2131034128;
        public static final int notification_right_side_padding_top = 2131034129;
        public static final int notification_small_icon_background_padding = 2131034130;
        public static final int notification_small_icon_size_as_large = 2131034131;
        public static final int notification_subtext_size = 2131034132;
        public static final int notification_top_pad = 2131034133;
        public static final int notification_top_pad_large_text = 2131034134;
    }

    public static final class color {
        public static final int accent = 2130968576;
        public static final int alarm = 2130968577;
        public static final int background = 2130968578;
        public static final int black = 2130968579;
        public static final int darkblue = 2130968580;
        public static final int darkgreen = 2130968581;
        public static final int darkorange = 2130968582;
        public static final int darkpurple = 2130968583;
        public static final int darkred = 2130968584;
        public static final int foreground = 2130968585;
        public static final int foreground_focus = 2130968586;
        public static final int green = 2130968587;
        public static final int notification_action_color_filter = 2130968588;
        public static final int notification_icon_bg_color = 2130968589;
        public static final int notification_material_background_media_default_color = 2130968590;
        public static final int ok = 2130968591;
        public static final int orange = 2130968592;
        public static final int primary = 2130968593;
        public static final int primaryAccent = 2130968594;
        public static final int primaryText = 2130968595;
        public static final int primary_dark = 2130968596;
        public static final int primary_text_default_material_dark = 2130968597;
        public static final int purple = 2130968598;
        public static final int red = 2130968599;
        public static final int ripple_material_light = 2130968600;
        public static final int secondary = 2130968601;
        public static final int secondaryText = 2130968602;
        public static final int secondary_text_default_material_dark = 2130968603;
        public static final int secondary_text_default_material_light = 2130968604;
        public static final int warning = 2130968605;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class attr {
        public static final int colorPrimary = 2130837504;
        public static final int font = 2130837505;
        public static final int fontProviderAuthority = 2130837506;
        public static final int fontProviderCerts = 2130837507;
        public static final int fontProviderFetchStrategy = 2130837508;
        public static final int fontProviderFetchTimeout = 2130837509;
        public static final int fontProviderPackage = 2130837510;
        public static final int fontProviderQuery = 2130837511;
        public static final int fontStyle = 2130837512;
        public static final int fontWeight = 2130837513;
    }

    public static final class anim {
        public static final int fadein = 2130771968;
        public static final int fadeout = 2130771969;
        public static final int grow = 2130771970;
        public static final int rise = 2130771971;
        public static final int slideinfrombottom = 2130771972;
        public static final int slideinfromright = 2130771973;
        public static final int slideinfromtop = 2130771974;
        public static final int slideouttobottom = 2130771975;
        public static final int slideouttoright = 2130771976;
        public static final int slideouttotop = 2130771977;
    }
}
