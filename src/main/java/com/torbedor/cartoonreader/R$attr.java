package com.torbedor.cartoonreader;

/**
 * Attribute type 0x03, entries 0 through 12 in name order. R$styleable.MaterialProgressBar lists
 * these same IDs in this same order.
 */
public final class R$attr {
    public static final int arrow_height = 1879244800;
    public static final int arrow_width = 1879244801;
    public static final int background_color = 1879244802;
    public static final int enable_circle_background = 1879244803;
    public static final int inner_radius = 1879244804;
    public static final int progress = 1879244805;
    public static final int progress_color = 1879244806;
    public static final int progress_max = 1879244807;
    public static final int progress_stoke_width = 1879244808;
    public static final int progress_text_color = 1879244809;
    public static final int progress_text_size = 1879244810;
    public static final int progress_text_visibility = 1879244811;
    public static final int show_arrow = 1879244812;
}
