// Stand-in for the Radaee PDF library's reader view: a plain view that holds the document it is given.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PDFLayoutView extends View {
    public interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);

        void OnPDFPageChanged(int pageno);

        void OnPDFBlankTapped();

        void OnPDFLongPressed(PDFLayout layout, float x, float y);

        boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y);

        void OnPDFAnnotTapped(VPage page, Page.Annotation annotation);

        void onPDFPageRendered(int pageno);

        void onPDFPageDisplayed(Canvas canvas, VPage page);

        void onPDFCacheRendered(int pageno);

        void OnPDFSelectEnd(String text);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        void OnPDFOpenURI(String uri);

        void OnPDFOpenSound(int[] param, String path);

        void OnPDFOpenMovie(String path);

        void OnPDFOpen3D(String path);

        void OnPDFOpenJS(String js);

        void OnPDFOpenAttachment(String path);

        void onPDFSearchFinished(boolean found);
    }

    private Document document;
    private PDFLayoutListener listener;
    private boolean readOnly;

    public PDFLayoutView(Context context) {
        super(context);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void PDFOpen(Document document, PDFLayoutListener listener) {
        this.document = document;
        this.listener = listener;
    }

    public void PDFClose() {
        document = null;
        listener = null;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
