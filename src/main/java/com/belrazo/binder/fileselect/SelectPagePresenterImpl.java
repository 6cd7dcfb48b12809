/*
 * Lists the subfolders and files of one folder of a binder for the page picker and hands both
 * lists to the view together. bindModel creates the folder service, registers this presenter for
 * its folder, file and item events, and creates the binder event service. attachView and every
 * load use those fields, so bindModel must come first. Any such event reruns loadFoldersAndFiles
 * on selectedFolder, as do the loaded signal, a folder change, an online change and openFolder.
 * Each of the two listing callbacks fills one atomic slot and calls showIfLoaded.
 */
package com.belrazo.binder.fileselect;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SelectPagePresenterImpl extends BasePresenter<SelectPageView, Binder2>
        implements SelectPagePresenter, SignatureService.BinderEventListener {

    private final static String LOG_TAG = "k";

    private Binder2 binder;
    private String binderId;
    private SignatureService folderSubscriber;
    private BinderApi binderEvents;

    /**
     * The folder being listed. It is null until openFolder sets it, it is passed unchanged to both
     * listing calls, and cleanup resets it.
     */
    private Folder3 selectedFolder = null;

    /**
     * One slot per listing call. Null means no answer yet for the current load; each callback
     * writes its own slot and reads both.
     */
    private AtomicReference<List<Folder3>> subFolders = new AtomicReference<>();
    private AtomicReference<List<BoardFile>> subFiles = new AtomicReference<>();

    /**
     * The view gets the lists once both callbacks have run.
     */
    private void loadFoldersAndFiles() {
        Log.i(LOG_TAG, "getFoldersAndFiles");
        if (view != null) {
            view.showProgress();
        }
        // Both slots are reset first, so the first new answer is never shown next to a list left
        // over from the previous load.
        subFolders.set(null);
        subFiles.set(null);

        // The two requests run without waiting on each other, and the second to answer is the one
        // that renders.
        folderSubscriber.listSubfolders(selectedFolder, new Callback<List<Folder3>>() {
            @Override
            public void onCompleted(List<Folder3> folders) {
                subFolders.set(folders);
                showIfLoaded();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "subscribeSubFolders(), errorCode={}, message={}",
                        errorCode, message);
                // A failed list shows as empty, so the other list and the end of loading still show.
                subFolders.set(new ArrayList<Folder3>());
                showIfLoaded();
            }
        });
        folderSubscriber.listFolderFiles(selectedFolder, new Callback<List<BoardFile>>() {
            @Override
            public void onCompleted(List<BoardFile> files) {
                subFiles.set(files);
                showIfLoaded();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "subscribeSubFiles(), errorCode={}, message={}",
                        errorCode, message);
                // The failed file list becomes empty, as a failed folder list does. Example: five
                // files load and the folder call fails, so the view shows no folders and five
                // files.
                subFiles.set(new ArrayList<BoardFile>());
                showIfLoaded();
            }
        });

        // The view is refreshed from the callbacks once both lists are available.
    }

    /**
     * Renders only with an attached view and two non-null lists. A list call that completes with
     * null leaves its slot unfilled, so nothing is shown and progress stays visible.
     */
    private void showIfLoaded() {
        List<Folder3> folders = subFolders.get();
        List<BoardFile> files = subFiles.get();
        if (view != null && folders != null && files != null) {
            view.hideProgress();
            view.showFoldersAndFiles(folders, files);
        }
    }

    /**
     * Each change event ignores its payload and relists the whole current folder.
     */
    @Override
    public void onFilesCreated(List<BoardFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFoldersCreated(List<Folder3> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onItemsCreated(List<Page2> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFoldersUpdated2(List<Folder3> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesUpdated(List<BoardFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesDeleted(List<BoardFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onItemsDeleted(List<Page2> pages) {
        loadFoldersAndFiles();
    }

    /**
     * Releases both services and resets all state. bindModel must run again before attachView or
     * another load, or the null service fields throw NullPointerException.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if(folderSubscriber != null) {
            folderSubscriber.cleanup();
            folderSubscriber = null;
        }

        if (binderEvents != null) {
            binderEvents.cleanup();
            binderEvents = null;
        }

        selectedFolder = null;
        binderId = null;
        subFolders.set(null);
        subFiles.set(null);
    }

    /**
     * Package-private factory that bindModel uses. Overriding it swaps the folder service for the
     * signature request and both listing calls.
     */
    SignatureService createFolderSubscriber() {
        return new BinderFileServiceImpl();
    }

    @Override
    public void onFoldersDeleted(List<Folder3> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onLoaded() {
        loadFoldersAndFiles();
    }

    @Override
    public void onItemsUpdated(List<Page2> pages) {
        loadFoldersAndFiles();
    }

    /**
     * requestSignature registers this presenter as the event listener before the event service is
     * created. A null binder leaves binderId null, and attachView passes that null on to
     * subscribeBinder.
     */
    @Override
    public void bindModel(Binder2 binder) {
        this.binder = binder;

        folderSubscriber = createFolderSubscriber();
        folderSubscriber.requestSignature(this.binder, this, null);
        binderEvents = new BinderServiceImpl();
        binderId = binder != null ? binder.getObjectId() : null;
    }

    @Override
    public void onFolderChanged(Folder3 newest) {
        loadFoldersAndFiles();
    }

    @Override
    public void attachView(SelectPageView view) {
        super.attachView(view);

        // Of the binder events, only an online change reloads; the rest are ignored.
        binderEvents.setBinderListener(new BinderApi.BinderListener() {
            @Override
            public void onOnlineChanged(boolean online) {
                loadFoldersAndFiles();
            }

            @Override
            public void onPagesChanged(List<BoardMember> pages) {
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {

            }

            @Override
            public void onPagesAdded2(List<BoardMember> pages) {
                // nothing here
            }

            @Override
            public void onPagesRemoved2(List<BoardMember> pages) {
                // nothing here
            }

            @Override
            public void onPageProgress(BoardMember page, long progress) {

            }

            @Override
            public void onDeclined() {
                // nothing here
            }

            @Override
            public void onSynced() {

            }

            @Override
            public void onCleared() {
                // nothing here
            }

            @Override
            public void onError2(int errorCode, String errorString) {
                // nothing here
            }

            @Override
            public void onWarning(int warnCode, String warnString) {
                // nothing here
            }

            @Override
            public void onFailed(int reason, String message) {
                // nothing here
            }

            @Override
            public void onCompleted2() {
                // nothing here
            }
        });

        // The listener is in place before the subscription starts.
        binderEvents.subscribeBinder(binderId, null);
    }

    @Override
    public void openFolder(Folder3 folder) {
        // All the change handlers relist selectedFolder, so after this assignment later events
        // refresh this folder.
        selectedFolder = folder;
        loadFoldersAndFiles();
    }
}
