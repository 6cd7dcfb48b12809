/*
 * Callbacks the selection presenter drives: folder change notices on each selection, combined
 * contents once both listings arrive, the created folder, and newly created child folders.
 */
package com.belrazo.binder.selectfiles;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;

import java.util.List;

public interface SelectFilesView extends BaseView {
    void showFolder(Folder3 folder);

    void onFolderChanged(Folder3 oldFolder, Folder3 newFolder);

    void showContents(List<Folder3> folders, List<BoardFile> files);

    void onFolderLoaded(Folder3 obj);

    void showSubFolders(List<Folder3> subFolders);
}
