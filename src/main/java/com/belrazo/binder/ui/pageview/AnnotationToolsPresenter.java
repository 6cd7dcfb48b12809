/*
 * Declares a presenter that is bound to an AnnotationToolsView and an Android Context, and that
 * exposes the current list of annotation tools.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.pageview.annotationtools.AnnotationToolItem;

import java.util.List;

public interface AnnotationToolsPresenter extends Presenter<AnnotationToolsView, Context> {

    List<AnnotationToolItem> getAnnotationTools();

}
