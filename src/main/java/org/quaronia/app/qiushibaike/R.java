package org.quaronia.app.qiushibaike;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int zoom_in=0x7f040000;
        public static final int zoom_out=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int auth_arrow=0x7f020000;
        public static final int bad=0x7f020001;
        public static final int bg_listview=0x7f020002;
        public static final int bg_night_listview=0x7f020003;
        public static final int bg_photo=0x7f020004;
        public static final int dark_title_bar=0x7f020005;
        public static final int good=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int ledlightblue=0x7f020008;
        public static final int list_bottom=0x7f020009;
        public static final int list_bottom_down=0x7f02000a;
        public static final int list_bottom_s=0x7f02000b;
        public static final int list_center=0x7f02000c;
        public static final int list_center_down=0x7f02000d;
        public static final int list_center_s=0x7f02000e;
        public static final int list_full=0x7f02000f;
        public static final int list_full_down=0x7f020010;
        public static final int list_full_s=0x7f020011;
        public static final int list_top=0x7f020012;
        public static final int list_top_down=0x7f020013;
        public static final int list_top_s=0x7f020014;
        public static final int listitem_bg=0x7f020015;
        public static final int logo=0x7f020016;
        public static final int more_button_normal=0x7f020017;
        public static final int next_btn=0x7f020018;
        public static final int next_normal=0x7f020019;
        public static final int next_press=0x7f02001a;
        public static final int prev_btn=0x7f02001b;
        public static final int prev_normal=0x7f02001c;
        public static final int prv_press=0x7f02001d;
        public static final int reload_btn=0x7f02001e;
        public static final int reload_normal=0x7f02001f;
        public static final int reload_press=0x7f020020;
        public static final int rss=0x7f020021;
        public static final int rss_press=0x7f020022;
        public static final int settings_back=0x7f020023;
        public static final int settings_grey_back=0x7f020024;
        public static final int share_btn=0x7f020025;
        public static final int test=0x7f020026;
        public static final int title_bar=0x7f020027;
        public static final int title_bg=0x7f020028;
    }
    public static final class id {
        public static final int adLayout=0x7f060004;
        public static final int btnF=0x7f06000B;
        public static final int btnN=0x7f06000D;
        public static final int btnR=0x7f06000C;
        public static final int btnShare=0x7f06000F;
        public static final int container=0x7f060000;
        public static final int icon=0x7f060015;
        public static final int image_view=0x7f060009;
        public static final int imgView=0x7f060011;
        public static final int list=0x7f06000E;
        public static final int listComment=0x7f060003;
        public static final int list_menu=0x7f060017;
        public static final int title_contain=0x7f060001;
        public static final int txtComment=0x7f060008;
        public static final int txtContent=0x7f060010;
        public static final int txtFloor=0x7f060007;
        public static final int txtTitle=0x7f060002;
        public static final int txtUserName=0x7f060006;
        public static final int txt_bad=0x7f060013;
        public static final int txt_comment=0x7f060014;
        public static final int txt_good=0x7f060012;
        public static final int txt_title=0x7f060016;
        public static final int userImgView=0x7f060005;
        public static final int wait_contain=0x7f06000A;
    }
    public static final class layout {
        public static final int comment_list_activity=0x7f030000;
        public static final int comment_list_item=0x7f030001;
        public static final int imgview_activity=0x7f030002;
        public static final int list_activity=0x7f030003;
        public static final int list_item=0x7f030004;
        public static final int listmenu_item=0x7f030005;
        public static final int logo=0x7f030006;
        public static final int menu_activity=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int publisher_id=0x7f050002;
        public static final int empty_page=0x7f050003;
    }
}
