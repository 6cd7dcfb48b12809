/*
 * Connects a tool view to a preferences-backed store. bindModel creates and initializes the store,
 * attachView loads the tools and gives them to the view at once, and saveSelection forwards items
 * to the store. bindModel must be called before attachView, which uses the store without a null
 * check.
 */
package com.belrazo.binder.ui.pageview.annotationtools;

import android.content.Context;

import java.util.List;

public class ToolPresenterImpl implements ToolPresenter {

    private ToolView view;
    private ToolStore store;

    @Override
    public void bindModel(Context context) {
        store = new SharedPrefsToolStore();
        store.initialize(context);
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void saveSelection(List<AnnotationToolItem> items) {
        if (this.store != null) {
            store.saveTools(items);
        }
    }

    @Override
    public void attachView(ToolView v) {
        this.view = v;
        List<AnnotationToolItem> items = store.loadTools();
        this.view.setListItems(items);
    }

}
