/*
 * Declares the actions the file screen can ask for within one binder: permission checks that gate
 * the UI, folder navigation, renaming, rotating and deleting files and folders, staging files to
 * copy or move, sharing files, folders and downloaded pages, declining a signature file, and
 * creating or attaching tasks. Nearly every action returns nothing, so its outcome reaches the
 * screen through the bound view.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;

import java.util.List;

/**
 * Presenter for the file browser, bound to a Binder2 and reporting to a FilesView.
 */
public interface FilesPresenter extends Presenter<FilesView, Binder2> {
    boolean isEditable();

    boolean isShareEnabled();

    boolean isSelectionDisabled();

    boolean isManagedBinder();

    boolean canManageFiles();

    boolean canCopyToOtherBinders();

    void refreshFolder();

    void clearSelectedFiles();

    void openFolder(Folder3 folder);

    void backToParentFolder();

    void renameFile(BoardFile file, String name);

    void renameFolder(Folder3 folder, String name);

    void rotateFile(BoardFile file);

    void deleteFiles(List<BoardFile> files);

    void cancelUpload(BoardFile file);

    void setFilesToCopy(List<BoardFile> files);

    void setFilesToMove(List<BoardFile> files);

    void createFolder(String name);

    void deleteFolder(Folder3 folder);

    void shareFile(BoardFile file);

    void shareFiles(List<BoardFile> files);

    void shareFolder(Folder3 folder);

    void shareDownloadedFile(String urlSuffix, BinderFileResource target, BoardFile file);

    /**
     * workPdf decides whether the pages are shared as one PDF.
     */
    void shareDownloadedPages(String urlSuffix, List<Page2> items, boolean workPdf);

    void declineSignFile(SignatureFile file, String reason);

    /**
     * The new task comes back through callback rather than as a return value.
     */
    void createTask(String name, List<String> contents, Callback<Task> callback);

    void attachToTodo(Task task, List<EntityBase> files);
}
