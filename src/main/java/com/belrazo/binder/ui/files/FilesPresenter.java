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
    boolean isBusy();

    boolean canUpload();

    boolean isEditable();

    boolean isReadOnly();

    boolean isSelectionEnabled();

    void refresh();

    void clearSelection();

    boolean isSearching();

    /**
     * Callback after files are removed, so the presenter can update its state and the view.
     */
    void onFilesRemoved(List<BoardFile> files);

    void onFilesMoved(List<BoardFile> files);

    void openFolder(Folder3 folder);

    void openFile(BoardFile file);

    void renameSignatureFile(SignatureFile f, String name);

    void renameFile(BoardFile file, String name);

    void renameFolder(Folder3 folder, String name);

    void deleteFile(BoardFile file);

    void deleteFiles(List<BoardFile> files);

    /**
     * Uploads the resource at the given uri; parent is the BoardFile the upload is added to.
     */
    void uploadFile(String uri, BinderFileResource resource, BoardFile parent);

    void copyFile(BoardFile file);

    void copyFiles(List<BoardFile> files);

    void createFolder(String name);

    void deleteFolder(Folder3 folder);

    void moveFolder(Folder3 folder);

    /**
     * isMerge decides whether the pages are merged into one file named name.
     */
    void addPages(String name, List<Page2> pages, boolean isMerge);

    /**
     * Creates the task asynchronously and reports the result or error through callback.
     */
    void createTask(String name, List<String> contents, Callback<Task> callback);

    void attachToTask(Task task, List<EntityBase> files);
}
