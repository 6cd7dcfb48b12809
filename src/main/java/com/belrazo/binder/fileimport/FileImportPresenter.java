package com.belrazo.binder.fileimport;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.vo.TypedItem;

import java.util.List;

/**
 * Presenter for the file-import strip; the attach argument is the REQUEST_FROM value.
 */
public interface FileImportPresenter extends Presenter<FileImportView, String> {

    /**
     * Get all supported entry(s) of the list
     *
     * @return the supported entry list
     */
    List<TypedItem> getEntries();
}
