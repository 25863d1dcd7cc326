/*
 * Called when data is ready.
 */
package com.torbedor.cartoonreader.pushbook;

public interface SuccessCallback {

  public void onSuccess();
}
