// Stands in for the host's native chapter package reader: plain Java, no cipher. A package is a zip holding
// "header.json" (the chapter header JSON) and one entry "<index>.<ext>" per page image, index as in pageList.
package com.torbedor.iReader.JNI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JNICartCore {
    private static final String HEADER = "header.json";
    private static final AtomicLong NEXT = new AtomicLong();
    private static final Map<Long, Cart> CARTS = new ConcurrentHashMap<>();

    private static class Cart {
        ZipFile zip;
        String token;
        final Map<Integer, ZipEntry> pages = new HashMap<>();
    }

    public long Init() {
        long handle = NEXT.incrementAndGet();
        CARTS.put(handle, new Cart());
        return handle;
    }

    public void Close(long handle) {
        Cart cart = CARTS.remove(handle);
        if (cart != null) {
            close(cart);
        }
    }

    /** Opens the package at path: 0 ok, 408 unreadable. */
    public int Open(long handle, String path) {
        Cart cart = CARTS.get(handle);
        if (cart == null) {
            return 408;
        }
        close(cart);
        try {
            cart.zip = new ZipFile(path);
            for (Enumeration<? extends ZipEntry> en = cart.zip.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                int dot = e.getName().indexOf('.');
                if (!HEADER.equals(e.getName()) && dot > 0) {
                    cart.pages.put(Integer.parseInt(e.getName().substring(0, dot)), e);
                }
            }
            return cart.zip.getEntry(HEADER) == null ? 408 : 0;
        } catch (IOException | RuntimeException e) {
            close(cart);
            return 408;
        }
    }

    public void SetToken(long handle, String token) {
        Cart cart = CARTS.get(handle);
        if (cart != null) {
            cart.token = token;
        }
    }

    public String GetHeader(long handle) {
        Cart cart = CARTS.get(handle);
        try {
            return cart == null || cart.zip == null ? null : new String(read(cart.zip, cart.zip.getEntry(HEADER)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the image of page index into buf; returns its length, or 0 if missing or longer than len. */
    public int GetImageData(long handle, int index, byte[] buf, int len) {
        Cart cart = CARTS.get(handle);
        ZipEntry e = cart == null || cart.zip == null ? null : cart.pages.get(index);
        if (e == null || e.getSize() > Math.min(len, buf.length)) {
            return 0;
        }
        try {
            byte[] data = read(cart.zip, e);
            System.arraycopy(data, 0, buf, 0, data.length);
            return data.length;
        } catch (IOException ex) {
            return 0;
        }
    }

    /** Online pages carry no cipher: the bytes stay as they are. */
    public int DecodeData(long handle, int offset, int blockSize, byte[] buf, int len) {
        return 0;
    }

    /** The downloaded head file is the plain header JSON. */
    public static String DecodeHeader(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String GetEpubHeader(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry e = zip.getEntry(HEADER);
            return e == null ? null : new String(read(zip, e), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) {
            return in.readAllBytes();
        }
    }

    private static void close(Cart cart) {
        cart.pages.clear();
        try {
            if (cart.zip != null) {
                cart.zip.close();
            }
        } catch (IOException ignored) {
        }
        cart.zip = null;
    }
}
