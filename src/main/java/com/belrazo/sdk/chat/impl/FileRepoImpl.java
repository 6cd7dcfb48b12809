/*
 * Backs a chat's file repository with two interactors: a BinderApi that loads the chat's board and
 * a SignatureService that lists, renames, deletes and shares files and reports file events. Each
 * asynchronous operation loads the board by id through UserBinderUtils.loadBinder, hands the
 * loaded binder to the file-folder interactor with requestSignature, issues the file request, and
 * answers the caller's ApiCallback. Failures at either step are logged and turned into an SDK code
 * and message through ErrorCodeUtils. File and BoardFile lists are converted both ways by wrapping
 * in, or casting to, FileImpl.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ResultHandler;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FileRepoImpl implements FileRepo {
    /**
     * Package-visible so the helper callback classes log under the same tag.
     */
    final static String LOG_TAG = "FileRepoImpl";

    /**
     * Both interactors are package-visible so FetchFolderFilesCallback can reach them; cleanup
     * releases them and sets them to null.
     */
    BinderApi binderInteractor;
    /**
     * Every method casts this to ChatImpl to read its user binder, so it must be a ChatImpl or
     * those calls throw ClassCastException.
     */
    private final Chat chat;
    SignatureService fileFolderInteractor;


    /**
     * Each repo gets its own pair of interactors from the shared factory and releases them in
     * cleanup.
     */
    public FileRepoImpl(Chat chat) {
        this.chat = chat;
        binderInteractor=com.belrazo.sdk.common.impl.InteractorFactory.getInstance().makeBinderInteractor();
        fileFolderInteractor= com.belrazo.sdk.common.impl.InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void cleanup() {
        // The null checks make a second cleanup call do nothing; after cleanup the other methods
        // would dereference null interactors, so cleanup must be the last call.
        if(binderInteractor!=null) {
            binderInteractor.cleanup();
            binderInteractor=null;
        }

        if(fileFolderInteractor!=null){
            fileFolderInteractor.cleanup();
            fileFolderInteractor=null;
        }
    }

    @Override
    public List<File> getList() {
        // No list is kept here; files reach callers only through the fetchFiles callback.
        throw new UnsupportedOperationException("Use API fetchFiles() instead.");
    }

    @Override
    public void fetchFiles(Folder folder, final ApiCallback<List<File>> callback) {
        // A null folder lists the files at the chat's top level.
        Log.i(LOG_TAG, "fetchFiles() called with Folder = {}, callback = {}", folder == null ? null : folder.getName(), callback);


        // A null folder is passed on as is and listed as the top level; the two helper callbacks
        // carry the rest of the chain, so the caller's callback is answered by FetchFilesCallback
        // on success.
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl)chat).getUserBinder().getBoardId(), new FetchFolderFilesCallback(this, folder, callback));
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<File> listener) {
        // The listener is registered against the chat's board from getBoard rather than a freshly
        // loaded binder, and only the three file events are forwarded, each converted through
        // toFileList; folder and page item events are ignored.
        fileFolderInteractor.requestSignature(((ChatImpl)chat).getUserBinder().getBoard(), new SignatureService.BinderEventListener() {
            @Override
            public void onFoldersDeleted(List<Folder3> folders) {}

            @Override
            public void onFilesDeleted(List<BoardFile> files) {
                Log.i(LOG_TAG, "onBinderFilesDeleted() with size = {}", files.size());
                // toFileList turns a null list into an empty one, so the listener always receives
                // a list.
                listener.onDeleted(toFileList(files));

            }

            @Override
            public void onFoldersUpdated2(List<Folder3> folders) {}

            @Override
            public void onLoaded() {}

            @Override
            public void onItemsCreated(List<Page2> binderFiles) {}

            @Override
            public void onFilesUpdated(List<BoardFile> files) {
                Log.i(LOG_TAG, "onBinderFilesUpdated() with size = {}", files.size());
                listener.onUpdated(toFileList(files));

            }

            @Override
            public void onFolderChanged(Folder3 folder) {}

            @Override
            public void onItemsUpdated(List<Page2> binderFiles) {}

            @Override
            public void onFilesCreated(List<BoardFile> files) {
                Log.i(LOG_TAG, "onBinderFilesCreated() with size = {}", files.size());
                listener.onCreated(toFileList(files));
            }

            @Override
            public void onFoldersCreated(List<Folder3> folders) {

            }

            @Override
            public void onItemsDeleted(List<Page2> binderFiles) {}
        }, null);
    }

    @Override
    public void renameFile(final File file, final String newName, final ApiCallback<Void> callback) {
        Log.i(LOG_TAG, "renameFile() called with file = {}, newName = {}, callback = {}", file.getName(), newName, callback);


        // The board is loaded first so the rename runs against the binder that loadBinder
        // produced.
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl)chat).getUserBinder().getBoardId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "renameFile() and loadBinder() success!");
                // newName is taken without an extension: for a file with extension "pdf", newName
                // "report" becomes "report.pdf", while a null or empty extension
                // (StringUtils.isEmpty) leaves newName unchanged.
                String name = newName;
                // The file must be a FileImpl, or this cast throws ClassCastException inside the
                // load callback.
                final BoardFile binderFile = ((FileImpl)file).getBinderFile();
                if (!StringUtils.isEmpty(binderFile.getExtension())) {
                    name = name + "." + binderFile.getExtension();
                }
                // Gives the interactor the loaded binder, without a listener, before renameFile2
                // is sent.
                fileFolderInteractor.requestSignature(binderInteractor.getBinder(),null,null);

                fileFolderInteractor.renameFile2(binderFile, name, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // Logs the name as the caller gave it, without the extension that was
                        // added.
                        Log.i(LOG_TAG, "renameFile() success with name = {}", newName);
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "renameFile() failed with errorCode={}, message={}", errorCode, message);
                        // The code is converted first and the message is then rebuilt from the
                        // converted code, so the server message is kept only in the log.
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, message);
                    }
                });

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "renameFile() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, message);
            }
        });

    }

    @Override
    public void deleteFiles(final List<File> files, final ApiCallback<Void> callback) {
        // A null list throws here, at files.size(), before toBinderFiles could treat it as empty.
        Log.i(LOG_TAG, "deleteFiles() called with file.size = {}, callback = {}", files.size(), callback);

        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl)chat).getUserBinder().getBoardId(),  new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(final Binder2 binder) {

                Log.i(LOG_TAG, "deleteFiles() and loadBinder() success!");

                fileFolderInteractor.requestSignature(binderInteractor.getBinder(), null, null);

                // All files go in one deleteFiles2 request, so the caller gets a single completion
                // or error for the whole list.
                fileFolderInteractor.deleteFiles2(toBinderFiles(files), new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(LOG_TAG, "deleteFiles() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "deleteFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void shareFiles(final List<File> files, final ApiCallback<ShareData> callback) {
        Log.i(LOG_TAG, "shareFiles() called with files size = {}, newName = {}, callback = {}", files.size(), callback);


        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl)chat).getUserBinder().getBoardId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "shareFiles() and loadBinder() success!");

                fileFolderInteractor.requestSignature(binderInteractor.getBinder(),null,null);

                // Each File is cast to FileImpl by toBinderFiles; a null second argument is passed
                // as is.
                fileFolderInteractor.updateFileAttributes(toBinderFiles(files), null, new ResultHandler() {
                    @Override
                    public void onResult(String fileId, String name, String downloadUrl) {
                        Log.i(LOG_TAG, "shareFiles() done with download url = {}",downloadUrl);

                        ShareData  shareData = new ShareData(name, downloadUrl);
                        callback.onCompleted(shareData);
                    }
                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "shareFiles requestPublicViewUrl(), code={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);

                        callback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "shareFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, message);
            }
        });

    }


    //below are help functions
    final List<File> toFileList(List<BoardFile> binderFiles) {
        List<File> files = new ArrayList<>();
        if(binderFiles !=null) {
            for (BoardFile binderFile : binderFiles) {
                files.add(new FileImpl(binderFile));
            }
        }
        return files;
    }


    /**
     * Each File must be a FileImpl, or the cast throws ClassCastException; order is kept, and a
     * null list gives an empty one.
     */
    private List<BoardFile> toBinderFiles(List<File> files) {
        List<BoardFile> binderFiles = new ArrayList<>();
        if(files !=null) {
            for (File file : files) {
                BoardFile binderFile = ((FileImpl)file).getBinderFile();
                binderFiles.add(binderFile);
            }
        }
        return binderFiles;
    }



}
