/*
 * Declares callback-based operations on BoardFile lists and Folder3 folders, a signature file
 * listing, and requestSignature, which takes a Binder2 with two listeners. BinderEventListener
 * extends ItemEventListener, so its implementer receives file, page and folder changes plus
 * onLoaded. SignatureListener carries SignatureFile lists.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * Signature Service Interface
 */
public interface SignatureService {
    
    // File Management Methods
    void moveFiles2(List<BoardFile> files, UserBinder targetBinder, Folder3 targetFolder, Callback<List<BoardFile>> callback);
    /**
     * Unlike moveFiles2, whose callback receives a list of files, copying reports only completion
     * and also takes a share list.
     */
    void copyFiles2(List<BoardFile> files, UserBinder targetBinder, Folder3 targetFolder, List<String> shareList, Callback<Void> callback);
    void deleteFiles2(List<BoardFile> files, Callback<Void> callback);
    void searchFiles(List<BoardFile> files, String query, Folder3 targetFolder, List<String> fileTypes, boolean includeHidden, boolean recursive, Callback<List<BoardFile>> callback);
    /**
     * The attribute and access-level methods take a ResultHandler in place of a Callback.
     */
    void updateFileAttributes(List<BoardFile> files, List<Page2> pages, ResultHandler accessLevel);
    void renameFile2(BoardFile file, String newName, Callback<Void> callback);
    void setFileAccessLevel(BoardFile file, ResultHandler accessLevel);
    /**
     * The timestamp setter has neither a callback nor a handler, so its result is not reported to
     * the caller.
     */
    void setFileTimestamp(BoardFile file, long timestamp);
    void deleteFile(BoardFile file, Callback<Void> callback);
    void attachFiles(List<Page2> pages, String type, Folder3 targetFolder, Callback<Void> callback);
    
    // Folder Management Methods
    void createFolder(String name, Folder3 parentFolder, Callback<Folder3> callback);
    void shareFolders(List<Folder3> folders, List<BoardFile> files, List<Page2> pages, List<String> recipients, String message, Callback<Void> callback);
    void setFoldersAccessLevel(List<Folder3> folders, ResultHandler accessLevel);
    void setFolderAccessLevel(Folder3 folder, ResultHandler accessLevel);
    void renameFolder(Folder3 folder, String newName, Callback<Void> callback);
    void setFolderLocked(Folder3 folder, boolean enabled, Callback<Void> callback);
    /**
     * Answers through a Boolean callback, given a name and a parent folder.
     */
    void checkFolderExists(String name, Folder3 parentFolder, Callback<Boolean> callback);
    void listFolderFiles(Folder3 folder, Callback<List<BoardFile>> callback);
    void listSignatureFiles(Callback<List<SignatureFile>> callback);
    void listSubfolders(Folder3 folder, Callback<List<Folder3>> callback);
    
    // Utility Methods
    void requestSignature(Binder2 binder, BinderEventListener eventListener, SignatureListener signatureListener);
    
    // Cleanup Method
    void cleanup();

    // Callback Interfaces
    interface BinderEventListener extends ItemEventListener {
        /**
         * Folder-list events are added on top of the inherited file, page and single-folder
         * events.
         */
        void onFoldersCreated(List<Folder3> folders);
        void onFoldersUpdated2(List<Folder3> folders);
        void onFoldersDeleted(List<Folder3> folders);
    }
    
    interface ItemEventListener {
        void onFilesCreated(List<BoardFile> files);
        void onFilesUpdated(List<BoardFile> files);
        void onFilesDeleted(List<BoardFile> files);
        /**
         * Page2 changes are reported through the item events.
         */
        void onItemsCreated(List<Page2> pages);
        void onItemsUpdated(List<Page2> pages);
        void onItemsDeleted(List<Page2> pages);
        void onFolderChanged(Folder3 folder);
        /**
         * A signal without data, alongside the change events.
         */
        void onLoaded();
    }
    
    interface SignatureListener {
        /**
         * Signature events mirror the create, update and delete trio of the other listeners.
         */
        void onSignaturesCreated(List<SignatureFile> signatures);
        void onSignaturesUpdated(List<SignatureFile> signatures);
        void onSignaturesDeleted(List<SignatureFile> signatures);
    }
}
