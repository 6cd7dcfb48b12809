/*
 * Writes the given files into one zip archive at dest, each as a flat entry named after its file
 * name, with Zip64 used only when sizes need it. A null or empty array returns without touching
 * dest, and null elements are skipped.
 */
package com.belrazo.binder.ui.util;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileArchiver {

    public static void zipFiles(File[] files, File dest) {
        if (files == null || files.length <= 0) {
            return;
        }

        ZipArchiveOutputStream out = null;
        try {
            out = new ZipArchiveOutputStream(dest);
            out.setUseZip64(Zip64Mode.AsNeeded);
            // One 5 KB buffer is reused for every file's copy.
            byte[] buf = new byte[5120];
            for (int i = 0, count = files.length; i < count; i++) {
                File file = files[i];

                if (file == null)
                    continue;

                // Entries carry only the bare name, so two files with the same name in different
                // folders both end up under that one name.
                out.putArchiveEntry(new ZipArchiveEntry(file, file.getName()));

                BufferedInputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(file));
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.closeArchiveEntry();
                } catch (Exception e) {
                    // A read or write failure becomes a RuntimeException that the outer catch
                    // prints, so the caller never sees an error and dest may hold a partial
                    // archive.
                    throw new RuntimeException(e);
                } finally {
                    try {
                        if (in != null)
                            in.close();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            out.finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
