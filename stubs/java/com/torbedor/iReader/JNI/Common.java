// Stands in for the host's native data cipher: no cipher, the data stays as it is.
package com.torbedor.iReader.JNI;

public class Common {
    public static void DataEncode(byte[] data, int len, String key) {
    }

    public static void DataDecode(byte[] data, int len, String key) {
    }
}
