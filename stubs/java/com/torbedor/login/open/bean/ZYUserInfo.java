// Stands in for the host sign-in SDK's user record.
package com.torbedor.login.open.bean;

public class ZYUserInfo {
    public final String userName;

    public ZYUserInfo(String userName) {
        this.userName = userName;
    }
}
