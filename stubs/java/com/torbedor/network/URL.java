// Stands in for the host's server address table: points at the content server replacement on this machine.
package com.torbedor.network;

public class URL {
    /** Port from the setting cartoonreader.server.port (default 8765), the same one the server replacement uses. */
    public static final String URL_BASE_PHP = "http://127.0.0.1:" + Integer.getInteger("cartoonreader.server.port", 8765);
    public static final String URL_COVER_DOWNLOAD = URL_BASE_PHP + "/zyapi/bookshelf/getCoverPic?bookId=";

    /** Appends the common client parameters. */
    public static String appendURLParam(String url) {
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "client_ver=1.0&platform=android";
    }
}
