/*
 * Abstract page view that inflates the location page layout and, each time it is attached to a
 * window, tells its page control, when one is set, that the page content changed. Subclasses
 * implement initView, which returns a Bitmap.
 */
package com.belrazo.binder.c.q.location;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrazo.binder.annotation.view.AnnotationView2;
import com.belrazo.core.R;

public abstract class LocationPageView extends AnnotationView2 {

    public LocationPageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_location_page;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pageControl != null) {
            pageControl.onPageContentChanged();
        }
    }


    public abstract Bitmap initView();

}
