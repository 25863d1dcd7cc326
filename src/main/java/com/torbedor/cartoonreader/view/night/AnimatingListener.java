/*
 * Callback reporting whether an animation is currently running.
 */
package com.torbedor.cartoonreader.view.night;

public interface AnimatingListener {
    void onAnimating(boolean isAnimating);
}
