/*
 * View side of the tool list, which receives the loaded tools to show.
 */
package com.belrazo.binder.ui.pageview.annotationtools;

import com.belrazo.binder.base.BaseView;

import java.util.List;

public interface ToolView extends BaseView {

    public void setListItems(List<AnnotationToolItem> items);
}
