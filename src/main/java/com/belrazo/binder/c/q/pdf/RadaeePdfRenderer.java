/*
 * PageRenderer built on the Radaee PDF library. openDocument first calls close, then opens the
 * file as a stream and opens the document over that stream. renderPage fits a page into the
 * requested size on a white bitmap. close releases the document, the stream and the last bitmap
 * returned, so a bitmap handed out earlier is recycled by a later open or close.
 */
package com.belrazo.binder.c.q.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.util.PDFFileStream;

public class RadaeePdfRenderer implements PageRenderer {
    private static final String TAG = "g";
    private Document document;
    private PDFFileStream fileStream;
    private Bitmap bitmap;
    @Override
    public Bitmap renderPage(int pageIndex, int width, int height) {
        if (document == null) {
            return null;
        }
        Log.d(TAG, "getBitmap()");
        Page page = document.GetPage(pageIndex);
        float pageWidth = document.GetPageWidth(0);
        float pageHeight = document.GetPageHeight(0);
        float scaleWidth = width / pageWidth;
        float scaleHeight = height / pageHeight;
        // The scale comes from the size of page 0 and keeps the aspect ratio. Example: 612x792
        // into 1080x1920 gives min(1.76, 2.42) = 1.76 and a 1080x1397 bitmap.
        float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

        int bmpw = (int) (pageWidth * scale);
        int bmph = (int) (pageHeight * scale);

        // The negated vertical scale, offset by the scaled page height, flips the y axis so that
        // PDF's bottom-up coordinates fill the bitmap from the top.
        Matrix m = new Matrix(scale, -scale, 0, pageHeight * scale);

        bitmap = Bitmap.createBitmap(bmpw, bmph, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);

        page.RenderToBmp(bitmap, m);
        page.Close();
        m.Destroy();

        return bitmap;
    }

    @Override
    public void close() {
        Log.d(TAG, "close()");
        if (document != null) {
            document.Close();
            document = null;
        }
        if (fileStream != null) {
            fileStream.close();
            fileStream = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

    }

    @Override
    public int openDocument(String filePath) {
        Log.d(TAG, "open(), path={}", filePath);
        close();

        document = new Document();
        fileStream = new PDFFileStream();

        // If the stream fails to open, document is cleared and -1 is returned.
        if (!fileStream.open(filePath)) {
            document = null;
            return -1;
        }

        // A nonzero code from OpenStream is returned unchanged after the document is closed.
        int err = document.OpenStream(fileStream, null);
        if (err != 0) {
            document.Close();
            document = null;
            return err;
        }
        return 0;
    }
}
