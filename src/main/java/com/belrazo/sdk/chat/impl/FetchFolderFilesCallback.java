/*
 * First stage of a folder listing: once the chat's board has loaded, it gives the file-folder
 * interactor the loaded binder and asks it to list the folder's files. A FetchFilesCallback
 * holding this object finishes the chain through the repo and caller callback kept here.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.List;

class FetchFolderFilesCallback implements ApiCallback<Binder2>{
    final  FileRepoImpl repo;
    final Folder folder;
    /**
     * Declared raw, so FetchFilesCallback can pass it a List<File>; the constructor only accepts
     * an ApiCallback<List<File>>.
     */
    final  ApiCallback  callback;

    FetchFolderFilesCallback(FileRepoImpl repo, Folder folder, final ApiCallback<List<File>> callback){
        this.repo=repo;
        this.folder=folder;
        this.callback=callback;

    }

    @Override
    public void onCompleted(Binder2 binder) {
        // Runs before listFolderFiles, so the interactor has been given the binder that loadBinder
        // just produced; no listener is registered here.
        repo.fileFolderInteractor.requestSignature(repo.binderInteractor.getBinder(), null, null);
        // The folder must be a FolderImpl (or null for the top level), or the cast throws ClassCastException.
        repo.fileFolderInteractor.listFolderFiles(folder == null ? null : ((FolderImpl)folder).getBinderFolder(), new FetchFilesCallback(this));

    }

    @Override
    public void onError(int errorCode, String message) {
        // This path means loading the board failed, so no listing is requested and the caller sees
        // only this mapped error.
        Log.e(FileRepoImpl.LOG_TAG, "fetchFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
        callback.onError(errorCode, message);
    }
}
