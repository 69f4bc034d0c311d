/*
 * Gives code named int constants for the app's resources, grouped into nested classes by kind:
 * animations, booleans, view ids, layouts and raw files. Callers pass these numbers to the
 * platform's resource and view lookups instead of writing raw numbers. Every field is a static
 * final int with a constant initializer, so Java inlines the value into the code that uses it.
 * Changing a number here only affects callers once they are recompiled. None of the classes holds
 * state or code, and the numbers are opaque identifiers that are meant to be compared and passed
 * along, not interpreted.
 */
package com.taltavik.riextensions;

/**
 * Only its nested holder classes are used; nothing in the file creates an instance.
 */
public final class ResourceIds {
    /**
     * The three animation ids, referenced by name when a view animation is loaded.
     */
    public static final class Anim {
        public static final int anim_button = 0x7f040000;
        public static final int fadein = 0x7f040001;
        public static final int fadeout = 0x7f040002;
    }

    /**
     * Holds only the id of a boolean resource; the flag itself has to be read through the platform
     * resources at run time, not from this field.
     */
    public static final class Bool {
        public static final int isDeviceLarge = 0x7f060000;
    }


    /**
     * View ids for finding widgets inside inflated layouts. Names ending in 2, 4 or a network
     * suffix give separate ids to views with the same role in different layouts, so lookups must
     * use the id that belongs to the layout actually inflated. Fields are ordered by name, not by
     * value.
     */
    public static final class Id {
        public static final int ad_choices_container = 0x7f0b000c;
        public static final int ad_text = 0x7f0b0003;
        public static final int advertiser_name = 0x7f0b0005;
        public static final int appinstall_call_to_action = 0x7f0b0012;
        public static final int appinstall_headline = 0x7f0b0011;
        public static final int appinstall_image = 0x7f0b0010;
        public static final int box_layout = 0x7f0b0027;
        public static final int buttonPanel = 0x7f0b002b;
        public static final int cinematicFullVideoView = 0x7f0b0020;
        public static final int cinematicRelativeLayout = 0x7f0b001c;
        public static final int cinematicView = 0x7f0b0022;
        public static final int cinematicViewRelativeLayout = 0x7f0b001d;
        public static final int cinematicvideoView = 0x7f0b001e;
        public static final int contentad_call_to_action2 = 0x7f0b0008;
        public static final int contentad_headline = 0x7f0b0007;
        public static final int contentad_image = 0x7f0b0006;
        public static final int dialogWebView = 0x7f0b0024;
        public static final int icon = 0x7f0b0028;
        public static final int message = 0x7f0b002a;
        public static final int native_ad_call_to_action = 0x7f0b000b;
        public static final int native_ad_call_to_action2 = 0x7f0b001a;
        public static final int native_ad_call_to_action4 = 0x7f0b000f;
        public static final int native_ad_call_to_action_app_lovin = 0x7f0b0002;
        public static final int native_ad_container = 0x7f0b0025;
        public static final int native_ad_container2 = 0x7f0b004d;
        public static final int native_ad_container4 = 0x7f0b0026;
        public static final int native_ad_container_applovin = 0x7f0b001b;
        public static final int native_ad_image = 0x7f0b0009;
        public static final int native_ad_image2 = 0x7f0b0018;
        public static final int native_ad_image4 = 0x7f0b000d;
        public static final int native_ad_image_app_lovin = 0x7f0b0000;
        public static final int native_ad_title = 0x7f0b000a;
        public static final int native_ad_title2 = 0x7f0b0019;
        public static final int native_ad_title4 = 0x7f0b000e;
        public static final int native_ad_title_app_lovin = 0x7f0b0001;
        public static final int parentLayout = 0x7f0b0023;
        public static final int server_ad_call_to_action = 0x7f0b0015;
        public static final int server_ad_icon = 0x7f0b0017;
        public static final int server_ad_image = 0x7f0b0013;
        public static final int server_ad_text = 0x7f0b0016;
        public static final int server_ad_title = 0x7f0b0014;
        public static final int serverside_ad_container = 0x7f0b002c;
        public static final int skip_btn = 0x7f0b0021;
        public static final int star_burst_icon = 0x7f0b0004;
        public static final int title = 0x7f0b0029;
        public static final int video_skip_btn = 0x7f0b001f;
        public static final int webview = 0x7f0b002d;
    }

    /**
     * Layout ids to inflate, ordered by name; their values are distinct from the view ids above,
     * so a layout id and a view id must not be swapped.
     */
    public static final class Layout {
        public static final int adview_applovin = 0x7f030001;
        public static final int adview_content = 0x7f030002;
        public static final int adview_fb = 0x7f030003;
        public static final int adview_inmobi = 0x7f030004;
        public static final int adview_install = 0x7f030005;
        public static final int adview_serverside = 0x7f030006;
        public static final int adview_vmax = 0x7f030007;
        public static final int adview_yahoo = 0x7f030008;
        public static final int appinstall_view_final = 0x7f030009;
        public static final int applovin_adview_final = 0x7f03000a;
        public static final int cinematic_videoview = 0x7f03000b;
        public static final int cinematic_videoviewactivity = 0x7f03000c;
        public static final int cinematic_webview = 0x7f03000d;
        public static final int content_view_final = 0x7f03000e;
        public static final int custom_dialog = 0x7f03000f;
        public static final int dialog_button = 0x7f030010;
        public static final int fb_adview_final = 0x7f030011;
        public static final int inmobi_adview_final = 0x7f030012;
        public static final int layout_button = 0x7f030013;
        public static final int layout_dialog_box = 0x7f030015;
        public static final int serverside_adview_final = 0x7f030017;
        public static final int vmax_adview_final = 0x7f030018;
        public static final int web_view_layout = 0x7f030019;
        public static final int yahoo_adview_final = 0x7f030021;
    }

    /**
     * The single raw resource id, for the button click sound file.
     */
    public static final class Raw {
        public static final int button_click = 0x7f050000;
    }
}
