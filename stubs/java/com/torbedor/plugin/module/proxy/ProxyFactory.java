// Stands in for the host plug-in framework's proxy factory.
package com.torbedor.plugin.module.proxy;

public class ProxyFactory {

    /** Returns a new instance of the proxy class, or null when it cannot be built. */
    public static <T> T createProxy(Class<T> proxyClass) {
        try {
            return proxyClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
