// Stands in for the host's platform helper: the chapter shop page of the content server replacement.
package com.torbedor.utils;

import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.network.URL;

import java.util.Collections;

public class ZYPlatformUtil {

    public static String getShopUrl() {
        return ZYUrlParamUtil.appendUrlQuery(URL.URL_BASE_PHP + "/cartoon/shop", Collections.singletonMap("usr", ZYLoginUtil.getUserName()));
    }
}
