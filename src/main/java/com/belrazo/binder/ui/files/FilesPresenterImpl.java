/*
 * Presents a binder's folder tree to a FilesView. It tracks the open folder, lists that folder's
 * subfolders and files, and turns user actions such as share, copy, move, rename, delete, create
 * folder and sign-file decline into service calls whose callbacks update the view. bindModel must
 * run before attachView, because attachView uses the binderInteractor and binderId that bindModel
 * sets; attachView subscribes to the binder and reopens the current folder whenever the online
 * state is reported. Change notifications arrive through the listener methods this presenter
 * implements and through bus events sent to onSubscribeEvent, and most are filtered to the open
 * folder before they reach the view. cleanup releases both interactors and nulls the selection
 * lists.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.ActionEvent;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.CollectionService;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.service.RemoteTodoRepository;
import com.belrazo.binder.service.ResultHandler;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.util.LocalBoardUtils;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ConversationUtil;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

/**
 * Passed as both listeners to the long-lived file service in bindModel, so the on*Created,
 * on*Updated and on*Deleted callbacks below are driven by that service. It is also registered on
 * the default event holder for onSubscribeEvent.
 */
public class FilesPresenterImpl
        extends BasePresenter<FilesView, Binder2>
        implements FilesPresenter, ItemLoader, FolderProvider, SignatureService.BinderEventListener, SignatureService.SignatureListener {
    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "j";
    private FilesView view;
    /**
     * Object id of the bound binder, set in bindModel. attachView subscribes with it, and the
     * share-download methods build their URLs from it; cleanup clears it.
     */
    private String binderId;

    /**
     * Set by shareFile only for a signature file, to that file's converted PDF. Event 112 with
     * action 2 emails a public link for it and resets it to null on both success and failure.
     */
    private BinderFileResource publicLinkTarget;

    /**
     * Folder shown in the view; null is the top level. openFolder(null) lists entries for a null
     * folder, and it also gathers the signature summary flags below only in that case.
     */
    private Folder3 currentFolder;
    /**
     * Signature summary flags. openFolder resets them to false/0 on every call and refills them
     * only when the top level is opened.
     */
    private boolean hasPendingSignature;
    private boolean hasMySignature;
    private long latestUpdateTime;
    /**
     * Long-lived file service created in bindModel with this presenter as its listener. It does
     * the folder listings, createFolder and cancelUpload; most other actions use a fresh service
     * instead.
     */
    private SignatureService fileInteractor;
    /**
     * Supplies the binder, through getBinder, to the short-lived services. It also handles
     * subscription, signature decline and delete, and public view links.
     */
    private BinderApi binderInteractor;

    /**
     * List staged by setFilesToCopy and consumed by copyFiles when event 125 arrives. It is set to
     * null after every copy attempt, successful or not.
     */
    private List<BoardFile> copyingFiles;
    /**
     * List staged by setFilesToMove and consumed by moveFiles for event 126 with module 5. Like
     * copyingFiles, it is cleared after each attempt.
     */
    private List<BoardFile> movingFiles;

    /**
     * The three selection lists hold whatever the last successful share link was made for:
     * shareFiles, shareFolder or shareFile in its non-signature branch. Event 112 with action 3
     * emails links for exactly these items.
     */
    private List<BoardFile> selectedFiles = new ArrayList<>();
    private List<Folder3> selectedFolders = new ArrayList<>();
    private List<Page2> selectedItems = new ArrayList<>();

    /**
     * Set when createFolder starts syncing a local board, so later createFolder calls do not start
     * another sync. It stays set until cleanup.
     */
    private boolean syncing;

    private Binder2 binder;
    /**
     * Tags from fetchOwnerCap's "tags" entry. While null, isShareEnabled and canCopyToOtherBinders
     * both return true.
     */
    private Map<String, String> binderTags;
    /**
     * Filled from fetchOwnerCap's "has_board_owner_delegate" entry on each online change; false
     * until then.
     */
    private boolean hasBoardOwnerDelegate;

    /**
     * Holds the element list delivered to loadItems' callback. It is cleared at the start of each
     * loadItems call.
     */
    private AtomicReference<List<PageElement>> elementsRef = new AtomicReference<>();

    /**
     * The two refs are filled by openFolder's listing callbacks and read by openFolder right after
     * those calls are issued. The view therefore gets a list only if its callback has already run
     * by that point; otherwise it gets null.
     */
    private AtomicReference<List<Folder3>> subFoldersRef = new AtomicReference<>();
    private AtomicReference<List<BoardFile>> subFilesRef = new AtomicReference<>();

    @Override
    public void backToParentFolder() {
        // At the top level (currentFolder null) this does nothing; otherwise it opens the parent,
        // which is null for a first-level folder.
        if (currentFolder != null) {
            openFolder(currentFolder.getParentFolder());
        }
    }

    @Override
    public void onSignaturesCreated(List<SignatureFile> files) {
        // Reloads only at the top level or inside a sign folder, the two places whose content
        // depends on signature files: the top level computes the summary flags and a sign folder
        // lists the signature files. The null test comes first so isSignFolder is never called on
        // null.
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    @Override
    public void onFilesCreated(List<BoardFile> files) {
        // New files are forwarded without the current-folder filter that onFilesUpdated and
        // onFilesDeleted apply.
        if (files != null && !files.isEmpty() && view != null) {
            view.onFilesAdded(files);
        }
    }

    @Override
    public void onFoldersCreated(List<Folder3> folder3s) {
        // Removes folders whose parent is not the open folder from the caller's list in place, so
        // the list must be modifiable. The view then receives the trimmed list, which can be
        // empty.
        if (folder3s != null && !folder3s.isEmpty()) {
            for (Iterator<Folder3> iterator = folder3s.iterator(); iterator.hasNext(); ) {
                Folder3 folder = iterator.next();
                if (!isInCurrentFolder(folder)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.onFoldersAdded(folder3s);
            }
        }
    }

    @Override
    public boolean isShareEnabled() {
        // Returns false only when the "Show_Share" tag is present with a value other than "1". For
        // example, tags {"Show_Share":"0"} give false, while no tags or {"Show_Share":"1"} give
        // true.
        if (binderTags == null || !binderTags.containsKey("Show_Share") || binderTags.get("Show_Share").equals("1"))
            return true;
        return false;
    }

    @Override
    public void onItemsCreated(List<Page2> items) {
        // Collects the file of each page, skipping null pages and pages without a file. The result
        // goes through onFilesUpdated, which drops files outside the open folder.
        if (items != null && !items.isEmpty()) {
            List<BoardFile> files = new ArrayList<>();
            for (Page2 item : items) {
                if (item != null) {
                    BoardFile file = item.getFile();
                    if (file != null) {
                        files.add(file);
                    }
                }
            }
            onFilesUpdated(files);
        }
    }

    @Override
    public void onFoldersUpdated2(List<Folder3> folder3s) {
        // If the open folder itself is among the updated folders, the view goes up to its parent
        // instead of receiving the update. Otherwise the whole list is forwarded unfiltered.
        if (folder3s != null && !folder3s.isEmpty()) {
            boolean removeCurrent = false;
            for (Folder3 folder : folder3s) {
                if (folder != null && folder.equals(currentFolder)) {
                    removeCurrent = true;
                    break;
                }
                isInCurrentFolder(folder);
            }
            if (removeCurrent) {
                if (currentFolder != null) {
                    openFolder(currentFolder.getParentFolder());
                }
            } else if (view != null) {
                view.onFoldersUpdated(folder3s);
            }
        }
    }

    @Override
    public void shareFiles(List<BoardFile> files) {
        // The progress shown here is hidden in both callbacks, but only when a view is still
        // attached.
        if (view != null) {
            view.showProgress();
        }
        // Fresh service bound to the binder with null listeners, so its changes do not come back
        // through this presenter's listener methods.
        SignatureService fileService = new BinderFileServiceImpl();
        fileService.requestSignature(binderInteractor.getBinder(), null, null);
        fileService.updateFileAttributes(files, null, new ResultHandler() {
            @Override
            public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    // On success the selection is replaced by exactly these files, so a later
                    // email request (event 112, action 3) sends links for them. This happens only
                    // while a view is attached.
                    selectedFolders.clear();
                    selectedFiles.clear();
                    selectedItems.clear();
                    selectedFiles.addAll(files);
                    view.onShareLink(files, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onShareError(files, code, message);
                }
            }
        });
    }

    @Override
    public Folder3 getFolder() {
        return currentFolder;
    }

    @Override
    public boolean isSelectionDisabled() {
        // True when either the user board or the sub board is local or has a meet started; false
        // when no binder is bound.
        if (this.binder != null) {
            if (this.binder.getUserBoard() != null && (this.binder.getUserBoard().isLocal() || this.binder.getUserBoard().isMeetStarted())) {
                return true;
            }
            if (this.binder.getSubBoard() != null && (this.binder.getSubBoard().isLocal() || this.binder.getSubBoard().isMeetStarted())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFilesUpdated(List<BoardFile> files) {
        // Drops files whose parent is not the open folder from the caller's list in place before
        // the view sees them.
        if (files != null && !files.isEmpty()) {
            for (Iterator<BoardFile> iterator = files.iterator(); iterator.hasNext(); ) {
                BoardFile file = iterator.next();
                if (!isInCurrentFolder(file)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.onFilesUpdated(files);
            }
        }
    }

    @Override
    public void onFilesDeleted(List<BoardFile> files) {
        // Same in-place filtering as onFilesUpdated, so the view removes only entries it is
        // showing.
        if (files != null && !files.isEmpty()) {
            for (Iterator<BoardFile> iterator = files.iterator(); iterator.hasNext(); ) {
                BoardFile file = iterator.next();
                if (!isInCurrentFolder(file)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.onFilesDeleted(files);
            }
        }
    }

    @Override
    public void onItemsDeleted(List<Page2> items) {
        // Deleted pages reach the view as a page update, without folder filtering.
        if (view != null) {
            view.onPagesUpdated(items);
        }
    }

    @Override
    public void clearSelectedFiles() {
        // cleanup sets all three lists to null together, so checking selectedFiles alone is enough
        // to guard the three clears.
        if (selectedFiles != null) {
            selectedFiles.clear();
            selectedFolders.clear();
            selectedItems.clear();
        }
    }

    @Override
    public void refreshFolder() {
        // Reruns openFolder on the same folder. That clears the cached lists, reissues the
        // listings and recomputes the flags at the top level.
        openFolder(currentFolder);
    }

    @Override
    public void deleteFiles(List<BoardFile> files) {
        // For a list whose first element is a signature file, only that first element is deleted,
        // through binderInteractor, and the method returns.
        if (files != null && files.get(0) instanceof SignatureFile) {

            binderInteractor.deleteSignatureFile(files.get(0), new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", code, message);
                }
            });
            return;
        }

        // Other files are deleted together by a fresh service. Both callbacks do nothing for the
        // view, and failures are only logged.
        SignatureService fileService = new BinderFileServiceImpl();
        fileService.requestSignature(binderInteractor.getBinder(), null, null);
        fileService.deleteFiles2(files, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", code, message);
            }
        });
    }

    @Override
    public void cleanup() {
        // Each interactor is cleaned before it is nulled. Afterwards the null checks in
        // createFolder's else branch, cancelUpload, shareDownloadedFile and onOnlineChanged skip
        // their service calls.
        if (fileInteractor != null) {
            fileInteractor.cleanup();
            fileInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        currentFolder = null;
        binderId = null;
        subFoldersRef.set(null);
        subFilesRef.set(null);
        copyingFiles = null;
        movingFiles = null;
        selectedFiles = null;
        selectedItems = null;
        selectedFolders = null;
        elementsRef.set(null);
        syncing = false;
        // Pairs with the register call in bindModel, so no more bus events reach onSubscribeEvent.
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    @Override
    public void onSignaturesDeleted(List<SignatureFile> signatureFiles) {
        // Same reload rule as onSignaturesCreated.
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    @Override
    public void onFoldersDeleted(List<Folder3> folder3s) {
        // Filters the caller's list in place to folders directly inside the open folder.
        if (folder3s != null && !folder3s.isEmpty()) {
            for (Iterator<Folder3> iterator = folder3s.iterator(); iterator.hasNext(); ) {
                Folder3 folder = iterator.next();
                if (!isInCurrentFolder(folder)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.onFoldersDeleted(folder3s);
            }
        }
    }

    /**
     * Otto subscriber on the default holder registered in bindModel; it dispatches on the payload
     * id.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder payload) {
        switch (payload.getId()) {
            case 112: { // send public links by email
                // The tag carries the recipients as ContactInfo objects. A null tag gives an empty
                // address list, which is still passed on.
                int actionId = payload.getExtras().getInt("email_public_link_type");
                List to = (List) payload.getTag();
                List<String> toEmails = new ArrayList<>();
                if (to != null) {
                    for (ContactInfo info : (List<ContactInfo>) to) {
                        toEmails.add(info.getEmail());
                    }
                }
                if (view != null) {
                    view.showProgress();
                }
                // Action 3 emails links for the current selection and does nothing when all three
                // selection lists are empty.
                if (actionId == 3) {
                    if (selectedFolders.size() == 0 && selectedFiles.size() == 0 && selectedItems.size() == 0) {
                        return;
                    }
                    SignatureService fileService = new BinderFileServiceImpl();
                    fileService.requestSignature(binder, null, null);
                    // The selection is cleared on both outcomes, so the same items are not sent
                    // again by a later request.
                    fileService.shareFolders(selectedFolders, selectedFiles, selectedItems, toEmails, null, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            selectedFiles.clear();
                            selectedFolders.clear();
                            selectedItems.clear();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            selectedFiles.clear();
                            selectedFolders.clear();
                            selectedItems.clear();
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                } else if (actionId == 2) {
                    // Action 2 emails the link for the signature file last shared through
                    // shareFile; nothing is sent if no such target is pending.
                    if (publicLinkTarget != null) {
                        binderInteractor.emailPublicViewUrl(publicLinkTarget, toEmails, null, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                publicLinkTarget = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                publicLinkTarget = null;
                            }
                        });
                    }
                }
                break;
            }
            case 120: { // reload request
                // A reload is passed to the view only when the request came from "FILES"; null
                // extras are ignored.
                Bundle extras = payload.getExtras();
                if (extras != null && "FILES".equals(extras.getString("REQUEST_FROM"))) {

                    if (view != null) {
                        view.refreshFiles();
                    }
                }
                break;
            }
            case 125: { // copy files
                // The target folder comes from the parcelled FileVO and stays null when none is
                // given. The target binder comes from the tag; copyFiles copies the files staged
                // earlier by setFilesToCopy.
                Bundle bundle = payload.getExtras();
                FileVO fileVO = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                Folder3 targetFolder = null;
                if (fileVO != null) {
                    targetFolder = fileVO.toFolder();
                }
                List<String> fileNames = bundle.getStringArrayList("arg_file_list");
                copyFiles((UserBinder) payload.getTag(), targetFolder, fileNames);
                break;
            }
            case 126: { // files action
                Bundle bundle = payload.getExtras();
                // Only module 5 is handled here; it moves the files staged by setFilesToMove.
                // Other modules fall through with no effect.
                int module = bundle.getInt("action_module");
                switch (module) {
                    case 5:
                        FileVO fileVO = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                        Folder3 targetFolder = null;
                        if (fileVO != null) {
                            targetFolder = fileVO.toFolder();
                        }
                        List<String> fileNames = bundle.getStringArrayList("arg_file_list");
                        moveFiles((UserBinder) payload.getTag(), targetFolder, fileNames);
                        break;
                }
                break;

            }
        }
    }

    @Override
    public void onSignaturesUpdated(List<SignatureFile> signatureFiles) {
        // Besides the same reload rule as onSignaturesCreated, the changed files are always passed
        // to the view.
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
        if (view != null) {
            view.onSignFilesChanged(signatureFiles);
        }
    }

    /**
     * True when the folder's parent is the same reference as the open folder or equals it. At the
     * top level (currentFolder null) a folder with a null parent matches, and any folder with a
     * parent does not.
     */
    private boolean isInCurrentFolder(Folder3 folder) {
        if (folder == null) {
            return false;
        }
        Folder3 parentFolder = folder.getParentFolder();
        if (currentFolder == parentFolder) {
            return true;
        }
        if (parentFolder != null && parentFolder.equals(currentFolder)) {
            return true;
        }
        return false;
    }

    @Override
    public void shareFolder(Folder3 folder) {
        if (view != null) {
            view.showProgress();
        }
        SignatureService fileService = new BinderFileServiceImpl();
        fileService.requestSignature(binderInteractor.getBinder(), null, null);
        fileService.setFolderAccessLevel(folder, new ResultHandler() {
            @Override
            public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    selectedFolders.clear();
                    selectedFiles.clear();
                    selectedItems.clear();
                    selectedFolders.add(folder);
                    view.onShareLink(folder, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onShareError(folder, code, message);
                }
            }
        });
    }

    @Override
    public void setFilesToCopy(List<BoardFile> files) {
        // Stores the caller's list itself. copyFiles later reads it when event 125 arrives.
        copyingFiles = files;
    }

    @Override
    public void createFolder(String name) {
        // a local board is synced to the server first, the folder is then created through an event
        if (!syncing && binder.isLocal()) {
            // The sync result is used to look up the UserBinder. A CREATE_FOLDER ActionEvent
            // carrying the requested name is then posted on the greenrobot EventBus, so a handler
            // of that event creates the folder; this presenter does not.
            LocalBoardUtils.syncLocalBoard(binder.getId(), new Callback<String>() {
                @Override
                public void onCompleted(String response) {
                    Log.i(TAG, "syncLocalBoard: response={}", response);
                    InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeById(response, new Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            Log.i(TAG, "queryBinder: success");
                            ActionEvent event = new ActionEvent(ActionEvent.EventType.CREATE_FOLDER,
                                    binder.getId(), userBinder);
                            event.setTitle(name);
                            org.greenrobot.eventbus.EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "queryBinder: errorCode={}, message={}", errorCode, message);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "syncLocalBoard: errorCode={}, message={}", errorCode, message);
                }
            });
            // Set right after the sync request is issued. While syncing is set and the binder is
            // still local, neither branch runs, so further calls are ignored.
            syncing = true;
        } else if (!binder.isLocal() && fileInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            // The folder is created under the open folder, and on success the view switches into
            // it through openFolder.
            fileInteractor.createFolder(name, currentFolder, new Callback<Folder3>() {
                @Override
                public void onCompleted(Folder3 folder) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    openFolder(folder);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public boolean isEditable() {
        // Same result as canManageFiles; both delegate to
        // ConversationUtil.isAccessRestrictedBinder.
        return ConversationUtil.isAccessRestrictedBinder(binder);
    }

    @Override
    public void setFilesToMove(List<BoardFile> files) {
        movingFiles = files;
    }

    /**
     * Recursive: a folder counts as empty only when it has no files and every subfolder, at any
     * depth, is empty too. For example, folder A with no files whose subfolder B holds one file is
     * not empty.
     */
    private boolean isFolderEmpty(Folder3 folder) {
        List<BoardFile> files = folder.getFiles();
        if (files != null && !files.isEmpty()) {
            return false;
        }
        for (Folder3 subFolder : folder.getSubFolders()) {
            if (!isFolderEmpty(subFolder)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void deleteFolder(Folder3 folder) {
        // Only an empty folder is sent to the service, as setFolderLocked(folder, true). A folder
        // with files anywhere below it produces onFolderNotEmpty instead.
        showProgress();
        if (isFolderEmpty(folder)) {
            SignatureService fileService = new BinderFileServiceImpl();
            fileService.requestSignature(binderInteractor.getBinder(), null, null);
            fileService.setFolderLocked(folder, true, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteFolder(), errorCode={}, message={}", errorCode, message);
                    hideProgress();
                }
            });
        } else {
            hideProgress();
            if (view != null) {
                view.onFolderNotEmpty();
            }
        }
    }

    @Override
    public void detachView() {
        // Every callback checks view for null, so results that arrive after this are dropped
        // rather than delivered to a detached view.
        view = null;
    }

    /**
     * Subscribes to the page's elements and returns the list delivered for this page so far; this
     * may be null if delivery is asynchronous.
     */
    @Override
    public List<PageElement> loadItems(Page2 page) {
        // A fresh PageRepository is attached to the page. elementsRef is shared across calls, so
        // it is cleared before listing to avoid returning an earlier page's elements.
        CommentService elementService = new PageRepository();
        elementService.attach(page, null);
        elementsRef.set(null);
        elementService.listElements(new Callback<List<PageElement>>() {
            @Override
            public void onCompleted(List<PageElement> elements) {
                elementsRef.set(elements);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }
        });
        // returns whatever the callback has delivered so far
        return elementsRef.get();
    }

    @Override
    public void onFolderChanged(Folder3 folder) {
        // Only a change to the open folder closes the add panel.
        if (folder != null && folder.equals(currentFolder)) {
            if (view != null) {
                view.closeAddPanel();
            }
        }
    }

    private void moveFiles(final UserBinder target, Folder3 targetFolder, List<String> newNames) {
        // A missing target binder or missing staged list clears the staging, so a stale list is
        // never reused by a later move event.
        if (target == null || movingFiles == null) {
            movingFiles = null;
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        showProgress();
        SignatureService fileService = new BinderFileServiceImpl();
        fileService.requestSignature(binderInteractor.getBinder(), null, null);
        // Requested names are turned into unique ones based on the staged files before the call.
        // copyFiles2 then receives the staged files with the target binder and folder.
        List<String> uniqueNames = FileInfoUtils.buildUniqueNames(movingFiles, newNames);
        fileService.copyFiles2(movingFiles, target, targetFolder, uniqueNames, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // movingFiles is cleared and progress hidden on both outcomes. The view learns the
                // result through onMoveSuccess or onMoveFailed.
                movingFiles = null;
                hideProgress();
                if (view != null) {
                    view.onMoveSuccess(target);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                movingFiles = null;
                hideProgress();
                if (view != null) {
                    view.onMoveFailed();
                }
                Log.e(TAG, "Error when moveFiles: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void bindModel(Binder2 binder) {
        // Registration comes first so bus events can reach onSubscribeEvent. The long-lived file
        // service gets this presenter as both listeners, which drives the on*Created, on*Updated
        // and on*Deleted methods.
        DefaultHolders.getDefaultHolder().register(this);
        this.binder = binder;
        fileInteractor = new BinderFileServiceImpl();
        fileInteractor.requestSignature(binder, this, this);
        binderInteractor = new BinderServiceImpl();
        binderId = binder.getObjectId();
    }

    @Override
    public void cancelUpload(BoardFile file) {
        // Uses the long-lived service and does nothing after cleanup. The outcome is only logged.
        if (fileInteractor != null) {
            fileInteractor.deleteFile(file, new Callback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "cancelUploadingFile(), success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "cancelUploadingFile(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Same matching rule as the folder overload, applied to the file's EntityBase parent. At the
     * top level, files with a null parent match.
     */
    private boolean isInCurrentFolder(BoardFile file) {
        if (file == null) {
            return false;
        }
        EntityBase parentFolder = file.getParent();
        if (currentFolder == parentFolder) {
            return true;
        }
        if (parentFolder != null && parentFolder.equals(currentFolder)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canCopyToOtherBinders() {
        // Same tag rule as isShareEnabled, for "Allow_CopyMove_AnotherBinder": false only when the
        // tag is present with a value other than "1".
        if (binderTags == null || !binderTags.containsKey("Allow_CopyMove_AnotherBinder") || binderTags.get("Allow_CopyMove_AnotherBinder").equals("1"))
            return true;

        return false;
    }

    @Override
    public boolean isManagedBinder() {
        // Reflects the last fetchOwnerCap result; false before the first online change.
        return hasBoardOwnerDelegate;
    }

    @Override
    public void rotateFile(BoardFile file) {

        // use a new fileInteractor
        SignatureService fileService = new BinderFileServiceImpl();
        fileService.requestSignature(binderInteractor.getBinder(), null, null);
        // No callback is given, so neither success nor failure reaches this presenter.
        fileService.setFileTimestamp(file, 90L);
    }

    @Override
    public void attachView(FilesView view) {
        this.view = view;
        // The progress shown here is hidden by openFolder, which runs when the online state is
        // reported.
        this.view.showProgress();
        // The listener is installed before subscribeBinder is called at the end of this method.
        binderInteractor.setBinderListener(new BinderApi.BinderListener() {

            @Override
            public void onOnlineChanged(boolean online) {
                // Each online change refetches the owner capabilities, members and bots when the
                // interactor still exists. The current folder is reopened in every case.
                if (binderInteractor != null) {
                    binderInteractor.fetchOwnerCap(new Callback<Map<String, Object>>() {
                        @Override
                        public void onCompleted(Map<String, Object> resultMap) {
                            // Each key updates its value only when present, and fetch errors are
                            // ignored, so earlier values remain.
                            if (resultMap.containsKey("has_board_owner_delegate")) {
                                hasBoardOwnerDelegate = (boolean) resultMap.get("has_board_owner_delegate");
                            }
                            if (resultMap.containsKey("tags")) {
                                binderTags = (Map<String, String>) resultMap.get("tags");
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                    binderInteractor.retrieveVisibleMembers(new Callback<List<BoardMember>>() {
                        @Override
                        public void onCompleted(List<BoardMember> resultMap) {
                            if (view != null) {
                                view.onBinderMembersLoaded(resultMap);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                    binderInteractor.fetchBots(new Callback<List<Bot>>() {
                        @Override
                        public void onCompleted(List<Bot> bots) {
                            if (view != null) {
                                view.showBots(bots);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                }
                openFolder(currentFolder);
            }

            @Override
            public void onPagesAdded2(List<BoardMember> members) {
                if (view != null) {
                    view.onBinderUpdated();
                }
                if (currentFolder != null && currentFolder.isSignFolder()) {
                    for (BoardMember boardMember : members) {
                        if (boardMember.isMyself()) {
                            refreshFolder();
                            return;
                        }
                    }
                }
            }

            @Override
            public void onPagesRemoved2(List<BoardMember> members) {

            }

            @Override
            public void onPagesChanged(List<BoardMember> members) {

            }

            @Override
            public void onError2(int errorCode, String errorMessage) {

            }

            @Override
            public void onCompleted2() {

            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {

            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {

            }

            @Override
            public void onPageProgress(BoardMember member, long completed) {
            }

            @Override
            public void onWarning(int errorCode, String errorMessage) {

            }

            @Override
            public void onSynced() {
            }

            @Override
            public void onDeclined() {
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onCleared() {
                // A cleared binder only triggers onBinderUpdated; the open folder is not reloaded
                // here.
                if (view != null) {
                    view.onBinderUpdated();
                }
            }
        });
        // Uses the binderId set in bindModel, so bindModel must have run first.
        binderInteractor.subscribeBinder(binderId, null);
    }

    @Override
    public void openFolder(Folder3 folder) {
        // The previous folder is kept so the view can be told about the move from old to new.
        Folder3 oldFolder = currentFolder;
        this.currentFolder = folder;
        if (view != null) {
            view.onFolderOpened(folder);
            view.onFolderMoved(oldFolder, folder);
        }
        // Cleared so lists from the previously open folder are never reported for the new one if
        // the listings have not delivered by the time they are read below.
        subFoldersRef.set(null);
        subFilesRef.set(null);
        if (folder != null && folder.isSignFolder()) {
            // The view is only updated while it is attached.
            if (view != null) {
                view.setContentVisible(false);
                view.updateViewModeForFolder(folder);
            }
            // In a sign folder only signature files are listed, leaving out those with status 10.
            // For example, statuses 10, 20 and 30 give two files. The subfolder ref stays null.
            fileInteractor.listSignatureFiles(new Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> signatureFiles) {
                    List<BoardFile> files = new ArrayList<>();
                    for (SignatureFile file : signatureFiles) {
                        if (file.getStatus() != 10) {
                            files.add(file);
                        }
                    }
                    subFilesRef.set(files);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeSignatureFiles - onError() called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            if (view != null) {
                view.setContentVisible(true);
                view.updateViewModeForFolder(null);
            }
            // For any other folder, including the top level, the subfolders and files of the
            // folder just opened are listed.
            fileInteractor.listSubfolders(currentFolder, new Callback<List<Folder3>>() {
                @Override
                public void onCompleted(List<Folder3> folder3s) {
                    subFoldersRef.set(folder3s);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
                }
            });
            fileInteractor.listFolderFiles(currentFolder, new Callback<List<BoardFile>>() {
                @Override
                public void onCompleted(List<BoardFile> boardFiles) {
                    subFilesRef.set(boardFiles);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                }
            });
        }

        // Reset on every open, so these stay false and 0 for any folder other than the top level.
        hasPendingSignature = false;
        hasMySignature = false;
        latestUpdateTime = 0l;
        if (folder == null) {
            // At the top level the signature files are scanned. latestUpdateTime becomes the
            // highest updated time seen, any status other than 10 sets hasPendingSignature, and a
            // status-20 file whose current signee is the user sets hasMySignature and stops the
            // scan. For example, times 5 (status 20, own) then 9 give latest 5, because the loop
            // breaks first.
            fileInteractor.listSignatureFiles(new Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> signatureFiles) {
                    if (signatureFiles != null && !signatureFiles.isEmpty()) {
                        for (SignatureFile file : signatureFiles) {
                            if (file.getUpdatedTime() > latestUpdateTime) {
                                latestUpdateTime = file.getUpdatedTime();
                            }
                            if (file.getStatus() != 10) {
                                hasPendingSignature = true;
                            }
                            if (file.getStatus() == 20 && file.getCurrentSignee() != null && file.getCurrentSignee().getActor().isMyself()) {
                                hasMySignature = true;
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
        if (view != null) {
            view.hideProgress();
            // A sign folder with a null or empty file list at this point is left for the top
            // level. That recursive call cannot repeat, since null is never a sign folder. None of
            // this runs without a view.
            if (currentFolder != null && currentFolder.isSignFolder() && (subFilesRef.get() == null || subFilesRef.get().isEmpty())) {
                openFolder(null);
            } else {
                view.onDataLoaded(subFoldersRef.get(), subFilesRef.get(), hasPendingSignature, hasMySignature, latestUpdateTime);
            }
        }
    }

    @Override
    public void createTask(String type, List<String> pageIds, Callback<Task> callback) {
        // A fresh repository bound to the binder creates the task. The caller's callback receives
        // the result directly, with no handling here.
        CollectionService todoManager = new RemoteTodoRepository();
        todoManager.setListener(binderInteractor.getBinder(), null);
        todoManager.createItem(type, null, pageIds, callback);
    }

    @Override
    public void attachToTodo(Task item, List<EntityBase> referrableObjects) {
        // The reference service is registered on the task and cleaned up after either outcome, so
        // it is released once the call finishes.
        final BinderRepository referenceService = new TodoManager();
        referenceService.registerListener(item, null);
        referenceService.addEntities(referrableObjects, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                referenceService.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createReferences(), errorCode={}, message={}", errorCode, message);
                referenceService.cleanup();
            }
        });
    }

    @Override
    public void renameFile(BoardFile file, String name) {
        SignatureService fileService = new BinderFileServiceImpl();
        fileService.requestSignature(binderInteractor.getBinder(), null, null);
        // When the file has a non-empty original name, it is appended after a dot: name "a" with
        // original name "b" becomes "a.b". A null or empty original name leaves the name
        // unchanged.
        fileService.renameFile2(file, !org.apache.commons.lang3.StringUtils.isEmpty(file.getOriginalName()) ? (name + "." + file.getOriginalName()) : name, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void renameFolder(Folder3 folder, String name) {
        SignatureService fileService = new BinderFileServiceImpl();
        fileService.requestSignature(binderInteractor.getBinder(), null, null);
        // The name is sent as given; success changes nothing here and failure is only logged.
        fileService.renameFolder(folder, name, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "renameFolder(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void shareFile(BoardFile file) {
        // For a signature file the link is made for its converted PDF, which is also kept in
        // publicLinkTarget for a later email (event 112, action 2). This branch shows no progress
        // and leaves the selection untouched.
        if (file instanceof SignatureFile) {
            publicLinkTarget = ((SignatureFile) file).getConvertedPdf();
            binderInteractor.fetchPublicViewUrl(publicLinkTarget, new ResultHandler() {
                @Override
                public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (view != null) {
                        view.onShareLink(file, viewUrl, pictureUrl, downloadUrl);
                    }

                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", code, message);
                }
            });
        } else {
            if (view != null) {
                view.showProgress();
            }
            SignatureService fileService = new BinderFileServiceImpl();
            fileService.requestSignature(binderInteractor.getBinder(), null, null);
            // Other files get their link through setFileAccessLevel. On success the selection
            // becomes just this file.
            fileService.setFileAccessLevel(file, new ResultHandler() {
                @Override
                public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (view != null) {
                        view.hideProgress();
                        selectedFolders.clear();
                        selectedFiles.clear();
                        selectedItems.clear();
                        selectedFiles.add(file);
                        view.onShareLink(file, viewUrl, pictureUrl, downloadUrl);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onShareError(file, code, message);
                    }
                }
            });
        }
    }

    private void copyFiles(final UserBinder target, Folder3 targetFolder, List<String> newNames) {
        // A missing target binder or missing staged list clears the staging and returns without
        // calling the service.
        if (target == null || copyingFiles == null) {
            copyingFiles = null;
            return;
        }
        showProgress();
        SignatureService fileService = new BinderFileServiceImpl();
        // The feed-suppression flag is read from FlagManager and passed to searchFiles with the
        // target's board id, the target folder and the unique names.
        boolean suppress = FlagManager.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
        fileService.requestSignature(binderInteractor.getBinder(), null, null);
        newNames = FileInfoUtils.buildUniqueNames(copyingFiles, newNames);
        fileService.searchFiles(copyingFiles, target.getBoardId(), targetFolder, newNames, suppress, false, new Callback<List<BoardFile>>() {
            @Override
            public void onCompleted(List<BoardFile> boardFiles) {
                // copyingFiles is cleared and progress hidden on both outcomes. The view hears
                // onCopySuccess or onCopyFailed.
                copyingFiles = null;
                hideProgress();
                if (view != null) {
                    view.onCopySuccess(target);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                copyingFiles = null;
                hideProgress();
                if (view != null) {
                    view.onCopyFailed();
                }
                Log.e(TAG, "Error when copyFiles: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void shareDownloadedFile(final String urlSuffix, BinderFileResource target, final BoardFile file) {
        // A null target returns at once, and nothing happens after cleanup because
        // binderInteractor is then null.
        if (target == null) {
            return;
        }
        final String fileName = target.getFileNameWithExtension();

        if (binderInteractor != null) {
            showProgress();
            binderInteractor.fetchPublicViewUrl(target, new ResultHandler() {
                @Override
                public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    // The share URL is the domain, "/board/", the binderId and the suffix,
                    // followed by the tail of downloadUrl from its last "&t=". For example, a
                    // downloadUrl ending "x?a=1&t=abc" adds "&t=abc".
                    String url = BinderSdkController.getInstance().getDomainUrl() + "/board/" + binderId + urlSuffix;
                    url = url + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if (view != null) {
                        view.onFileDownloaded(url, fileName, file);
                    }
                    hideProgress();

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (view != null) {
                        // If the public link cannot be fetched, the target's own URL is used with
                        // its resource file. Only when that URL is empty does the view get an
                        // error.
                        String link = target.getUrl();
                        if (TextUtils.isEmpty(link)) {
                            view.onError(errorCode, message);
                        } else {
                            view.onFileDownloaded(link, fileName, target.getResourceFile());
                        }
                    }
                    hideProgress();
                }
            });
        }

    }

    @Override
    public void shareDownloadedPages(final String urlSuffix, final List<Page2> items, boolean workPdf) {
        if (items != null && !items.isEmpty()) {
            // The name comes from the first page only: its file name, or else its page number.
            // Page type 70 adds ".mp4", and without workPdf the name is cut at its first dot and
            // ".pdf" is added. For example, "plan.v2.docx" becomes "plan.pdf", and page 3 of type
            // 70 becomes "3.mp4" and then "3.pdf".
            Page2 item = items.get(0);
            BoardFile file = item.getFile();
            String fileName = null;
            if (file != null) {
                fileName = file.getName();
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(item.getPageNumber());
            }
            if (item.getPageType() == 70) {
                fileName = fileName + ".mp4";
            }
            if (!workPdf) {
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.indexOf("."));
                }
                fileName = fileName + ".pdf";
            }
            final String myFileName = fileName;
            if (view != null) {
                view.showProgress();
            }
            SignatureService fileService = new BinderFileServiceImpl();
            fileService.requestSignature(binderInteractor.getBinder(), null, null);
            // The link is requested for the pages, with a null file list. The URL is built as in
            // shareDownloadedFile, and the view receives the first page's file, which may be null.
            fileService.updateFileAttributes(null, items, new ResultHandler() {
                @Override
                public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String url = BinderSdkController.getInstance().getDomainUrl() + "/board/" + binderId + urlSuffix;
                    url = url + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if (view != null) {
                        view.hideProgress();
                        view.onFileDownloaded(url, myFileName, file);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onError(code, message);
                    }
                }
            });
        }
    }

    @Override
    public boolean canManageFiles() {
        // Same result as isEditable.
        return ConversationUtil.isAccessRestrictedBinder(binder);
    }

    @Override
    public void declineSignFile(final SignatureFile file, final String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", file, reason);
        showProgress();
        // An error code 400 with the message "item object not found" is reported as
        // onSignFileDeleted; every other failure shows the generic error.
        binderInteractor.declineSignatureFile(file, reason, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                if (view != null) {
                    if (errorCode == 400 && "item object not found".equals(message)) {
                        view.onSignFileDeleted();
                    } else {
                        view.showUnknownError();
                    }
                }
            }
        });
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onItemsUpdated(List<Page2> items) {

    }
}
