/*
 * Declares createView, which maps an integer view type to a page view.
 */
package com.belrazo.binder.annotation.view;

import android.content.Context;

/**
 * Annotation view factory.
 */
public abstract class AnnotationViewFactory {

    public abstract AnnotationView2 createView(Context context, int type);
}
