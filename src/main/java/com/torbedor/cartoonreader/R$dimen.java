package com.torbedor.cartoonreader;

/**
 * Dimension type 0x05. IDs follow the names sorted as strings, not by size: dp_10 is entry 1, dp_2
 * is entry 0x0E, and window_menu_head_height ends the list at entry 0x34.
 */
public final class R$dimen {
    public static final int alert_center_padding_bottom = 1879375872;
    public static final int alert_center_padding_left = 1879375873;
    public static final int alert_center_padding_top = 1879375874;
    public static final int cartoon_chapter_textsize = 1879375875;
    /**
     * dp_1 is the ID 0x70050004, not a size of 1. Read the actual pixel size through
     * Resources.getDimension or getDimensionPixelSize.
     */
    public static final int dp_1 = 1879375876;
    public static final int dp_10 = 1879375877;
    public static final int dp_11 = 1879375878;
    public static final int dp_12 = 1879375879;
    public static final int dp_128 = 1879375880;
    public static final int dp_14 = 1879375881;
    public static final int dp_15 = 1879375882;
    public static final int dp_16 = 1879375883;
    public static final int dp_18 = 1879375884;
    public static final int dp_19 = 1879375885;
    public static final int dp_2 = 1879375886;
    public static final int dp_20 = 1879375887;
    public static final int dp_22 = 1879375888;
    public static final int dp_24 = 1879375889;
    public static final int dp_25 = 1879375890;
    public static final int dp_26 = 1879375891;
    public static final int dp_3 = 1879375892;
    public static final int dp_30 = 1879375893;
    public static final int dp_31 = 1879375894;
    public static final int dp_32 = 1879375895;
    public static final int dp_34 = 1879375896;
    public static final int dp_35 = 1879375897;
    public static final int dp_4 = 1879375898;
    public static final int dp_40 = 1879375899;
    public static final int dp_45 = 1879375900;
    public static final int dp_46 = 1879375901;
    public static final int dp_5 = 1879375902;
    public static final int dp_50 = 1879375903;
    public static final int dp_6 = 1879375904;
    public static final int dp_7 = 1879375905;
    public static final int dp_8 = 1879375906;
    public static final int dp_9 = 1879375907;
    public static final int general_titlebar_height = 1879375908;
    public static final int menu_setting_icon_size = 1879375909;
    public static final int menu_setting_item_height = 1879375910;
    public static final int menu_setting_lineitem_height_53 = 1879375911;
    public static final int menu_setting_lineitem_height_75 = 1879375912;
    public static final int menu_setting_text_12 = 1879375913;
    public static final int paddingButtom = 1879375914;
    /**
     * This dimension entry is separate from the attribute progress_stoke_width in R$attr. The type
     * bytes differ (0x05 here, 0x03 there), so the two IDs are not interchangeable.
     */
    public static final int progress_stroke_width = 1879375915;
    public static final int progress_width = 1879375916;
    public static final int shape_selected_stroke_width = 1879375917;
    public static final int sp_10 = 1879375918;
    public static final int sp_12 = 1879375919;
    public static final int sp_13 = 1879375920;
    public static final int sp_14 = 1879375921;
    public static final int sp_16 = 1879375922;
    public static final int sp_18 = 1879375923;
    public static final int window_menu_head_height = 1879375924;
}
