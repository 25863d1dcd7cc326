package com.torbedor.cartoonreader;

/**
 * Menu type 0x09: menu_cartoon_chap is 0x70090000, the only entry.
 */
public final class R$menu {
    public static final int menu_cartoon_chap = 1879638016;
}
