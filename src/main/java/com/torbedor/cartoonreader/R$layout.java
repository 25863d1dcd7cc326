package com.torbedor.cartoonreader;

/**
 * Layout type 0x08, for LayoutInflater.inflate or setContentView. Entries run 0x00 to 0x1D in name
 * order.
 */
public final class R$layout {
    public static final int alert_delete_base = 1879572480;
    public static final int browser_cartoon = 1879572481;
    /**
     * cartoon_bottom_info_layout is also a view ID in R$id (0x70070003). This layout constant is
     * 0x70080002, and the two are not interchangeable.
     */
    public static final int cartoon_bottom_info_layout = 1879572482;
    public static final int cartoon_chapter_item = 1879572483;
    public static final int cartoon_chapter_layout = 1879572484;
    public static final int cartoon_viewpager_item = 1879572485;
    public static final int cartoon_window_net_alert = 1879572486;
    public static final int common_topbar_layout = 1879572487;
    public static final int fragment_push_book = 1879572488;
    public static final int item_push_book_no_more_layout = 1879572489;
    public static final int item_push_book_normal_layout = 1879572490;
    public static final int item_rcyclerview_empty = 1879572491;
    public static final int layout_pop_pay_video_ad_tip = 1879572492;
    public static final int layout_push_book_hori = 1879572493;
    public static final int layout_push_book_hori_item = 1879572494;
    public static final int layout_push_book_vertical = 1879572495;
    public static final int layout_push_book_vertical_item = 1879572496;
    public static final int loading_anim_layout = 1879572497;
    public static final int menu_item_defaut = 1879572498;
    public static final int pop_addbookshelf = 1879572499;
    public static final int pop_adjust_bottom = 1879572500;
    public static final int pop_adjust_bright2 = 1879572501;
    public static final int pop_adjust_jump3 = 1879572502;
    public static final int pop_adjust_setting = 1879572503;
    public static final int pop_adjust_setting_flipmode = 1879572504;
    public static final int pop_fee_info_layout = 1879572505;
    public static final int read_menu_head = 1879572506;
    public static final int report_layout = 1879572507;
    public static final int sh_stateview_loading_progress = 1879572508;
    public static final int view_seekbar = 1879572509;
}
