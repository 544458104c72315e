/*
 * Copies a file through a fixed buffer and closes both streams whatever happens, reporting
 * failures only to the log.
 */
package com.torlelio.doctormobile.util;

import com.torlelio.doctormobile.YiHuLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies src over dest, creating dest's folder. A failure is logged and leaves no exception to
     * the caller.
     */
    public static void copyFile(File src, File dest) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            // read is -1 at end of stream; fewer than 8192 bytes may arrive, so only the bytes
            // read are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // On failure dest may already hold part of the data.
            YiHuLog.log("FileUtils", "copy " + src + " -> " + dest + " failed: " + e.getMessage());
        } finally {
            // Both streams are null-checked because opening either can fail before it is assigned.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
