package com.torbedor.ireadercartoon.tortazo;

/**
 * Campaign ("投放") entry state: whether the reader was opened from a campaign, and the install
 * channel, which the host names in the system property cartoonreader.channel.
 */
public class TortaZoManager {
    private static TortaZoManager instance;
    private volatile boolean hasOpen;

    public static synchronized TortaZoManager getInstance() {
        if (instance == null) {
            instance = new TortaZoManager();
        }
        return instance;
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
