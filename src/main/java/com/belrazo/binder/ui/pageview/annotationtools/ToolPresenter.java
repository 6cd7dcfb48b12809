/*
 * Presenter for the tool list that, besides the base presenter calls, passes the chosen tools on
 * to be saved.
 */
package com.belrazo.binder.ui.pageview.annotationtools;

import android.content.Context;

import com.belrazo.binder.base.Presenter;

import java.util.List;

public interface ToolPresenter extends Presenter<ToolView, Context> {

    /**
     * Save all selections.
     */
    public void saveSelection(List<AnnotationToolItem> items);
}
