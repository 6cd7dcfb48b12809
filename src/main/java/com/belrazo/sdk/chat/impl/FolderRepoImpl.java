/*
 * Serves the folders of one chat's board to SDK callers over two interactors taken from
 * InteractorFactory: binderInteractor loads the board's binder and binderFolderInteractor performs
 * folder operations on it. Every fetch, rename, delete and share first loads the binder by the
 * chat's board id through UserBinderUtils, then calls requestSignature on the folder interactor
 * with the loaded binder, then runs the operation and reports through the caller's ApiCallback.
 * Change events for the board reach an OnRepoChangedListener after being wrapped by toFolders. All
 * calls share the two interactors, and cleanup sets both to null.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.service.ResultHandler;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FolderRepoImpl implements FolderRepo
{
    /**
     * Package-visible so the fetch callback classes log under the same name.
     */
    static final String TAG = FolderRepoImpl.class.getSimpleName();
    /**
     * Must be a ChatImpl, since every method that touches the board casts it to read its user
     * binder.
     */
    private final Chat chat;
    /**
     * Loads the board's binder; the other methods read the loaded binder back through getBinder().
     * Package-visible for FetchFoldersCallback.
     */
    BinderApi binderInteractor;
    /**
     * Runs folder operations and event registration; FetchFoldersCallback uses it directly.
     */
    SignatureService binderFolderInteractor;

    public FolderRepoImpl(Chat chat)
    {
        this.chat= chat;
        // Both interactors come from the shared factory and are released by this repo's cleanup.
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void cleanup()
    {
        // Null checks make a second cleanup a no-op; after cleanup the other methods would
        // dereference null interactors, so no call may follow it.
        if (binderInteractor != null)
        {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (binderFolderInteractor != null)
        {
            binderFolderInteractor.cleanup();
            binderFolderInteractor = null;
        }
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Folder> listener)
    {
        // Registers for events on the chat's board directly, without loading it first, with null
        // as the third argument. Only folder created, deleted and updated events are forwarded,
        // each list wrapped as Folder objects; folder changed, loaded, file and timeline item
        // events are ignored.
        binderFolderInteractor.requestSignature(((ChatImpl) chat).getUserBinder().getBoard(), new SignatureService.BinderEventListener() {
            @Override
            public void onFolderChanged(Folder3 binderFolder)
            {

            }

            @Override
            public void onFoldersCreated(List<Folder3> binderFolders)
            {
                Log.i(TAG, "onBinderFoldersCreated() with size = {}", binderFolders.size());
                // Wraps each Folder3 in a new FolderImpl, so these objects differ from those
                // returned by earlier fetches.
                listener.onCreated(toFolders(binderFolders));
            }

            @Override
            public void onFoldersDeleted(List<Folder3> binderFolders)
            {
                Log.i(TAG, "onBinderFoldersDeleted() with size = {}", binderFolders.size());
                listener.onDeleted(toFolders(binderFolders));
            }

            @Override
            public void onFoldersUpdated2(List<Folder3> binderFolders)
            {
                Log.i(TAG, "onBinderFoldersUpdated() with size = {}", binderFolders.size());
                listener.onUpdated(toFolders(binderFolders));
            }

            @Override
            public void onLoaded()
            {

            }

            @Override
            public void onFilesCreated(List<BoardFile> binderFiles) {
                
            }

            @Override
            public void onFilesUpdated(List<BoardFile> binderFiles) {

            }

            @Override
            public void onItemsCreated(List<Page2> binderTimelineItems) {

            }

            @Override
            public void onItemsUpdated(List<Page2> binderTimelineItems) {

            }

            @Override
            public void onFilesDeleted(List<BoardFile> binderFiles) {

            }

            @Override
            public void onItemsDeleted(List<Page2> binderTimelineItems) {

            }

        }, null);
    }

    @Override
    public List<Folder> getList()
    {
        // No list is held here; folders are only available asynchronously through fetchFolders.
        throw new UnsupportedOperationException("Use API fetchFolders() instead.");
    }

    @Override
    public void fetchFolders(Folder folder, final ApiCallback<List<Folder>> callback)
    {
        // A null folder lists the chat's top level.
        Log.i(TAG, "fetchFolders() called with Folder = (), callback = {}", folder == null ? null : folder.getName(), callback);
        // Starts the chain loadBinder, FetchFoldersCallback, listSubfolders,
        // FetchFoldersResultCallback, toFolders, callback; a given folder must be a FolderImpl
        // because its Folder3 is unwrapped later.
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBoardId(),
                                   new FetchFoldersCallback(this, folder, callback));
    }

    @Override
    public void renameFolder(final Folder folder, final String newName, final ApiCallback<Void> callback)
    {
        // folder must be non-null here, since its name is read before anything else.
        Log.i(TAG, "renameFolder() called with folder = {}, newName = {}, callback = {}", folder.getName(), newName,
              callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBoardId(),
                new ApiCallback<Binder2>() {
                    @Override
                    public void onCompleted(Binder2 result)
                    {
                        Log.i(TAG, "renameFolder() and loadBinder() success!");
                        // The cast requires the folder to be a FolderImpl; any other Folder
                        // implementation throws ClassCastException.
                        Folder3 binderFolder = ((FolderImpl) folder).getBinderFolder();

                        // Same preparation as in fetchFolders: requestSignature with the freshly
                        // loaded binder and null for the other two arguments, immediately before
                        // the folder operation.
                        binderFolderInteractor.requestSignature(binderInteractor.getBinder(), null, null);

                        binderFolderInteractor.renameFolder(binderFolder, newName, new Callback<Void>()
                        {
                            @Override
                            public void onCompleted(Void result)
                            {
                                Log.i(TAG, "renameFolder() success with name = {}", newName);
                                // Completes with null, since the result type is Void.
                                callback.onCompleted(null);
                            }

                            @Override
                            public void onError(int errorCode, String message)
                            {
                                Log.e(TAG, "renameFolder() failed with errorCode={}, message={}", errorCode, message);
                                // The code is converted first and the message is regenerated from
                                // it, so the binder's own message appears only in the log.
                                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                callback.onError(errorCode, message);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message)
                    {
                        Log.e(TAG, "renameFolder() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, message);
                    }
                });
    }

    @Override
    public void deleteFolder(final Folder folder, final ApiCallback<Void> callback)
    {
        Log.i(TAG, "deleteFolders() called with file = {}, callback = {}", folder, callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBoardId(),
                new ApiCallback<Binder2>() {
                    @Override
                    public void onCompleted(Binder2 result)
                    {
                        Log.i(TAG, "deleteFolders() and loadBinder() success!");

                        binderFolderInteractor.requestSignature(binderInteractor.getBinder(), null, null);

                        // Calls setFolderLocked with true on the folder's Folder3 and completes
                        // the caller only when that call succeeds; the folder must be a
                        // FolderImpl.
                        binderFolderInteractor.setFolderLocked(((FolderImpl) folder).getBinderFolder(), true,new Callback<Void>()
                        {
                            @Override
                            public void onCompleted(Void result)
                            {
                                Log.i(TAG, "deleteFolders() success!");
                                callback.onCompleted(null);
                            }

                            @Override
                            public void onError(int errorCode, String message)
                            {
                                Log.e(TAG, "deleteFolders(), errorCode={}, message={}", errorCode, message);
                                // Forwards the code and message as received, with no SDK
                                // conversion, unlike the load failure branch below.
                                callback.onError(errorCode, message);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message)
                    {
                        Log.e(TAG, "deleteFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, message);
                    }
                });
    }

    @Override
    public void shareFolders(final List<Folder> folders, final ApiCallback<ShareData> callback)
    {
        // folders must be non-null, since its size is read before loading.
        Log.i(TAG, "shareFolders() called with folders size = {}, newName = {}, callback = {}", folders.size(),
              callback);

        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBoardId(),
                new ApiCallback<Binder2>() {
                    @Override
                    public void onCompleted(Binder2 result)
                    {
                        Log.i(TAG, "shareFiles() and loadBinder() success!");

                        binderFolderInteractor.requestSignature(binderInteractor.getBinder(), null, null);

                        // All folders go in a single setFoldersAccessLevel request, in list order,
                        // and one ResultHandler answers for the whole set.
                        binderFolderInteractor.setFoldersAccessLevel(toBinderFolders(folders), new ResultHandler() {
                            @Override
                            public void onResult(String id, String accessToken, String downloadUrl)
                            {
                                Log.i(TAG, "shareFiles() done with download url = {}", downloadUrl);
                                // ShareData takes the access token first and the download URL
                                // second, both returned for the whole set.
                                ShareData data = new ShareData(accessToken, downloadUrl);
                                callback.onCompleted(data);
                            }

                            @Override
                            public void onError(int errorCode, String message)
                            {
                                Log.e(TAG, "shareFiles requestPublicViewUrl(), code={}, message={}", errorCode, message);
                                // Passed through unconverted, as in deleteFolder's inner error
                                // path.
                                callback.onError(errorCode, message);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message)
                    {
                        Log.e(TAG, "shareFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, message);
                    }
                });
    }

    /**
     * Package-visible so FetchFoldersResultCallback can convert listing results. Null input yields
     * an empty list; otherwise order and size match the input, e.g. three Folder3 entries give
     * three FolderImpl wrappers in the same order.
     */
    final List<Folder> toFolders(List<Folder3> binderFolders)
    {
        List<Folder> folders = new ArrayList<>();
        if (binderFolders != null) {
            for (Folder3 binderFolder : binderFolders)
            {
                Folder folder = new FolderImpl(binderFolder);
                folders.add(folder);
            }
        }
        return folders;
    }

    /**
     * Unwraps each Folder back to its Folder3, keeping order and any duplicates.
     */
    private List<Folder3> toBinderFolders(List<Folder> folders)
    {
        List<Folder3> binderFolders = new ArrayList<>();
        if (folders != null) {
            for (Folder folder : folders)
            {
                // Throws ClassCastException if any element is not a FolderImpl; a null element
                // fails here too, on the method call.
                Folder3 binderFolder = ((FolderImpl) folder).getBinderFolder();
                binderFolders.add(binderFolder);
            }
        }
        return binderFolders;
    }
}
