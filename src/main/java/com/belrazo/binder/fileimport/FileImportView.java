package com.belrazo.binder.fileimport;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.ui.vo.TypedItem;

import java.util.List;

/**
 * View side of the file-import presenter.
 */
public interface FileImportView extends BaseView {

    /**
     * Show all items of the list.
     *
     * @param items the items to show
     */
    void setListItems(List<TypedItem> items);
}
