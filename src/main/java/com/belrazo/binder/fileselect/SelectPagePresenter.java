package com.belrazo.binder.fileselect;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;

/**
 * The mvp presenter for select pages
 */
public interface SelectPagePresenter extends Presenter<SelectPageView, Binder2> {

    /**
     * Open the folder
     * @param folder
     */
    void openFolder(Folder3 folder);

}
