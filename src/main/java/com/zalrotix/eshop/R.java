package com.zalrotix.eshop;

public final class R {
    public static final class anim {
        public static final int appear=0x7f040000;
        public static final int disappear=0x7f040001;
        public static final int progress_round=0x7f040002;
    }
    public static final class array {
        public static final int serverNames=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int capture_text_cover_bg=0x7f080018;
        public static final int contents_text=0x7f080000;
        public static final int encode_view=0x7f080001;
        public static final int help_button_view=0x7f080002;
        public static final int help_view=0x7f080003;
        public static final int possible_result_points=0x7f080004;
        public static final int result_image_border=0x7f080005;
        public static final int result_minor_text=0x7f080006;
        public static final int result_points=0x7f080007;
        public static final int result_text=0x7f080008;
        public static final int result_view=0x7f080009;
        public static final int sbc_header_text=0x7f08000a;
        public static final int sbc_header_view=0x7f08000b;
        public static final int sbc_layout_view=0x7f08000d;
        public static final int sbc_list_item=0x7f08000c;
        public static final int sbc_page_number_text=0x7f08000e;
        public static final int sbc_snippet_text=0x7f08000f;
        public static final int share_text=0x7f080010;
        public static final int share_view=0x7f080011;
        public static final int status_text=0x7f080013;
        public static final int status_view=0x7f080012;
        public static final int transparent=0x7f080014;
        public static final int viewfinder_frame=0x7f080015;
        public static final int viewfinder_laser=0x7f080016;
        public static final int viewfinder_mask=0x7f080017;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int haha_logo=0x7f020000;
        public static final int progress_1=0x7f020001;
        public static final int progress_2=0x7f020002;
        public static final int progress_3=0x7f020003;
        public static final int progress_4=0x7f020004;
        public static final int progress_5=0x7f020005;
        public static final int progress_6=0x7f020006;
        public static final int progress_7=0x7f020007;
        public static final int progress_8=0x7f020008;
        public static final int scan_corner_bottom_left=0x7f020009;
        public static final int scan_corner_bottom_right=0x7f02000a;
        public static final int scan_corner_top_left=0x7f02000b;
        public static final int scan_corner_top_right=0x7f02000c;
        public static final int scan_fail=0x7f02000d;
        public static final int scan_flashlight=0x7f02000e;
        public static final int scan_flashlight_normal=0x7f02000f;
        public static final int scan_flashlight_pressed=0x7f020010;
        public static final int scan_history=0x7f020011;
        public static final int scan_history_normal=0x7f020012;
        public static final int scan_history_pressed=0x7f020013;
        public static final int scan_laser=0x7f020014;
        public static final int scan_photo=0x7f020015;
        public static final int scan_photo_normal=0x7f020016;
        public static final int scan_photo_pressed=0x7f020017;
        public static final int seekbar_bg=0x7f020018;
        public static final int seekbar_style=0x7f020019;
        public static final int splash_bg=0x7f02001a;
        public static final int splash_bg_bmp=0x7f02001b;
        public static final int splash_content=0x7f02001c;
        public static final int thumb_unfocus=0x7f02001d;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0a0012;
        public static final int Space1=0x7f0a0028;
        public static final int actionCheckUpgrade=0x7f0a002c;
        public static final int actionExit=0x7f0a002a;
        public static final int actionOption=0x7f0a002b;
        public static final int activity_area=0x7f0a000c;
        public static final int area_array=0x7f0a0017;
        public static final int area_list=0x7f0a0011;
        public static final int auto_focus=0x7f0a0000;
        public static final int buttonPrefSave=0x7f0a0029;
        public static final int capture_bottom_hint=0x7f0a0021;
        public static final int capture_button_cancel=0x7f0a001f;
        public static final int capture_button_createcode=0x7f0a0020;
        public static final int capture_flashlight=0x7f0a001b;
        public static final int capture_frame=0x7f0a0018;
        public static final int capture_layout_tip=0x7f0a001e;
        public static final int capture_preview_view=0x7f0a0019;
        public static final int capture_scan_photo=0x7f0a001d;
        public static final int capture_top_hint=0x7f0a001c;
        public static final int capture_viewfinder_view=0x7f0a001a;
        public static final int chongqing=0x7f0a0010;
        public static final int container=0x7f0a0014;
        public static final int decode=0x7f0a0001;
        public static final int decode_failed=0x7f0a0002;
        public static final int decode_succeeded=0x7f0a0003;
        public static final int editUrl=0x7f0a0027;
        public static final int encode_failed=0x7f0a0004;
        public static final int encode_succeeded=0x7f0a0005;
        public static final int gansu=0x7f0a000f;
        public static final int hubei=0x7f0a000e;
        public static final int id_tv_loadingmsg=0x7f0a0023;
        public static final int ivSplashCenterArea=0x7f0a0016;
        public static final int launch_product_query=0x7f0a0006;
        public static final int loadingImageView=0x7f0a0022;
        public static final int mainContainer=0x7f0a0013;
        public static final int mainWebView=0x7f0a0024;
        public static final int quit=0x7f0a0007;
        public static final int restart_preview=0x7f0a0008;
        public static final int return_scan_result=0x7f0a0009;
        public static final int search_book_contents_failed=0x7f0a000a;
        public static final int search_book_contents_succeeded=0x7f0a000b;
        public static final int sichuan=0x7f0a000d;
        public static final int spinnerUrlSelect=0x7f0a0026;
        public static final int splashContainer=0x7f0a0015;
        public static final int tvUrlSelect=0x7f0a0025;
    }
    public static final class layout {
        public static final int activity_area=0x7f030000;
        public static final int activity_dummy_pay=0x7f030001;
        public static final int activity_home=0x7f030002;
        public static final int activity_splash=0x7f030003;
        public static final int area=0x7f030004;
        public static final int capture=0x7f030005;
        public static final int customprogressdialog=0x7f030006;
        public static final int fragment_home=0x7f030007;
        public static final int root_url=0x7f030008;
    }
    public static final class menu {
        public static final int home=0x7f0d0000;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
    }
    public static final class string {
        public static final int action_checkupgrade=0x7f0b0013;
        public static final int action_exit=0x7f0b0002;
        public static final int action_option=0x7f0b0004;
        public static final int app_name=0x7f0b0000;
        public static final int area_title=0x7f0b0012;
        public static final int bottom_hint=0x7f0b000d;
        public static final int button_ok=0x7f0b0011;
        public static final int cancel=0x7f0b000f;
        public static final int codefinish=0x7f0b000b;
        public static final int create=0x7f0b000a;
        public static final int hello_world=0x7f0b0001;
        public static final int msg_camera_framework_bug=0x7f0b0010;
        public static final int placeHolder=0x7f0b0007;
        public static final int qr_name=0x7f0b0006;
        public static final int scan_failed=0x7f0b000c;
        public static final int seekbar_add=0x7f0b0008;
        public static final int seekbar_minus=0x7f0b0009;
        public static final int something_wrong=0x7f0b0014;
        public static final int title_activity_dummy_pay=0x7f0b0015;
        public static final int title_activity_pref=0x7f0b0005;
        public static final int title_activity_splash=0x7f0b0003;
        public static final int top_hint=0x7f0b000e;
    }
    public static final class style {
        public static final int Animations=0x7f0c0002;
        public static final int Animations_SplashScreen=0x7f0c0003;
        public static final int AppBaseTheme=0x7f0c0000;
        public static final int AppTheme=0x7f0c0001;
        public static final int CustomDialog=0x7f0c0005;
        public static final int CustomProgressDialog=0x7f0c0006;
        public static final int Theme_Transparent=0x7f0c0004;
    }
    public static final class xml {
        public static final int config=0x7f050000;
    }
}
