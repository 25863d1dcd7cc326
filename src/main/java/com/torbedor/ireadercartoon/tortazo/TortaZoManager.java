package com.torbedor.ireadercartoon.tortazo;

/**
 * Campaign ("投放") entry state: whether the reader was opened from a campaign, and the install
 * channel, which the host names in the system property cartoonreader.channel.
 */
public class TortaZoManager {
    private static final TortaZoManager INSTANCE = new TortaZoManager();
    private volatile boolean hasOpen;

    public static TortaZoManager getInstance() {
        return INSTANCE;
    }

    public void setHasOpen() {
        hasOpen = true;
    }

    public boolean isTortaZo() {
        return hasOpen;
    }

    public String getChannelId() {
        return System.getProperty("cartoonreader.channel", "");
    }
}
