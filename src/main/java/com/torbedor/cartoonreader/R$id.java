package com.torbedor.cartoonreader;

/**
 * View ID type 0x07, entries 0x00 through 0x6B in name order; visible is last at 1879507051. Each
 * must equal the android:id given in layout XML for findViewById to return that view.
 */
public final class R$id {
    public static final int cartoon_ad_view_padding = 1879506944;
    public static final int cartoon_bottom_info_battery = 1879506945;
    public static final int cartoon_bottom_info_chapter_tv = 1879506946;
    public static final int cartoon_bottom_info_layout = 1879506947;
    public static final int cartoon_bottom_info_network_tv = 1879506948;
    public static final int cartoon_bottom_info_time_tv = 1879506949;
    public static final int cartoon_btn_layout = 1879506950;
    public static final int cartoon_chapter_id_image = 1879506951;
    public static final int cartoon_chapter_id_txt = 1879506952;
    public static final int cartoon_content_lv = 1879506953;
    public static final int cartoon_content_vp = 1879506954;
    public static final int cartoon_loading_error_view = 1879506955;
    public static final int cartoon_loading_view = 1879506956;
    public static final int cartoon_page_loading_layout = 1879506957;
    public static final int cartoon_progress = 1879506958;
    public static final int cartoon_sale_auto_buy = 1879506959;
    public static final int cartoon_sale_check = 1879506960;
    public static final int cartoon_sale_check_auto_buy = 1879506961;
    public static final int cartoon_sale_cover = 1879506962;
    public static final int cartoon_sale_hint = 1879506963;
    public static final int cartoon_sale_price = 1879506964;
    public static final int cartoon_sale_some_layout = 1879506965;
    public static final int cartoon_sale_title = 1879506966;
    public static final int cartoon_sale_view = 1879506967;
    public static final int cartoon_viewpager_item_iv = 1879506968;
    public static final int cartoon_viewpager_item_position_tv = 1879506969;
    public static final int delete_source_checkbox = 1879506970;
    public static final int delete_source_id = 1879506971;
    public static final int delete_source_show = 1879506972;
    public static final int fee_button_ad_task_container = 1879506973;
    public static final int fee_button_ad_task_fl = 1879506974;
    public static final int fee_button_ad_task_tv = 1879506975;
    public static final int fee_button_app_task_fl = 1879506976;
    public static final int fee_button_app_task_tv = 1879506977;
    public static final int fee_button_container_ll = 1879506978;
    public static final int fee_button_time_icon_tv = 1879506979;
    public static final int fl_out = 1879506980;
    public static final int fl_web = 1879506981;
    /**
     * ic_arrow also names a drawable in R$drawable. This ID is 0x70070027 and the drawable is
     * 0x70060012; a view ID does not resolve as a drawable, or the reverse.
     */
    public static final int ic_adbk = 1879506982;
    public static final int ic_arrow = 1879506983;
    public static final int id_cartoon_sale_one = 1879506984;
    public static final int id_cartoon_sale_some = 1879506985;
    public static final int id_cartoon_sale_some_tag = 1879506986;
    public static final int id_plugin_ctrl_skbProgress = 1879506987;
    public static final int id_plugin_left = 1879506988;
    public static final int id_plugin_right = 1879506989;
    /**
     * invisible and visible here are ID names. Their values (0x7007002E and 0x7007006B) have
     * nothing to do with View.VISIBLE or View.INVISIBLE and must not be passed to setVisibility.
     */
    public static final int invisible = 1879506990;
    public static final int ipbl_book_name = 1879506991;
    public static final int ipbl_rc_image = 1879506992;
    public static final int ipbl_read_btn = 1879506993;
    public static final int ipbl_text_2 = 1879506994;
    public static final int ipbl_text_3 = 1879506995;
    public static final int ipbl_text_see_count = 1879506996;
    public static final int ipbnml_text_tip = 1879506997;
    public static final int iv_cover = 1879506998;
    public static final int layout_cartoon_browser = 1879506999;
    public static final int layout_loading_anim = 1879507000;
    public static final int layout_loading_container = 1879507001;
    public static final int ll_menu_bar = 1879507002;
    public static final int ll_root = 1879507003;
    public static final int ll_setting = 1879507004;
    public static final int loading_anim_image = 1879507005;
    public static final int loading_anim_txt = 1879507006;
    public static final int lpbhi_book_name = 1879507007;
    public static final int lpbhi_rc_image = 1879507008;
    public static final int lpbhi_read_btn = 1879507009;
    public static final int lpbhi_text_2 = 1879507010;
    public static final int lpbhi_text_3 = 1879507011;
    public static final int lpbhi_text_see_count = 1879507012;
    public static final int lpbv_book_container = 1879507013;
    public static final int lpbv_more_area = 1879507014;
    public static final int lpbv_see_more_text = 1879507015;
    public static final int lpbv_title = 1879507016;
    public static final int lpbvi_book_name = 1879507017;
    public static final int lpbvi_rc_image = 1879507018;
    public static final int lpbvi_see_count = 1879507019;
    public static final int material_progressbar = 1879507020;
    public static final int menu_cartoon_sort_id = 1879507021;
    public static final int menu_head_bookdetail = 1879507022;
    public static final int menu_head_more = 1879507023;
    public static final int menu_item_image = 1879507024;
    public static final int menu_item_text = 1879507025;
    public static final int pfil_ad_container = 1879507026;
    public static final int pfil_video_ad_tip_desc_1 = 1879507027;
    public static final int pfil_video_ad_tip_desc_2 = 1879507028;
    public static final int pfil_video_ad_tip_desc_3 = 1879507029;
    public static final int pfil_video_ad_tip_root = 1879507030;
    /**
     * pop_adjust_bottom and pop_adjust_jump3 also exist in R$layout. The view ID here is
     * 0x70070057 and the layout is 0x70080014, so pass the one whose type the call expects.
     */
    public static final int pop_adjust_bottom = 1879507031;
    public static final int pop_adjust_jump3 = 1879507032;
    public static final int progress_wheel = 1879507033;
    public static final int push_book_header_left_btn_black = 1879507034;
    public static final int push_book_header_title = 1879507035;
    public static final int push_book_recycler_view = 1879507036;
    public static final int push_book_refresh_container = 1879507037;
    public static final int push_book_refresh_layout = 1879507038;
    public static final int read_Style = 1879507039;
    public static final int read_back = 1879507040;
    public static final int read_bright_adjust_group_id = 1879507041;
    public static final int read_jump_group_id = 1879507042;
    public static final int read_next_Chap = 1879507043;
    public static final int read_pre_Chap = 1879507044;
    public static final int shelf_delete_reason_stub = 1879507045;
    /**
     * View.setTag(int, Object) rejects keys whose top byte is below 0x02. This ID is 0x70070066,
     * top byte 0x70, so it is accepted as a key.
     */
    public static final int tag_key = 1879507046;
    public static final int toolbar_layout_id = 1879507047;
    public static final int toolbar_title_id = 1879507048;
    public static final int tv_adbk = 1879507049;
    public static final int view_top = 1879507050;
    public static final int visible = 1879507051;
}
