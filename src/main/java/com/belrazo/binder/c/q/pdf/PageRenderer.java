/*
 * Opens a document by path, renders pages to bitmaps, and closes it.
 */
package com.belrazo.binder.c.q.pdf;

import android.graphics.Bitmap;

public interface PageRenderer {
    public int openDocument(String filePath);

    public Bitmap renderPage(int pageIndex, int width, int height);

    public void close();
}
