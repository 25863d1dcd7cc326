/*
 * Static wrappers over java.io.File for existence checks, folder creation, size, deletion, rename,
 * quiet closing and whole-file writes. Most return the File call's own boolean instead of
 * throwing. isExist and isDirExist answer false for a null path, and the safe delete helpers skip
 * null or missing files. writeFile throws any IOException raised while opening or writing.
 */
package com.torbedor.cartoonreader.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the reader.
 */
public class FileUtil {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isDirExist(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        return new File(path).mkdirs();
    }

    public static long getSize(String path) {
        return new File(path).length();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /**
     * An existing target is replaced.
     */
    public static boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static void deleteFileSafe(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static void deleteDirectorySafe(File dir) {
        // listFiles returns null for a plain file, so a file falls straight through to
        // deleteFileSafe. A folder is emptied depth first before it is deleted, because
        // File.delete does not remove a folder that still has contents.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectorySafe(file);
            }
        }
        deleteFileSafe(dir);
    }

    /**
     * Creates the parent folder and overwrites the file.
     */
    public static void writeFile(byte[] data, String path) throws IOException {
        File file = new File(path);
        // The mkdirs result is ignored, so a parent folder that already exists does not matter;
        // the path is expected to name a file inside a folder.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // Runs in finally so the stream is released even when write throws, and close swallows
            // any failure of its own.
            close(out);
        }
    }
}
