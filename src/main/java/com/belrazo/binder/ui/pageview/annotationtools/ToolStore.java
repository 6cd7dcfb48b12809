package com.belrazo.binder.ui.pageview.annotationtools;

import android.content.Context;

import java.util.List;

/**
 * Persistence for the annotation tool selection; initialize must be called before saving, since
 * saving uses the stored context.
 */
public interface ToolStore {

    public void initialize(Context context);

    public void cleanup();

    /**
     * Save the tools selections to share preference.
     */
    public void saveTools(List<AnnotationToolItem> items);

    /**
     * Returns the default tools.
     */
    public List<AnnotationToolItem> loadTools();
}
