/*
 * Progress-reporting view that loads a PDF file at a given rotation.
 */
package com.belrazo.binder.c.q.pdf;

import com.belrazo.binder.annotation.view.ProgressCallback;

public interface PdfPageDisplay extends ProgressCallback {
    void loadPage(String filePath, int rotation);
}
