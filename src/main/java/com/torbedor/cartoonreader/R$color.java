package com.torbedor.cartoonreader;

/**
 * Color type 0x04. Entries are numbered by sorted name, so black is 0x70040000 and white, the last
 * name, is entry 0x15 (1879310357).
 */
public final class R$color {
    public static final int black = 1879310336;
    public static final int cartoon_bookmark_item_selector_bg = 1879310337;
    public static final int cartoon_page_bg = 1879310338;
    /**
     * The hex text in these names is only part of the name. The int value is a resource ID, not an
     * ARGB color, so resolve it through Resources before drawing.
     */
    public static final int color_0D222222 = 1879310339;
    public static final int color_222222 = 1879310340;
    public static final int color_373123 = 1879310341;
    public static final int color_59222222 = 1879310342;
    public static final int color_99_000000 = 1879310343;
    public static final int color_A6222222 = 1879310344;
    public static final int color_A6FCFCFC = 1879310345;
    public static final int color_FE8312 = 1879310346;
    public static final int color_FF222222 = 1879310347;
    public static final int color_FFEB36 = 1879310348;
    public static final int color_common_divider_line = 1879310349;
    public static final int color_dark_text_tertiary = 1879310350;
    public static final int fcfcfc = 1879310351;
    public static final int read_menu_bg = 1879310352;
    public static final int theme_bg_color = 1879310353;
    public static final int theme_color = 1879310354;
    public static final int theme_color_font = 1879310355;
    public static final int transparent = 1879310356;
    public static final int white = 1879310357;
}
