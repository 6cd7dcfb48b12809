/*
 * Presenter fed a PDF page display, with start, stop and displayPage hooks.
 */
package com.belrazo.binder.c.q.pdf;

import com.belrazo.binder.annotation.view.PageDataSink;

public interface PdfPagePresenter extends PageDataSink<PdfPageDisplay> {
    void start();

    void stop();

    void displayPage();
}
