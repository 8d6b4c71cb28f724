package com.galbelio.samsunghomemonitor;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int Transparent=0x7f050000;
        public static final int cm_bt_depressed=0x7f050002;
        public static final int cm_bt_pressed=0x7f050001;
        public static final int cm_unsupported_camera=0x7f050003;
    }
    public static final class drawable {
        public static final int btn_bg_nor=0x7f020000;
        public static final int btn_bg_s_nor=0x7f020001;
        public static final int btn_bg_s_tou=0x7f020002;
        public static final int btn_bg_tou=0x7f020003;
        public static final int btn_icon_lamp_dim=0x7f020004;
        public static final int btn_icon_lamp_off=0x7f020005;
        public static final int btn_icon_lamp_on=0x7f020006;
        public static final int btn_icon_lamp_tou=0x7f020007;
        public static final int btn_l_nor=0x7f020008;
        public static final int btn_l_play_nor=0x7f020009;
        public static final int btn_l_play_press=0x7f02000a;
        public static final int btn_l_press=0x7f02000b;
        public static final int btn_s_nor=0x7f02000c;
        public static final int btn_s_press=0x7f02000d;
        public static final int button_color=0x7f02000e;
        public static final int button_exit=0x7f02000f;
        public static final int button_light=0x7f020010;
        public static final int button_maincontrol=0x7f020011;
        public static final int button_small_streamingviewer=0x7f020012;
        public static final int button_streamingviewer=0x7f020013;
        public static final int cm_00_samsung_smart_camera_mode_icon_480=0x7f020014;
        public static final int cm_00_samsung_smart_camera_mode_icon_720=0x7f020015;
        public static final int cm_app_icon=0x7f020016;
        public static final int cm_button=0x7f020017;
        public static final int cm_disable=0x7f020018;
        public static final int cm_enable=0x7f020019;
        public static final int cm_image_bg=0x7f02001a;
        public static final int cm_list_btn_nor=0x7f02001b;
        public static final int cm_list_btn_press=0x7f02001c;
        public static final int cm_list_btn_sel=0x7f02001d;
        public static final int cm_loading_28=0x7f02001e;
        public static final int cm_loading_40=0x7f02001f;
        public static final int cm_loading_52=0x7f020020;
        public static final int cm_loading_76=0x7f020021;
        public static final int cm_popup_bottom_medium=0x7f020022;
        public static final int cm_popup_center_bright=0x7f020023;
        public static final int cm_popup_top_dark=0x7f020024;
        public static final int cm_progress_28=0x7f020025;
        public static final int cm_progress_40=0x7f020026;
        public static final int cm_progress_52=0x7f020027;
        public static final int cm_progress_76=0x7f020028;
        public static final int cm_text_bg=0x7f020029;
        public static final int cm_toast=0x7f02002a;
        public static final int customdrawablecheckbox=0x7f02002b;
        public static final int indi_icon_baby_monitoring=0x7f02002c;
        public static final int indi_icon_baby_monitoring48=0x7f02002d;
        public static final int light_button_off=0x7f02002e;
        public static final int light_button_on=0x7f02002f;
        public static final int play=0x7f020030;
        public static final int popup_line=0x7f020031;
        public static final int portrait_bg=0x7f020032;
        public static final int rvf_bg=0x7f020033;
        public static final int rvf_portrait_bg=0x7f020034;
        public static final int state_bg=0x7f020035;
        public static final int state_icon_play=0x7f020036;
        public static final int state_icon_play_h=0x7f020037;
        public static final int state_icon_progress_circle=0x7f020038;
        public static final int state_icon_stop=0x7f020039;
        public static final int stop=0x7f02003a;
    }
    public static final class id {
        public static final int baby_surface=0x7f080001;
        public static final int baby_surfacelayout=0x7f080000;
        public static final int bt_baby_sublight=0x7f080002;
        public static final int btn_app_close=0x7f080022;
        public static final int btn_cm_app_close_cancel=0x7f080008;
        public static final int btn_cm_app_close_ok=0x7f080007;
        public static final int btn_cm_initguide_confirm=0x7f08000c;
        public static final int btn_cm_retry_device_search_quit=0x7f08000f;
        public static final int btn_cm_retry_device_search_wifisettings_link=0x7f08000e;
        public static final int btn_cm_retry_msearch=0x7f08000d;
        public static final int btn_cm_waitconnect_close=0x7f080013;
        public static final int btn_cm_waitconnect_close_wifisettings_link=0x7f080012;
        public static final int btn_cm_wifidisconnected_confirm=0x7f08000a;
        public static final int btn_cm_wifisettings_guide_link=0x7f080014;
        public static final int btn_cm_wifisettings_guide_quit=0x7f080015;
        public static final int btn_fill_light1=0x7f080020;
        public static final int btn_streaming=0x7f080021;
        public static final int btn_streaming_stop=0x7f08002a;
        public static final int chk_cm_initguide_donotshowagain=0x7f08000b;
        public static final int cm_toast_image=0x7f080017;
        public static final int cm_toast_message=0x7f080018;
        public static final int content=0x7f08001a;
        public static final int control_button=0x7f08001f;
        public static final int control_button_layout=0x7f08001e;
        public static final int custom_dialog=0x7f080019;
        public static final int custom_noti_date=0x7f080005;
        public static final int custom_noti_image=0x7f080003;
        public static final int custom_noti_state=0x7f080006;
        public static final int custom_noti_title=0x7f080004;
        public static final int iv_streaming_state=0x7f080029;
        public static final int pbar_cm_wait_connect=0x7f080011;
        public static final int pbar_streaming_state=0x7f08001d;
        public static final int progressbar=0x7f080027;
        public static final int root_name_bar=0x7f080026;
        public static final int streaming_state_layout=0x7f08001c;
        public static final int surface_ffmpeg_player=0x7f080028;
        public static final int surface_ffmpeg_player_layout=0x7f08001b;
        public static final int toast_layout_root=0x7f080016;
        public static final int tv_app_close=0x7f080025;
        public static final int tv_cm_cameradisconnected_desc=0x7f080009;
        public static final int tv_cm_wait_dialog_text=0x7f080010;
        public static final int tv_fill_light1=0x7f080023;
        public static final int tv_streaming_start=0x7f080024;
        public static final int tv_streaming_stop=0x7f08002b;
    }
    public static final class layout {
        public static final int baby_main_layout=0x7f030000;
        public static final int baby_main_layout_full=0x7f030001;
        public static final int cm_custom_noti=0x7f030002;
        public static final int cm_dialog_appclose=0x7f030003;
        public static final int cm_dialog_camera_disconnected=0x7f030004;
        public static final int cm_dialog_init_guide=0x7f030005;
        public static final int cm_dialog_main=0x7f030006;
        public static final int cm_dialog_retry_device_search=0x7f030007;
        public static final int cm_dialog_wait_connect=0x7f030008;
        public static final int cm_dialog_wifi_disconnected=0x7f030009;
        public static final int cm_dialog_wifisettings_guide=0x7f03000a;
        public static final int cm_main=0x7f03000b;
        public static final int cm_toast=0x7f03000c;
        public static final int dialog_custom=0x7f03000d;
        public static final int homemonitoring_main=0x7f03000e;
        public static final int progress_layout=0x7f03000f;
        public static final int streamingviewer=0x7f030010;
    }
    public static final class raw {
        public static final int cry1=0x7f040000;
    }
    public static final class string {
        public static final int bm_text_camera_connected=0x7f060019;
        public static final int bm_text_streaming_state_start=0x7f060020;
        public static final int bm_text_streaming_state_stop=0x7f06000c;
        public static final int bm_title=0x7f060003;
        public static final int bm_title2=0x7f060004;
        public static final int bm_title_two_line=0x7f060005;
        public static final int cm_app_exit=0x7f060009;
        public static final int cm_app_name=0x7f060000;
        public static final int cm_appclose_desc=0x7f060011;
        public static final int cm_autostop_streaming_after3min_toast_desc=0x7f06001a;
        public static final int cm_backbutton_toast_desc=0x7f060012;
        public static final int cm_camera_disconnected_desc=0x7f060016;
        public static final int cm_camera_refusal=0x7f06000f;
        public static final int cm_cancel=0x7f060008;
        public static final int cm_confirm=0x7f060006;
        public static final int cm_donotshowagain=0x7f060007;
        public static final int cm_fill_light=0x7f06001b;
        public static final int cm_framecount_zero=0x7f060010;
        public static final int cm_initguide_desc=0x7f060018;
        public static final int cm_loading=0x7f060024;
        public static final int cm_network_instability=0x7f06001d;
        public static final int cm_noti_autocancel=0x7f060002;
        public static final int cm_noti_label=0x7f060001;
        public static final int cm_noti_msg_baby=0x7f06001f;
        public static final int cm_noti_msg_is_connected=0x7f060023;
        public static final int cm_noti_msg_is_disconnected=0x7f060022;
        public static final int cm_noti_msg_is_waiting=0x7f060021;
        public static final int cm_noti_msg_wifi_close=0x7f06001e;
        public static final int cm_retry=0x7f06000a;
        public static final int cm_retry_device_search_desc=0x7f06001c;
        public static final int cm_streaming_start=0x7f06000d;
        public static final int cm_streaming_stop=0x7f06000e;
        public static final int cm_waitconnect_desc_for_camera=0x7f060014;
        public static final int cm_waitconnect_desc_for_wifi=0x7f060013;
        public static final int cm_wifidisconnected_desc=0x7f060017;
        public static final int cm_wifisettings_guide_bt_text=0x7f06000b;
        public static final int cm_wifisettings_guide_desc=0x7f060015;
    }
    public static final class style {
        public static final int Dialog=0x7f07000a;
        public static final int Dialog_Fullscreen=0x7f070009;
        public static final int baby_monitoring_body_bar_background=0x7f070002;
        public static final int baby_monitoring_exit_button_background=0x7f070000;
        public static final int baby_monitoring_root_bar_background=0x7f070003;
        public static final int baby_monitoring_view_background=0x7f070001;
        public static final int cm_AppTheme=0x7f070004;
        public static final int cm_progress_28=0x7f070005;
        public static final int cm_progress_40=0x7f070006;
        public static final int cm_progress_52=0x7f070007;
        public static final int cm_progress_76=0x7f070008;
    }
}
