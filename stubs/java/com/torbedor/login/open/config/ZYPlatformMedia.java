// Stands in for the host sign-in SDK's platform type; the local account is the only platform here.
package com.torbedor.login.open.config;

public enum ZYPlatformMedia {
    LOCAL
}
