/*
 * Continues folder fetching once the chat's binder has loaded: it calls requestSignature with that
 * binder, then lists the subfolders of the given folder, or passes null when no folder was given.
 * The list result goes to a FetchFoldersResultCallback built over this object. Load failures are
 * logged and reported in SDK terms.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

// package private
class FetchFoldersCallback implements ApiCallback<Binder2>
{
    final FolderRepoImpl folderRepo;
    final Folder folder;
    final ApiCallback callback;

    FetchFoldersCallback(FolderRepoImpl folderRepo, Folder folder, ApiCallback callback)
    {
        this.folderRepo = folderRepo;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Binder2 result) {
        folderRepo.binderFolderInteractor.requestSignature(folderRepo.binderInteractor.getBinder(), null, null);
        folderRepo.binderFolderInteractor.listSubfolders(folder == null ? null : ((FolderImpl)folder).getBinderFolder(), new FetchFoldersResultCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(FolderRepoImpl.TAG, "fetchFolders() loadBinder() failed, errorCode={}, message={}", errorCode, message);
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        // Derived from the already converted code, so this order matters; the binder's original
        // message reaches only the log.
        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
        callback.onError(errorCode, message);
    }
}
