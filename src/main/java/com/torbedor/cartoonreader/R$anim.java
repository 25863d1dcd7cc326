package com.torbedor.cartoonreader;

/**
 * Animation IDs: top byte is the package (0x70), next byte the type (0x01), low 16 bits the entry.
 * anim_bottom_to_top is 0x70010000. These numbers must match the package's resource table, or a
 * lookup finds a different resource or none.
 */
public final class R$anim {
    public static final int anim_bottom_to_top = 1879113728;
    public static final int anim_enter_center = 1879113729;
    public static final int anim_exit_center = 1879113730;
    public static final int anim_top_to_bottom = 1879113731;
    public static final int interpolator_decelerate = 1879113732;
    public static final int slide_in_bottom_500 = 1879113733;
    public static final int slide_in_top = 1879113734;
    public static final int slide_out_top = 1879113735;
}
