/*
 * Maps view types to page views as DefaultViewFactory does, except for types 50 and 90. For type
 * 50 the choice is made at call time: the native PDF flag gives PdfPageView with false, otherwise
 * API 23 or higher gives PdfPageView with true, and otherwise the image container is used. Type 90
 * is not listed, so it yields null here. The class is abstract, so only a subclass can be
 * installed through ViewFactoryProvider.
 */
package com.belrazo.binder.annotation.view;

import android.content.Context;
import android.os.Build;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.c.q.media.MediaPageView;
import com.belrazo.binder.c.q.pdf.PdfPageView;
import com.belrazo.binder.c.q.signature.ImagePageContainer;
import com.belrazo.binder.webdoc.WebPageView;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.screenshare.DsPageView;

/**
 * Modern implementation of the AnnotationViewFactory that provides the views according to the view type.
 */
public abstract class ModernViewFactory extends AnnotationViewFactory {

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
            case 50:
                // The flag is read on every call, so changing it affects views created afterwards.
                boolean useNativePdf = FlagManager.getInstance().isEnabled(R.bool.enable_native_pdf);
                if (useNativePdf) {
                    view = new PdfPageView(context, false);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view = new PdfPageView(context, true);
                } else {
                    view = new ImagePageContainer(context);
                }
                break;
            case 80:
                view = new DsPageView(context);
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
