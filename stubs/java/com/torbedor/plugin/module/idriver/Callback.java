// Stands in for the host plug-in framework's reply callback.
package com.torbedor.plugin.module.idriver;

import android.os.Bundle;

public interface Callback {
    void onReply(Bundle extras, Object... objects);
}
