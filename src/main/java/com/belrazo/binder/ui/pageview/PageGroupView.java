/*
 * Declares the view that receives the list of pages to display.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Page2;

import java.util.List;

public interface PageGroupView extends BaseView {
    void setListItems(List<Page2> list);
}
