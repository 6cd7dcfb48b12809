/*
 * Second stage of a folder listing: receives the board files listed for the parent
 * FetchFolderFilesCallback and passes them to that parent's caller callback as SDK File objects
 * built by the repo's toFileList. Errors are logged, then mapped to SDK codes.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.List;

class FetchFilesCallback implements Callback<List<BoardFile>>{


    final FetchFolderFilesCallback parent;

    FetchFilesCallback(FetchFolderFilesCallback parent ) {
        this.parent =parent;
    }

    @Override
    public void onCompleted(List<BoardFile> files) {
        Log.i(FileRepoImpl.LOG_TAG, "fetchFiles success with file size = {}", files.size());

        parent.callback.onCompleted(parent.repo.toFileList(files));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(FileRepoImpl.LOG_TAG, "fetchFiles() failed with errorCode={}, message={}", errorCode, message);
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        // The message is built from the already converted code, so the server's own message
        // appears only in the log above.
        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
        parent.callback.onError(errorCode, message);
    }
}
