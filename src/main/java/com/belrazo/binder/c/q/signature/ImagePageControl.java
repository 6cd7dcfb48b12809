/*
 * Presenter contract for an image signing page: a PageDataSink for a SignatureView and an
 * AnnotationService, with context, media preparation, playback, start, stop and page display.
 */
package com.belrazo.binder.c.q.signature;

import android.content.Context;

import com.belrazo.binder.annotation.view.PageDataSink;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationService;

public interface ImagePageControl extends PageDataSink<SignatureView>, AnnotationService {

    void setContext(Context context);

    void prepareMedia();

    void playMedia();

    void start();

    void stop();

    void displayPage();

}
