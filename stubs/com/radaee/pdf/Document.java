// Stand-in for the Radaee PDF library's Document: the library is not licensed here, so opening always
// fails (-10 for a missing file, -4 otherwise) and an unopened document has no pages.
package com.radaee.pdf;

import com.radaee.util.PDFFileStream;

import java.io.File;

public class Document {
    static final int NOT_LICENSED = -4;

    public int Open(String path, String password) {
        if (path == null || !new File(path).exists()) {
            return -10;
        }
        return NOT_LICENSED;
    }

    public int OpenStream(PDFFileStream stream, String password) {
        return NOT_LICENSED;
    }

    public Page GetPage(int pageIndex) {
        return null;
    }

    public float GetPageWidth(int pageIndex) {
        return 0;
    }

    public float GetPageHeight(int pageIndex) {
        return 0;
    }

    public void Close() {
    }
}
