// Stands in for the host's native core: no server-synchronised clock, so 0 (callers then use the device clock).
package com.torbedor.iReader.JNI;

public class core {
    public static long getTimeStamp() {
        return 0;
    }
}
