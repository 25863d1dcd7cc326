package com.torbedor.cartoonreader;

/**
 * String type 0x0A, for getString or setText(int). Entries run 0x00 to 0x3F, from add_to_bookshelf
 * to wether_add_shelf, in name order.
 */
public final class R$string {
    public static final int add_to_bookshelf = 1879703552;
    public static final int auto_buy = 1879703553;
    public static final int being_paged = 1879703554;
    public static final int book_open_error = 1879703555;
    public static final int book_parse_error = 1879703556;
    public static final int bookdetail = 1879703557;
    public static final int booklist_nonet_toast = 1879703558;
    public static final int btn_buy = 1879703559;
    public static final int btn_cancel = 1879703560;
    public static final int btn_cancel_sure = 1879703561;
    public static final int btn_ok = 1879703562;
    public static final int btn_ok_unsure = 1879703563;
    public static final int cartoon_chapter_sort = 1879703564;
    public static final int cartoon_chapter_sort_r = 1879703565;
    public static final int cartoon_download_current_paint = 1879703566;
    public static final int cartoon_download_network_prompt = 1879703567;
    public static final int cartoon_fee_page = 1879703568;
    public static final int cartoon_menu_cata_text = 1879703569;
    public static final int cartoon_menu_last = 1879703570;
    public static final int cartoon_menu_next = 1879703571;
    public static final int cartoon_menu_page_h = 1879703572;
    public static final int cartoon_menu_page_v = 1879703573;
    public static final int cartoon_net_invalid = 1879703574;
    public static final int cartoon_read_bookmark_chapter = 1879703575;
    public static final int cartoon_read_bookmark_page = 1879703576;
    public static final int cartoon_read_double_click_zoom = 1879703577;
    public static final int cartoon_read_lastest_chapter = 1879703578;
    public static final int cartoon_read_network_prompt = 1879703579;
    public static final int cartoon_read_over = 1879703580;
    public static final int cartoon_read_sensor = 1879703581;
    public static final int chap_name_none = 1879703582;
    public static final int chap_sort = 1879703583;
    public static final int chapter_net_not_remind = 1879703584;
    public static final int chapter_net_prompt = 1879703585;
    public static final int chapter_page_load_error = 1879703586;
    public static final int chapter_read_offline = 1879703587;
    public static final int chapterlist_update_fail = 1879703588;
    public static final int cloud_load_book_sys = 1879703589;
    public static final int dialog_menu_read_progress = 1879703590;
    public static final int dialog_menu_read_setting = 1879703591;
    public static final int fee_charge = 1879703592;
    public static final int hello_blank_fragment = 1879703593;
    public static final int login_cancel = 1879703594;
    public static final int login_failed = 1879703595;
    public static final int low_memory_tip = 1879703596;
    public static final int menu_setting_read_directory = 1879703597;
    public static final int menu_setting_read_mode_day = 1879703598;
    public static final int menu_setting_read_mode_night = 1879703599;
    public static final int opening_tip = 1879703600;
    /**
     * setText(int) treats its argument as a resource ID. price is the ID 1879703601, not an
     * amount; pass a number as a String to show it.
     */
    public static final int price = 1879703601;
    public static final int read_collect = 1879703602;
    public static final int read_collected = 1879703603;
    public static final int read_flipmode = 1879703604;
    public static final int read_lightchange = 1879703605;
    public static final int reminder_update_fail = 1879703606;
    public static final int report = 1879703607;
    public static final int retry_to_download_task = 1879703608;
    public static final int sure_to_exit = 1879703609;
    public static final int syc_read_progress = 1879703610;
    public static final int tip_already_first_chapter = 1879703611;
    public static final int tip_guide_click1 = 1879703612;
    public static final int tip_guide_click2 = 1879703613;
    public static final int toast_add_bookshelf_success = 1879703614;
    public static final int wether_add_shelf = 1879703615;
}
