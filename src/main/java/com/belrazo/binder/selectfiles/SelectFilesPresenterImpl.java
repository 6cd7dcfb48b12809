/*
 * Lets a user browse one board's folders and pick a destination, then posts the choice on the
 * event bus. bindModel must run before attachView: it creates the folder service, registers on the
 * bus and records the board id, and attachView then subscribes to that board. Once the board
 * syncs, or comes back online, selectFolder reloads the current folder. It issues two async
 * listings, subfolders and files, and the view is shown the contents only after both have arrived.
 * cleanup unloads the board at once unless lazyUnloadBoard is set. In that case unloading waits
 * for bus action 204 carrying this board's id.
 */
package com.belrazo.binder.selectfiles;

import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

public class SelectFilesPresenterImpl extends BasePresenter<SelectFilesView, Binder2> implements SelectFilesPresenter, SignatureService.BinderEventListener {
    private static final String TAG = "d";
    /**
     * When true, cleanup leaves the board loaded and the bus registration in place until a
     * matching action 204 arrives.
     */
    private final boolean lazyUnloadBoard;
    /**
     * Handles folder creation and listing. It is null before bindModel and after unloadBoard, and
     * createFolder returns early while it is null.
     */
    private SignatureService folderManager;
    /**
     * Receives the board subscription and its sync and online events.
     */
    private BinderApi fileManager;
    private String boardId;
    /**
     * The folder whose contents are shown; it is passed unchanged, even when null, to the listing
     * and creation calls.
     */
    private Folder3 currentFolder;
    /**
     * Each of these two holds null until its listing for the current folder completes, and
     * selectFolder resets both to null.
     */
    private AtomicReference<List<Folder3>> subFolders = new AtomicReference<>();
    private AtomicReference<List<BoardFile>> files = new AtomicReference<>();

    public SelectFilesPresenterImpl(boolean lazyUnloadBoard) {
        this.lazyUnloadBoard = lazyUnloadBoard;
    }

    private void unloadBoard() {
        Log.i(TAG, "unloadBoard: ");

        // Each service is cleaned up and then dropped, so later calls see null instead of a
        // cleaned-up service.
        if (folderManager != null) {
            folderManager.cleanup();
            folderManager = null;
        }
        if (fileManager != null) {
            fileManager.cleanup();
            fileManager = null;
        }
        currentFolder = null;
        boardId = null;

        subFolders.set(null);
        files.set(null);

    }


    @Override
    public void onItemsCreated(List<Page2> objects) {

    }

    @Override
    public void onItemsDeleted(List<Page2> objectIds) {

    }

    @Override
    public void onItemsUpdated(List<Page2> objects) {

    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onFoldersCreated(List<Folder3> objects) {
        // The empty check comes before filtering, so a list that becomes empty after filtering is
        // still passed to the view.
        if (objects == null || objects.isEmpty()) {
            return;
        }
        //filter children folders only
        Iterator<Folder3> iterator = objects.iterator();
        while (iterator.hasNext()) {
            Folder3 folder = iterator.next();
            if (!isChildFolder(folder)) {
                iterator.remove();
            }
        }

        if (view != null) {
            view.showSubFolders(objects);
        }
    }

    @Override
    public void onFolderChanged(Folder3 folder) {

    }

    @Override
    public void onFoldersUpdated2(List<Folder3> folders) {

    }

    @Override
    public void onFoldersDeleted(List<Folder3> folders) {

    }

    @Override
    public void onFilesCreated(List<BoardFile> boardFiles) {

    }

    @Override
    public void onFilesDeleted(List<BoardFile> boardFiles) {

    }

    @Override
    public void onFilesUpdated(List<BoardFile> boardFiles) {

    }

    @Override
    public void cleanup() {
        super.cleanup();
        Log.i(TAG, "cleanup: mLazyUnloadBoard={}", lazyUnloadBoard);

        // In lazy mode nothing is unloaded here; onSubscribeActionEvent does it later for the
        // matching board.
        if (!lazyUnloadBoard) {
            unloadBoard();
            DefaultHolders.getDefaultHolder().unregister(this);
        }
    }

    @Subscribe
    public void onSubscribeActionEvent(PayloadHolder ph) {
        int actionId = ph.getId();
        // Only action 204 is handled. The board is unloaded and the presenter unregisters from
        // the bus only when the id matches this presenter's board.
        if (actionId == 204) {
            // The payload is cast to String without a check, so action 204 must carry the board id
            // as its payload.
            String actionBoardId = (String) ph.getPayload();
            if (TextUtils.equals(boardId, actionBoardId)) {
                unloadBoard();
                DefaultHolders.getDefaultHolder().unregister(this);
            }
        }
    }

    private boolean isChildFolder(Folder3 folder) {
        if (folder == null) {
            return false;
        }
        EntityBase parentFolder = folder.getParentFolder();

        // The reference check also covers null: a folder with no parent counts as a child while
        // currentFolder is null.
        if (currentFolder == parentFolder) {
            return true;
        }
        if (parentFolder != null && parentFolder.equals(currentFolder)) {
            return true;
        }
        return false;
    }

    @Override
    public void createFolder(String name) {

        if (folderManager == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        // The new folder is created under currentFolder. On success the view gets the created
        // folder; on error only the progress indicator is hidden.
        folderManager.createFolder(name, currentFolder, new Callback<Folder3>() {
            @Override
            public void onCompleted(Folder3 obj) {
                if (view != null) {
                    view.hideProgress();
                    view.onFolderLoaded(obj);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", error, errorMsg);

                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void bindModel(Binder2 board) {
        // The presenter registers itself as the folder service's event listener, which is where
        // onFoldersCreated and the other callbacks come from.
        folderManager = new BinderFileServiceImpl();
        folderManager.requestSignature(board, this, null);
        DefaultHolders.getDefaultHolder().register(this);

        fileManager = new BinderServiceImpl();
        boardId = board.getObjectId();
    }

    @Override
    public void confirmSelection(UserBinder userBinder, Bundle extras) {
        // extras must not be null, since action_id is read from it first and the same bundle is
        // then extended and attached.
        PayloadHolder ph = new PayloadHolder(userBinder, extras.getInt("action_id"));
        // construct a FileVO object

        if (currentFolder != null) {
            FileVO fileVO = new FileVO();
            fileVO.setFolder(currentFolder);
            extras.putParcelable("BinderFolderVO", Parcels.wrap(fileVO));
        }

        // Uses the files from the last completed listing. If the listing has not finished or found
        // no files, no arg_file_list key is added.
        List<BoardFile> fileList = files.get();
        if (!CollectionUtils.isEmpty(fileList)) {
            // setup file name array.
            ArrayList<String> fileNameList = new ArrayList<>(fileList.size());
            for (BoardFile file : fileList) {
                fileNameList.add(file.getName());
            }
            extras.putStringArrayList("arg_file_list", fileNameList);
        }
        ph.setExtras(extras);
        DefaultHolders.getDefaultHolder().post(ph);
    }

    @Override
    public void attachView(SelectFilesView view) {
        super.attachView(view);

        // view is read after super.attachView, so this relies on the base class storing the view.
        this.view.showProgress();

        fileManager.setBinderListener(new BinderApi.BinderListener() {
            @Override
            public void onCompleted2() {

            }

            @Override
            public void onSynced() {
                // After each sync the current folder's contents are fetched again.
                selectFolder(currentFolder);
            }

            @Override
            public void onPageProgress(BoardMember page, long progress) {

            }

            @Override
            public void onDeclined() {

            }

            @Override
            public void onReady() {

            }

            @Override
            public void onOnlineChanged(boolean online) {
                if (online) {
                    selectFolder(currentFolder);
                }
            }

            @Override
            public void onError2(int errCode, String msg) {

            }

            @Override
            public void onWarning(int warningCode, String msg) {

            }

            @Override
            public void onFailed(int errCode, String msg) {

            }

            @Override
            public void onCleared() {

            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {

            }

            @Override
            public void onPagesAdded2(List<BoardMember> members) {

            }

            @Override
            public void onPagesRemoved2(List<BoardMember> members) {

            }

            @Override
            public void onPagesChanged(List<BoardMember> members) {

            }
        });

        // The listener is set before subscribing, so sync and online events from the subscription
        // reach it.
        fileManager.subscribeBinder(boardId, null);
    }

    @Override
    public void selectFolder(Folder3 folder) {
        // The previous folder is kept so the view can be told both the old and the new folder.
        Folder3 oldFolder = this.currentFolder;
        this.currentFolder = folder;

        if (view != null) {
            view.showFolder(folder);
            view.onFolderChanged(oldFolder, folder);
        }

        // Both are reset so showContentsIfLoaded waits for this folder's two listings rather than
        // showing a mix of old and new.
        subFolders.set(null);
        files.set(null);
        //get subfolders of the currentFolder
        folderManager.listSubfolders(currentFolder, new Callback<List<Folder3>>() {
            @Override
            public void onCompleted(List<Folder3> folder3s) {
                subFolders.set(folder3s);
                showContentsIfLoaded();
            }

            @Override
            public void onError(int i, String s) {
                // An error is only logged, and it leaves subFolders null, so showContents is not
                // called for this folder.
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", i, s);
            }
        });

        //get files of the folder
        folderManager.listFolderFiles(currentFolder, new Callback<List<BoardFile>>() {
            @Override
            public void onCompleted(List<BoardFile> boardFiles) {
                files.set(boardFiles);
                showContentsIfLoaded();
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", i, s);
            }
        });

        if (view != null) {
            // This runs right after both listings are issued, not when their results arrive.
            view.hideProgress();
        }
    }

    private void showContentsIfLoaded() {
        List<Folder3> folders = subFolders.get();
        List<BoardFile> boardFiles = files.get();
        // Whichever listing finishes second triggers the display; the first one to finish finds
        // the other still null and does nothing.
        if (view != null && folders != null && boardFiles != null) {
            view.showContents(folders, boardFiles);
        }
    }
}
