package com.torbedor.cartoonreader;

/**
 * Indexes into MaterialProgressBar below. Each equals its attribute's position in that array; for
 * example, index 0x0a holds 1879244810, the R$attr.progress_text_size ID.
 */
public final class R$styleable {
    public static final int MaterialProgressBar_arrow_height = 0x00000000;
    public static final int MaterialProgressBar_arrow_width = 0x00000001;
    public static final int MaterialProgressBar_background_color = 0x00000002;
    public static final int MaterialProgressBar_enable_circle_background = 0x00000003;
    public static final int MaterialProgressBar_inner_radius = 0x00000004;
    public static final int MaterialProgressBar_progress = 0x00000005;
    public static final int MaterialProgressBar_progress_color = 0x00000006;
    public static final int MaterialProgressBar_progress_max = 0x00000007;
    public static final int MaterialProgressBar_progress_stoke_width = 0x00000008;
    public static final int MaterialProgressBar_progress_text_color = 0x00000009;
    public static final int MaterialProgressBar_progress_text_size = 0x0000000a;
    public static final int MaterialProgressBar_progress_text_visibility = 0x0000000b;
    public static final int MaterialProgressBar_show_arrow = 0x0000000c;
    /**
     * Pass this array to obtainStyledAttributes and read the TypedArray with the index constants
     * above. Reordering or inserting an entry without renumbering those indexes makes each read
     * return a different attribute.
     */
    public static final int[] MaterialProgressBar = {1879244800, 1879244801, 1879244802, 1879244803, 1879244804, 1879244805, 1879244806, 1879244807, 1879244808, 1879244809, 1879244810, 1879244811, 1879244812};
}
