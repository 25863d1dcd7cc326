package com.torbedor.cartoonreader;

/**
 * Style type 0x0B, entries 0x00 to 0x05 in name order. Uppercase names sort first, so
 * AnimDownToTop is 0x700B0000 and toolbarText is 0x700B0005.
 */
public final class R$style {
    public static final int AnimDownToTop = 1879769088;
    public static final int Animation_ZYDialog_Center = 1879769089;
    public static final int Overwrite_ThemeOverlay_AppCompat_Dialog_Alert = 1879769090;
    public static final int cartoonChapterTxt = 1879769091;
    public static final int fee_bottom_Dialog = 1879769092;
    public static final int toolbarText = 1879769093;
}
