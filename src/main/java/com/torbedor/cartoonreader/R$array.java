package com.torbedor.cartoonreader;

/**
 * Array type 0x02: cartoon_net_alert is 1879179264, that is 0x70020000, entry zero and the only
 * one.
 */
public final class R$array {
    public static final int cartoon_net_alert = 1879179264;
}
