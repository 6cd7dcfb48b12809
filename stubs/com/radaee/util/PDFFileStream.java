// Stand-in for the Radaee PDF library's PDFFileStream: a file to read a document from.
package com.radaee.util;

import java.io.File;

public class PDFFileStream {
    private File file;

    public boolean open(String path) {
        File candidate = path == null ? null : new File(path);
        if (candidate == null || !candidate.isFile() || !candidate.canRead()) {
            return false;
        }
        file = candidate;
        return true;
    }

    public void close() {
        file = null;
    }
}
