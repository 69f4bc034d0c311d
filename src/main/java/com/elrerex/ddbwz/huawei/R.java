package com.elrerex.ddbwz.huawei;

public final class R {
    public static final class anim {
        public static final int anim_button = 2130968576;
        public static final int fadein = 2130968577;
        public static final int fadeout = 2130968578;
    }

    public static final class attr {
    }

    public static final class bool {
        public static final int isDeviceLarge = 2131099648;
    }

    public static final class color {
        public static final int upsdk_black = 2131230720;
        public static final int upsdk_blue_text_007dff = 2131230721;
        public static final int upsdk_category_button_select_pressed = 2131230722;
        public static final int upsdk_white = 2131230723;
    }

    public static final class dimen {
        public static final int font_size = 2131165184;
        public static final int font_size_fb = 2131165185;
        public static final int padding_large = 2131165186;
        public static final int padding_medium = 2131165187;
        public static final int padding_small = 2131165188;
        public static final int upsdk_dialog_content_size = 2131165189;
        public static final int upsdk_dialog_subtitle_size = 2131165190;
    }

    public static final class drawable {
        public static final int blue_button_background = 2130837504;
        public static final int boxpatch = 2130837505;
        public static final int boxpatchbutton = 2130837506;
        public static final int boxpatchbutton1 = 2130837507;
        public static final int boxpatchbutton2 = 2130837508;
        public static final int button_selector = 2130837509;
        public static final int buttonpatch = 2130837510;
        public static final int custom_dialog_background = 2130837511;
        public static final int focus = 2130837512;
        public static final int frame = 2130837513;
        public static final int ic_action_search = 2130837514;
        public static final int ic_launcher = 2130837515;
        public static final int myprogress_style = 2130837516;
        public static final int notification_icon = 2130837517;
        public static final int pressed = 2130837518;
        public static final int qk_game_load01 = 2130837519;
        public static final int qk_game_load02 = 2130837520;
        public static final int qk_game_load03 = 2130837521;
        public static final int qk_game_load04 = 2130837522;
        public static final int qk_game_load05 = 2130837523;
        public static final int qk_game_load06 = 2130837524;
        public static final int qk_game_load07 = 2130837525;
        public static final int qk_game_load08 = 2130837526;
        public static final int qk_game_loadbg = 2130837527;
        public static final int qk_game_loading = 2130837528;
        public static final int webview_scroller = 2130837529;
        public static final int hms_game_buoy_hide_shape = 2130837530;
        public static final int hms_game_buoy_hide_shape_red = 2130837531;
        public static final int hms_game_buoy_icon_normal = 2130837532;
        public static final int hms_game_buoy_red_dot = 2130837533;
        public static final int hms_game_hide_float_eye_off_gray = 2130837534;
        public static final int hms_game_hide_float_top = 2130837535;
        public static final int hms_game_hide_guide = 2130837536;
        public static final int hms_game_icon = 2130837537;
        public static final int upsdk_btn_emphasis_normal_layer = 2130837538;
        public static final int upsdk_cancel_normal = 2130837539;
        public static final int upsdk_cancel_pressed = 2130837540;
        public static final int upsdk_third_download_bg = 2130837541;
        public static final int upsdk_update_all_button = 2130837542;
    }

    public static final class id {
        public static final int action = 2131427432;
        public static final int ad_choices_container = 2131427340;
        public static final int ad_text = 2131427331;
        public static final int advertiser_name = 2131427333;
        public static final int appinstall_call_to_action = 2131427346;
        public static final int appinstall_headline = 2131427345;
        public static final int appinstall_image = 2131427344;
        public static final int appsize_textview = 2131427443;
        public static final int big_pic = 2131427431;
        public static final int box_layout = 2131427367;
        public static final int buttonPanel = 2131427371;
        public static final int cancel_imageview = 2131427435;
        public static final int cinematicFullVideoView = 2131427360;
        public static final int cinematicRelativeLayout = 2131427356;
        public static final int cinematicView = 2131427362;
        public static final int cinematicViewRelativeLayout = 2131427357;
        public static final int cinematicvideoView = 2131427358;
        public static final int content_layout = 2131427444;
        public static final int content_textview = 2131427445;
        public static final int contentad_call_to_action2 = 2131427336;
        public static final int contentad_headline = 2131427335;
        public static final int contentad_image = 2131427334;
        public static final int dialogWebView = 2131427364;
        public static final int divider = 2131427437;
        public static final int download_info_progress = 2131427409;
        public static final int half_hide_small_icon = 2131427419;
        public static final int hms_game_id_buoy_hide_guide_checklayout = 2131427412;
        public static final int hms_game_id_buoy_hide_guide_gif = 2131427411;
        public static final int hms_game_id_buoy_hide_guide_remind = 2131427413;
        public static final int hms_game_id_buoy_hide_guide_text = 2131427410;
        public static final int hms_game_id_buoy_hide_notice_bg = 2131427416;
        public static final int hms_game_id_buoy_hide_notice_view = 2131427414;
        public static final int hms_message_text = 2131427406;
        public static final int hms_progress_bar = 2131427408;
        public static final int hms_progress_text = 2131427407;
        public static final int icon = 2131427368;
        public static final int line1 = 2131427425;
        public static final int line3 = 2131427428;
        public static final int linear_buttons = 2131427430;
        public static final int linear_icons = 2131427429;
        public static final int login_notice_view = 2131427421;
        public static final int message = 2131427370;
        public static final int name = 2131427446;
        public static final int name_layout = 2131427438;
        public static final int name_textview = 2131427439;
        public static final int native_ad_call_to_action = 2131427339;
        public static final int native_ad_call_to_action2 = 2131427354;
        public static final int native_ad_call_to_action4 = 2131427343;
        public static final int native_ad_call_to_action_app_lovin = 2131427330;
        public static final int native_ad_container = 2131427365;
        public static final int native_ad_container2 = 2131427405;
        public static final int native_ad_container4 = 2131427366;
        public static final int native_ad_container_applovin = 2131427355;
        public static final int native_ad_image = 2131427337;
        public static final int native_ad_image2 = 2131427352;
        public static final int native_ad_image4 = 2131427341;
        public static final int native_ad_image_app_lovin = 2131427328;
        public static final int native_ad_title = 2131427338;
        public static final int native_ad_title2 = 2131427353;
        public static final int native_ad_title4 = 2131427342;
        public static final int native_ad_title_app_lovin = 2131427329;
        public static final int parentLayout = 2131427363;
        public static final int right_btn = 2131427427;
        public static final int server_ad_call_to_action = 2131427349;
        public static final int server_ad_icon = 2131427351;
        public static final int server_ad_image = 2131427347;
        public static final int server_ad_text = 2131427350;
        public static final int server_ad_title = 2131427348;
        public static final int serverside_ad_container = 2131427372;
        public static final int size = 2131427448;
        public static final int size_layout = 2131427442;
        public static final int skip_btn = 2131427361;
        public static final int small_btn = 2131427422;
        public static final int small_icon = 2131427420;
        public static final int small_window_layout = 2131427418;
        public static final int smallicon = 2131427423;
        public static final int star_burst_icon = 2131427332;
        public static final int status_bar_latest_event_content = 2131427424;
        public static final int text = 2131427426;
        public static final int third_app_dl_progress_text = 2131427433;
        public static final int third_app_dl_progressbar = 2131427436;
        public static final int third_app_warn_text = 2131427434;
        public static final int title = 2131427369;
        public static final int top_notice_bg = 2131427415;
        public static final int top_notice_text = 2131427417;
        public static final int version = 2131427447;
        public static final int version_layout = 2131427440;
        public static final int version_textview = 2131427441;
        public static final int video_skip_btn = 2131427359;
        public static final int webview = 2131427373;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int adview_applovin = 2130903041;
        public static final int adview_content = 2130903042;
        public static final int adview_fb = 2130903043;
        public static final int adview_inmobi = 2130903044;
        public static final int adview_install = 2130903045;
        public static final int adview_serverside = 2130903046;
        public static final int adview_vmax = 2130903047;
        public static final int adview_yahoo = 2130903048;
        public static final int appinstall_view_final = 2130903049;
        public static final int applovin_adview_final = 2130903050;
        public static final int cinematic_videoview = 2130903051;
        public static final int cinematic_videoviewactivity = 2130903052;
        public static final int cinematic_webview = 2130903053;
        public static final int content_view_final = 2130903054;
        public static final int custom_dialog = 2130903055;
        public static final int dialog_button = 2130903056;
        public static final int fb_adview_final = 2130903057;
        public static final int inmobi_adview_final = 2130903058;
        public static final int layout_button = 2130903059;
        public static final int layout_button2 = 2130903060;
        public static final int layout_dialog_box = 2130903061;
        public static final int my_progress = 2130903062;
        public static final int serverside_adview_final = 2130903063;
        public static final int vmax_adview_final = 2130903064;
        public static final int web_view_layout = 2130903065;
        public static final int hms_download_progress = 2130903066;
        public static final int hms_game_buoy_hide_guide_dialog = 2130903067;
        public static final int hms_game_buoy_hide_notice = 2130903068;
        public static final int hms_game_buoy_window_small = 2130903069;
        public static final int hms_game_top_async_login = 2130903070;
        public static final int hwpush_buttons_layout = 2130903071;
        public static final int hwpush_icons_layout = 2130903072;
        public static final int yahoo_adview_final = 2130903073;
        public static final int hwpush_layout2 = 2130903074;
        public static final int hwpush_layout4 = 2130903075;
        public static final int hwpush_layout7 = 2130903076;
        public static final int hwpush_layout8 = 2130903077;
        public static final int upsdk_app_dl_progress_dialog = 2130903078;
        public static final int upsdk_ota_update_view = 2130903079;
    }

    public static final class raw {
        public static final int button_click = 2131034112;
    }

    public static final class string {
        public static final int ad = 2131296256;
        public static final int appCode = 2131296257;
        public static final int app_name = 2131296258;
        public static final int cta_content = 2131296259;
        public static final int cta_install = 2131296260;
        public static final int facebook_app_id = 2131296261;
        public static final int fb_login_protocol_scheme = 2131296262;
        public static final int gpgs_id = 2131296263;
        public static final int connect_server_fail_prompt_toast = 2131296264;
        public static final int getting_message_fail_prompt_toast = 2131296265;
        public static final int hms_abort = 2131296266;
        public static final int hms_abort_message = 2131296267;
        public static final int hms_bindfaildlg_message = 2131296268;
        public static final int hms_cancel = 2131296269;
        public static final int hms_check_failure = 2131296270;
        public static final int hms_check_no_update = 2131296271;
        public static final int hms_checking = 2131296272;
        public static final int hms_confirm = 2131296273;
        public static final int hms_download_failure = 2131296274;
        public static final int hms_download_no_space = 2131296275;
        public static final int hms_download_retry = 2131296276;
        public static final int hms_downloading = 2131296277;
        public static final int hms_downloading_loading = 2131296278;
        public static final int hms_downloading_new = 2131296279;
        public static final int hms_gamebox_name = 2131296280;
        public static final int hms_install = 2131296281;
        public static final int hms_install_message = 2131296282;
        public static final int hms_retry = 2131296283;
        public static final int hms_update = 2131296284;
        public static final int hms_update_message = 2131296285;
        public static final int hms_update_message_new = 2131296286;
        public static final int hms_update_title = 2131296287;
        public static final int no_available_network_prompt_toast = 2131296288;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131296289;
        public static final int third_app_dl_install_failed = 2131296290;
        public static final int third_app_dl_sure_cancel_download = 2131296291;
        public static final int upsdk_app_dl_installing = 2131296292;
        public static final int upsdk_app_download_info_new = 2131296293;
        public static final int upsdk_app_size = 2131296294;
        public static final int upsdk_app_version = 2131296295;
        public static final int upsdk_cancel = 2131296296;
        public static final int upsdk_checking_update_prompt = 2131296297;
        public static final int upsdk_choice_update = 2131296298;
        public static final int upsdk_detail = 2131296299;
        public static final int upsdk_install = 2131296300;
        public static final int upsdk_ota_app_name = 2131296301;
        public static final int upsdk_ota_cancel = 2131296302;
        public static final int upsdk_ota_force_cancel_new = 2131296303;
        public static final int upsdk_ota_notify_updatebtn = 2131296304;
        public static final int upsdk_ota_title = 2131296305;
        public static final int upsdk_update_check_no_new_version = 2131296306;
        public static final int upsdk_updating = 2131296307;
        public static final int hms_push_channel = 2131296308;
        public static final int hms_game_auto_hide_notice = 2131296309;
        public static final int hms_game_floatwindow_click_fail_toast = 2131296310;
        public static final int hms_game_hide_guide_btn_cancel = 2131296311;
        public static final int hms_game_hide_guide_btn_confirm = 2131296312;
        public static final int hms_game_hide_guide_content_nosensor = 2131296313;
        public static final int hms_game_hide_guide_content_sensor = 2131296314;
        public static final int hms_game_hide_guide_noremind = 2131296315;
        public static final int hms_game_hide_guide_title = 2131296316;
        public static final int hms_game_login_notice = 2131296317;
        public static final int hms_bindfaildlg_title = 2131296318;
    }

    public static final class style {
        public static final int GdxTheme = 2131361792;
        public static final int dialog_blue_button = 2131361794;
        public static final int upsdkDlDialog = 2131361793;
    }
}
