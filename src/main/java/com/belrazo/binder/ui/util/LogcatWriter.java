/*
 * Dumps the device log at debug level and above, with timestamps, into a file, replacing any
 * earlier content. The -d switch makes logcat print its buffer and exit, so the copy loop ends at
 * end of stream. Both streams are closed quietly even on failure, while an IOException still
 * reaches the caller.
 */
package com.belrazo.binder.ui.util;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogcatWriter {

    public static void writeLogcatToFile(File destFile) throws IOException {
        copyLogcat(new FileOutputStream(destFile, false));
    }

    private static void copyLogcat(OutputStream os) throws IOException {
        InputStream is = null;
        byte[] bytes = new byte[2048];
        int read = 0;
        try {
            Process process = Runtime.getRuntime().exec("logcat -d -v time *:D");
            is = process.getInputStream();
            // logcat tool will dump logs and exit automatically
            // read until everything is dumped
            while ((read = is.read(bytes)) != -1) {
                os.write(bytes, 0, read);
            }
            os.flush();
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }
}
