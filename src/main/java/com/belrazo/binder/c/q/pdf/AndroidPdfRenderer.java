/*
 * PageRenderer built on the platform PdfRenderer. openDocument opens the file into a renderer, and
 * renderPage draws one page into a new white bitmap fitted inside the requested size. close
 * releases the renderer and recycles the last bitmap that renderPage returned.
 */
package com.belrazo.binder.c.q.pdf;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.belrazo.util.Log;

import java.io.File;

public class AndroidPdfRenderer implements PageRenderer {
    private static final String TAG = "a";

    private PdfRenderer renderer;
    private PdfRenderer.Page page;

    private Bitmap bitmap;

    @TargetApi(21)
    @Override
    public Bitmap renderPage(int pageIndex, int width, int height) {
        // Returns null until openDocument has succeeded, and again after close.
        if (renderer == null) {
            Log.w(TAG, "getBitmap: mPdfRenderer is null!");
            return null;
        }
        Log.d(TAG, "android sdk getBitmap");
        page = renderer.openPage(pageIndex);
        float pwidth = page.getWidth();
        float pheight = page.getHeight();
        float scalew = width / pwidth;
        float scaleh = height / pheight;
        // The smaller of the two scales keeps the page's aspect ratio inside the box. Example: a
        // 612x792 page rendered into 1080x1920 gives scales 1.76 and 2.42, so the scale is 1.76
        // and the bitmap is 1080x1397.
        float scale = scalew < scaleh ? scalew : scaleh;

        int bmpw = (int) (pwidth * scale);
        int bmph = (int) (pheight * scale);

        bitmap = Bitmap.createBitmap(bmpw, bmph, Bitmap.Config.ARGB_8888);
        // PdfRenderer draws only the page content, so the white fill supplies an opaque page
        // background.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        page.close();
        return bitmap;
    }

    @TargetApi(21)
    @Override
    public void close() {
        Log.d(TAG, "android sdk close()");
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @TargetApi(21)
    @Override
    public int openDocument(String filePath) {
        Log.i(TAG, "android sdk open(), path={}", filePath);
        // Any failure while opening is printed and reported as -1; 0 means success.
        try {
            File file = new File(filePath);
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            renderer = new PdfRenderer(fd);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
