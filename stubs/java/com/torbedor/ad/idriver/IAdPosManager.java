// Stands in for the host ad plug-in's ad-position interface.
package com.torbedor.ad.idriver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbedor.plugin.module.idriver.Callback;

public interface IAdPosManager {
    View getAdView(Activity activity, Bundle bundle);

    void loadAd(Activity activity, Bundle bundle);

    void onAdShow(Activity activity, Bundle bundle);

    void onDestroy();

    void transact(Bundle bundle, Callback callback);
}
