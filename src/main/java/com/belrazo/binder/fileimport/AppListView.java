/*
 * View side of the entry list: receives the items to display.
 */
package com.belrazo.binder.fileimport;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.ui.vo.TypedItem;

import java.util.List;

public interface AppListView extends BaseView {
    void setListItems(List<TypedItem> items);
}
