/*
 * Declares the view side that receives the list of active annotation tools from its presenter.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.ui.pageview.annotationtools.AnnotationToolItem;

import java.util.List;

public interface AnnotationToolsView extends BaseView {

    void setActiveTools(List<AnnotationToolItem> tools);
}
