/*
 * Presenter contract for the file picker: openFolder asks for a folder's contents, and
 * finishWithSelection receives the chosen items along with the screen's arguments.
 */
package com.belrazo.binder.fileselect;

import android.os.Bundle;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.ui.files.FileItem;

import java.util.List;

public interface FileSelectPresenter extends Presenter<FolderFilesView, Binder2> {

    void openFolder(Folder3 folder);

    void finishWithSelection(List<FileItem> items, Bundle args);
}
