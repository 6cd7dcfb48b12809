package com.belrazo.binder.annotation.view;

import android.content.Context;

import com.belrazo.binder.c.q.media.MediaPageView;
import com.belrazo.binder.c.q.signature.ImagePageContainer;
import com.belrazo.binder.webdoc.WebPageView;
import com.belrazo.meetsdk.screenshare.DsPageView;

/**
 * Default implementation of the view factory that provides the views according to the view type.
 */
public class DefaultViewFactory extends AnnotationViewFactory {

    /**
     * Types 0, 10, 50 and 90 share the image container; type 1, a file without pages, has the
     * unknown-file preview; any type not listed returns null.
     */
    @Override
    public AnnotationView2 createView(Context context, int type) {
        AnnotationView2 view = null;
        switch (type) {
            case 0:
            case 10:
                view = new ImagePageContainer(context);
                break;
            case 20:
            case 60:
                view = new WebPageView(context);
                break;
            case 80:
                view = new DsPageView(context);
                break;
            case 50:
            case 90:
                view = new ImagePageContainer(context);
                break;
            case 30:
            case 40:
            case 70:
                view = new MediaPageView(context);
                break;
            case 1:
                view = new UnknownFilePreview(context);
                break;
        }
        return view;
    }
}
