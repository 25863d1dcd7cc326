package com.torbedor.cartoonreader;

/**
 * Drawable type 0x06, running from 0x70060000 (bg_pop_fee) to 0x70060053 (time_fee_bg) in name
 * order.
 */
public final class R$drawable {
    public static final int bg_pop_fee = 1879441408;
    public static final int bg_pop_fee_first = 1879441409;
    public static final int bg_pop_report = 1879441410;
    public static final int bg_shape_seekbar_progress = 1879441411;
    public static final int cartoon_bookmark_item_selector = 1879441412;
    public static final int cartoon_chapter_downloading = 1879441413;
    public static final int cartoon_chapter_error_prompt = 1879441414;
    public static final int cartoon_net_not_wifi = 1879441415;
    public static final int cartoon_refresh = 1879441416;
    public static final int cartoon_refresh_down = 1879441417;
    public static final int cartoon_refresh_selector = 1879441418;
    public static final int cartoon_shape_white_frame = 1879441419;
    public static final int chapter_free_onitem = 1879441420;
    public static final int check_switch_off_style2 = 1879441421;
    public static final int check_switch_on_style2 = 1879441422;
    public static final int dialog_rectange_background = 1879441423;
    public static final int fee_checkbox_check = 1879441424;
    public static final int ic_addbookshelf = 1879441425;
    public static final int ic_arrow = 1879441426;
    public static final int ic_check = 1879441427;
    public static final int ic_checked = 1879441428;
    public static final int ic_collected = 1879441429;
    public static final int ic_fee_pop_close = 1879441430;
    public static final int ic_loading = 1879441431;
    public static final int ic_more = 1879441432;
    public static final int ic_read_item_bright_hight = 1879441433;
    public static final int ic_read_item_bright_low = 1879441434;
    public static final int ic_read_item_directory = 1879441435;
    public static final int ic_read_menu_back = 1879441436;
    public static final int ic_read_progress = 1879441437;
    public static final int ic_read_progress_s = 1879441438;
    public static final int ic_read_setting = 1879441439;
    public static final int ic_read_setting_s = 1879441440;
    public static final int ic_read_thumb_shadow = 1879441441;
    public static final int ic_report = 1879441442;
    public static final int ic_reward_video = 1879441443;
    public static final int icon_go_back_to_left_arrow = 1879441444;
    public static final int icon_push_book_to_right = 1879441445;
    public static final int menu_day_icon_p = 1879441446;
    public static final int menu_night_icon_p = 1879441447;
    /**
     * The frame names sort as strings, so __icon10 (0x7006002A) gets a lower ID than __icon2
     * (0x70060034), and online_loading_frame itself comes before all of them.
     */
    public static final int online_loading_frame = 1879441448;
    /**
     * Code that steps through these frames by ID must not assume IDs rise with the icon number.
     * __icon9 (1879441472) has the highest ID of the set.
     */
    public static final int online_loading_frame__icon1 = 1879441449;
    public static final int online_loading_frame__icon10 = 1879441450;
    public static final int online_loading_frame__icon11 = 1879441451;
    public static final int online_loading_frame__icon12 = 1879441452;
    public static final int online_loading_frame__icon13 = 1879441453;
    public static final int online_loading_frame__icon14 = 1879441454;
    public static final int online_loading_frame__icon15 = 1879441455;
    public static final int online_loading_frame__icon16 = 1879441456;
    public static final int online_loading_frame__icon17 = 1879441457;
    public static final int online_loading_frame__icon18 = 1879441458;
    public static final int online_loading_frame__icon19 = 1879441459;
    public static final int online_loading_frame__icon2 = 1879441460;
    public static final int online_loading_frame__icon20 = 1879441461;
    public static final int online_loading_frame__icon21 = 1879441462;
    public static final int online_loading_frame__icon22 = 1879441463;
    public static final int online_loading_frame__icon23 = 1879441464;
    public static final int online_loading_frame__icon24 = 1879441465;
    public static final int online_loading_frame__icon3 = 1879441466;
    public static final int online_loading_frame__icon4 = 1879441467;
    public static final int online_loading_frame__icon5 = 1879441468;
    public static final int online_loading_frame__icon6 = 1879441469;
    public static final int online_loading_frame__icon7 = 1879441470;
    public static final int online_loading_frame__icon8 = 1879441471;
    public static final int online_loading_frame__icon9 = 1879441472;
    public static final int pic_fee_top_bg = 1879441473;
    public static final int progress_loading = 1879441474;
    public static final int read_seek_bar_drawable = 1879441475;
    public static final int read_seek_bar_progress_drawable = 1879441476;
    public static final int seek_bar_second_loading = 1879441477;
    public static final int shape_add_bookshelf = 1879441478;
    public static final int shape_bg_black_10_8 = 1879441479;
    public static final int shape_cartoon_sale_one_bg = 1879441480;
    public static final int shape_cartoon_sale_some_unselect = 1879441481;
    public static final int shape_gray_bg_8 = 1879441482;
    public static final int shape_pop_pay_num_circle = 1879441483;
    public static final int shape_pop_pay_red_line = 1879441484;
    public static final int shape_pop_pay_video_bg = 1879441485;
    public static final int shape_read_bg_item_circle = 1879441486;
    public static final int shape_read_bg_item_oval = 1879441487;
    public static final int shape_read_bg_item_rectangle = 1879441488;
    public static final int shape_yellow_bg_15 = 1879441489;
    public static final int theme_window_background = 1879441490;
    public static final int time_fee_bg = 1879441491;
}
