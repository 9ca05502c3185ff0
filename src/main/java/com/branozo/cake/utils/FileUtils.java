/*
 * Static java.io helpers that delete a regular file, or copy one file's bytes to another path in 8
 * KB chunks and report the outcome as an int code.
 */
package com.branozo.cake.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Directories and missing paths give false without a delete being attempted.
        return file.isFile() && file.delete();
    }

    /**
     * 1 when the whole file was copied, 0 when the source is missing, -1 on an I/O error.
     */
    public static int copyFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (!from.isFile()) {
            return 0;
        }
        // The target is created or truncated, and both streams are closed even when a read or
        // write fails.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(toPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return 1;
        } catch (IOException e) {
            return -1;
        }
    }
}
