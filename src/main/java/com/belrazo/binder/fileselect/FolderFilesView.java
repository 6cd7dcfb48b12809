/*
 * View side of the folder picker: it receives an opened folder's subfolders and files together in
 * one call.
 */
package com.belrazo.binder.fileselect;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;

import java.util.List;

public interface FolderFilesView extends BaseView {

    void showFoldersAndFiles(List<Folder3> folders, List<BoardFile> files);

}
