/*
 * Operations the select-files fragment calls on its presenter, which is bound to a Binder2 model
 * and a SelectFilesView: open a folder, confirm the selection, create a folder.
 */
package com.belrazo.binder.selectfiles;

import android.os.Bundle;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;

public interface SelectFilesPresenter extends Presenter<SelectFilesView, Binder2> {
    void selectFolder(Folder3 folder);

    void confirmSelection(UserBinder userBinder, Bundle bundle);

    void createFolder(String folderName);
}
