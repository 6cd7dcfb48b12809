/*
 * Final step of folder fetching: turns the listed Folder3 entries into SDK Folder objects through
 * the repo's toFolders and completes the caller's callback, or logs a failure and forwards it with
 * an SDK error code and a message derived from that code.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.service.Callback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.List;

class FetchFoldersResultCallback implements Callback<List<Folder3>> {
    /**
     * Shares the repo, folder and caller callback held by the load step.
     */
    final FetchFoldersCallback fetchFoldersCallback;

    FetchFoldersResultCallback(FetchFoldersCallback fetchFoldersCallback) {
        this.fetchFoldersCallback = fetchFoldersCallback;
    }

    @Override
    public void onCompleted(List<Folder3> result) {
        Log.i(FolderRepoImpl.TAG, "fetchFolders() success with file size = {}", result.size());
        fetchFoldersCallback.callback.onCompleted(fetchFoldersCallback.folderRepo.toFolders(result));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(FolderRepoImpl.TAG, "fetchFolders() failed, errorCode={}, message={}", errorCode, message);
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
        fetchFoldersCallback.callback.onError(errorCode, message);
    }
}
