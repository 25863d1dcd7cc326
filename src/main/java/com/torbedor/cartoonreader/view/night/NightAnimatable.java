/*
 * Lets a view fade toward or away from night-mode shading.
 */
package com.torbedor.cartoonreader.view.night;

public interface NightAnimatable {
    void startNightAnim(boolean targetNight);
}
