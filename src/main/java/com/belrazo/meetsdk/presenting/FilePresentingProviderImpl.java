/*
 * Connects a meeting session to a file-sharing screen: it uploads or creates a file from one of
 * several sources, then makes a page of that file the shared page by calling ensurePresenter and
 * then joinMeet on the session. The componentValid flag gates nearly every public call. Only
 * joinSharing sets it, and resetSharingState and cleanup clear it. Every asynchronous completion
 * checks the flag again, so results that arrive after the component closed are dropped. A file
 * that has no first page yet leaves its caller's callback in pendingCallbacks until onPagesCreated
 * starts sharing or onFileUpdated fails it. init subscribes to board events that drive the
 * ShareFragment, and fragment events come back through the ShareCallback methods and are forwarded
 * to the component listener.
 */
package com.belrazo.meetsdk.presenting;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.belrazo.binder.annotation.view.PageViewFragment;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.service.AgentService;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderItemService;
import com.belrazo.binder.service.BoardEventSubscriber;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.service.MeetSession2;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.DocumentViewer;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.share.ShareCallback;
import com.belrazo.meetsdk.share.ShareFragment;
import com.belrazo.meetsdk.session.SessionStateListener;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the ChatComponent handed to callers, the session's page listener, the
 * ShareFragment's listener and a session state listener. Calls from all four sides therefore read
 * and write the same fields below, most importantly componentValid and pendingCallbacks.
 */
public class FilePresentingProviderImpl implements ChatComponent, MeetSession2.PageListener, ShareCallback, SessionStateListener {
    private static final String TAG = "b";
    /**
     * Set by the constructor and set to null by cleanup. Several methods dereference it without
     * their own null check; they run only after the componentValid check, and cleanup clears that
     * flag before nulling this field.
     */
    private MeetSession2 sessionInteractor;
    /**
     * Receives the events forwarded from the fragment and the board subscriber; every forwarding
     * method checks it for null, so leaving it unset just drops those events.
     */
    private ChatComponent.ChatComponentListener filePresentingListener;

    /**
     * Created and subscribed by init, and only while it is still null, so repeated init calls
     * reuse one subscriber; cleanup cleans it up and nulls it.
     */
    private BoardEventSubscriber pageSharing;

    /**
     * Becomes true on the first onSharingSwitched event and is cleared by resetSharingState and
     * cleanup; in the code here it otherwise only appears in log text.
     */
    private boolean sharingStarted;
    /**
     * Stored by joinSharing and told onViewerReady when the board reports that sharing stopped or
     * when a non-invited session has no pages left.
     */
    private DocumentViewer.DocumentViewerListener sharingListener;

    /**
     * Gate for the whole component: true only between joinSharing and the next resetSharingState
     * or cleanup. Share methods fail with code 260 while it is false, and async callbacks return
     * early once it turns false.
     */
    private boolean componentValid = false;
    /**
     * Maps a file whose pages are not ready to the callback of the share request that created it.
     * A null value marks an entry already handled by onPagesCreated. Lookups rely on BoardFile
     * equality, so the file object seen in a later page or update event must compare equal to the
     * one stored here.
     */
    private Map<BoardFile, com.belrazo.meetsdk.Callback<Void>> pendingCallbacks = new HashMap<>();
    /**
     * Created lazily by ensureFileImporter and shared by every upload path; cleanup drops it, so
     * the next upload builds a fresh one.
     */
    private ChatSender fileImporter;

    /**
     * Holds a filter listener set before the importer exists; ensureFileImporter hands it over
     * when it creates the importer.
     */
    private OnChatContentFilteredListener chatFilterListener;
    private Context context;
    private ShareFragment sharingFragment;
    private BinderSdkApi apiClient;
    /**
     * Time of the last laser-pointer request, used to throttle move events to one per 200 ms; both
     * laser methods refresh it.
     */
    private long lastLaserTime;
    /**
     * Created once by getAnnotationController and reused; the board subscriber and the fragment's
     * undo and redo state events update it when present.
     */
    private AnnotationTool toolManager;
    /**
     * One-shot listener: each path that fires it calls onDone once and then nulls it, so a
     * listener set once is notified at most once.
     */
    private ChatComponent.ReleaseListener releaseListener;

    /**
     * Starting lastLaserTime at construction time means a laser move sent within 200 ms of
     * creating the instance is dropped by the throttle in notifyLaserPointerMoved.
     */
    public FilePresentingProviderImpl(Context context, BinderSdkApi apiClient, MeetSession2 interactor) {
        Log.w(TAG, "FilePresentingProviderImpl");
        this.context = context;
        this.apiClient = apiClient;
        this.sessionInteractor = interactor;
        if (sessionInteractor != null) {
            sessionInteractor.removePageListener(this);
        }
        lastLaserTime = System.currentTimeMillis();
    }

    /**
     * Fires and drops the release listener; used when whiteboard creation fails. Calling it again
     * does nothing until setReleaseListener sets a new listener.
     */
    private void clearReleaseListener() {
        if (releaseListener != null) {
            releaseListener.onDone();
            releaseListener = null;
        }
    }

    /**
     * Re-enables page switching on the held fragment and detaches it so the fragment no longer
     * calls back into this object; it does nothing when no fragment is held.
     */
    private void releaseSharingFragment() {
        if (sharingFragment != null) {
            sharingFragment.enablePageSwitch();
            sharingFragment.setListener(null);
            sharingFragment = null;
        }
    }

    /**
     * Closing the gate here makes every in-flight upload or share callback that checks
     * componentValid return without reporting. pendingCallbacks is left as is, and onPagesCreated
     * and onFileUpdated ignore it while the gate is closed.
     */
    private void resetSharingState() {
        sharingStarted = false;
        componentValid = false;

        if (releaseListener != null) {
            releaseListener.onDone();
            releaseListener = null;
        }
    }

    /**
     * A cleared fragment is reported to the component listener as onItemRemoved, with this
     * component as the source.
     */
    @Override
    public void onClear() {
        if (filePresentingListener != null) {
            filePresentingListener.onItemRemoved(this);
        }
    }

    /**
     * The page reported as current is the session owner's value; it is null once cleanup has
     * dropped the session.
     */
    @Override
    public Page2 getCurrentPage() {
        if (sessionInteractor == null) return null;
        return sessionInteractor.getOwner();
    }

    /**
     * The fragment's hidden event is passed to the component listener as onItemAdded.
     */
    @Override
    public void onHidden() {
        if (filePresentingListener != null) {
            filePresentingListener.onItemAdded(this);
        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onEnded() {

    }

    /**
     * If the importer already exists, the listener goes straight to it. Otherwise it is kept until
     * ensureFileImporter creates the importer and applies it, so the order of this call and the
     * first upload does not matter.
     */
    @Override
    public void setChatContentFilteredListener(OnChatContentFilteredListener filteredListener) {
        Log.i(TAG, "setChatContentFilteredListener: mFileImportInteractor={}, listener={}", fileImporter, filteredListener);
        if (fileImporter != null) {
            fileImporter.setChatContentFilteredListener(filteredListener);
        } else {
            chatFilterListener = filteredListener;
        }
    }

    /**
     * Builds the shared importer on first use and binds it to a Binder2 whose object id is the
     * session passcode. It needs sessionInteractor to be non-null, which the gated callers ensure.
     */
    private void ensureFileImporter() {
        if (fileImporter == null) {
            fileImporter = new ChatFileCreator();
            Binder2 binder = new Binder2();
            binder.setObjectId(sessionInteractor.getPasscode());
            fileImporter.resendMessage(binder);
            fileImporter.setChatContentFilteredListener(chatFilterListener);
        }
    }

    /**
     * Presenter status is taken from the session's isInvited flag and is false once the session is
     * gone.
     */
    private boolean isPresenter() {
        if (sessionInteractor != null) {
            return sessionInteractor.isInvited();
        }
        return false;
    }

    /**
     * With a session present, the tag and text go to sessionInteractor.setPasscode; after cleanup
     * they fall back to a warning log.
     */
    public void logToSession(String text) {
        if (sessionInteractor != null) {
            sessionInteractor.setPasscode("FilePresentingProviderImpl", text);
        } else {
            Log.w("FilePresentingProviderImpl", text);
        }
    }

    /**
     * Checks run in a fixed order: a null callback returns silently, a closed gate gives 260, and
     * an empty path gives 2. Only then does the upload start. On completion a null file gives 772,
     * a file with a first page is shared at once, and a file without pages waits in
     * pendingCallbacks.
     */
    @Override
    public void shareVideoFile(String filePath, String fileName, com.belrazo.meetsdk.Callback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareVideoFile  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(MeetErrorImpl.fromCode(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (StringUtil.isNullOrEmpty(filePath)) {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid  file path!"));
            Log.e(TAG, "shareVideoFile  no video file!");
            return;
        }
        Log.i(TAG, "share video file and file path is " + filePath + ", name is " + fileName);
        ensureFileImporter();
        Callback fileCallback = new Callback<BoardFile>(){
            @Override
            public void onCompleted(BoardFile f_) {
                Log.i(TAG, "share video file - create video file complete and file is " + f_);
                // The upload is asynchronous; if the component closed meanwhile, the result is
                // dropped and the caller's callback is never invoked.
                if (!componentValid) {
                    return;
                }
                if (f_ == null) {
                    callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                } else {
                    //By default, we will start share once the file is added.
                    Page2 firstPage = f_.getFirstPage();
                    if (firstPage != null) {
                        startShareWithPage(firstPage, callback);
                    } else {
                        // The file has no pages yet, so the request is parked. onPagesCreated
                        // later shares the first page and completes this callback, while
                        // onFileUpdated removes it and fails it with 775.
                        pendingCallbacks.put(f_, callback);
                        Log.w(TAG, "shareFile file is Converting");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "create video file failed and error code is " + errorCode + ", error message is " + errorMsg);
                if (!componentValid) {
                    return;
                }
                callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
            }
        };
        // Same importer call that uploadLocalFile uses, except that the path is passed as given,
        // with no existence check first.
        fileImporter.sendContentMessage(null, filePath, fileName, false, null, fileCallback);
    }

    @Override
    public void shareExistedFile(com.belrazo.meetsdk.Callback<Void> callback) {
        // Unlike the upload methods, a null callback is allowed here; every failure report checks
        // it first.
        logToSession("shareExistedFile");
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        Log.i(TAG, "share existed file!");
        // The session's page list must be non-null, because isEmpty and get are called on it
        // without a check.
        List<EntityBase> pages = sessionInteractor.getPages();
        Page2 curPage = sessionInteractor.getCreator();
        // The page from getCreator wins; otherwise the first session page is shared. With a null
        // creator and pages [p1, p2], p1 is shared, and with neither, the caller gets 784.
        if ((curPage != null) || (!pages.isEmpty())) {
            if (curPage != null) {
                startShareWithPage(curPage, callback);
            } else {
                startShareWithPage((Page2) pages.get(0), callback);
            }
        } else {
            Log.e(TAG, "share existed file faild for no sharing page found!");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(784));
            }
        }
    }

    /**
     * Closes the gate first, so async completions that are still pending return early instead of
     * touching the fields nulled below. After this only init or joinSharing can start new
     * activity, and both need a session.
     */
    public void cleanup() {
        Log.w(TAG, "cleanup");
        logToSession("cleanup");
        sharingStarted = false;
        componentValid = false;
        if (pageSharing != null) {
            pageSharing.cleanup();
            pageSharing = null;
        }
        if (sessionInteractor != null) {
            // Calls addPageListener on the session before the session reference is dropped a few
            // lines later.
            sessionInteractor.addPageListener(this);
        }
        if (toolManager != null) {
            toolManager.cleanup();
            toolManager = null;
        }

        fileImporter = null;
        chatFilterListener = null;
        // The map itself is discarded, so any callbacks still waiting for pages are never
        // completed or failed.
        if (pendingCallbacks != null) {
            pendingCallbacks.clear();
            pendingCallbacks = null;
        }
        sharingStarted = false;
        releaseSharingFragment();
        sessionInteractor = null;
        apiClient = null;
        agentShareCallback = null;
    }

    /**
     * Needs a live session for its passcode. The subscriber is built and subscribed once; a second
     * call while it exists does nothing.
     */
    public void init() {
        Log.w(TAG, "init");
        logToSession("init");
        if (pageSharing == null) {
            pageSharing = new BoardEventSubscriber(apiClient, sessionInteractor.getPasscode());
            pageSharing.setPageShareListener(new BoardEventSubscriber.PageShareListener() {
                @Override
                public void onSharingSwitched() {
                    Log.i(TAG, "onPageSharingSwitched mIsSharingStarted=" + sharingStarted);
                    logToSession("onPageSharingSwitched mIsSharingStarted=" + sharingStarted);
                    if (!sharingStarted) {
                        sharingStarted = true;
                    }
                    if (filePresentingListener != null) {
                        filePresentingListener.onLeave();
                    }
                    if (toolManager != null) {
                        Log.i(TAG, "onPageSharingSwitched reset tool type");
                        toolManager.setToolType(AnnotationTool.ToolType.None);
                    }

                }

                @Override
                public void onSharingStopped() {
                    logToSession("onPageSharingStopped ");
                    resetSharingState();
                    if (sharingListener != null) {
                        sharingListener.onViewerReady(FilePresentingProviderImpl.this);
                    }
                }

                @Override
                public void onLaserPointCleared(String pageId) {
                    logToSession("onLaserPointerCleared pageId= " + pageId + "");
                    if (sharingFragment != null) {
                        sharingFragment.onPageUpdated(null);
                    }
                }

                @Override
                public void onLaserPointMoved(String pageId, long px, long py) {
                    if (sharingFragment != null && sessionInteractor != null) {
                        Page2 user = sessionInteractor.findUser(pageId);
                        if (user == null) {
                            Log.e(TAG, "onLaserPointerMoved no this page pageId=" + pageId);
                            return;
                        }
                        sharingFragment.updateRange(user, px, py);
                    }
                }

                @Override
                public void onVideoStatusUpdate(String pageId, int action, long px) {
                    if (sharingFragment != null && sessionInteractor != null) {
                        if (isPresenter()) {
                            return;
                        }
                        Page2 user = sessionInteractor.findUser(pageId);
                        if (user == null) {
                            Log.e(TAG, "onLaserPointerMoved no this page pageId=" + pageId);
                            return;
                        }
                        sharingFragment.updatePageData(user, action, px);
                    }
                }

            });
            pageSharing.subscribe();
        }
    }

    /**
     * Re-applies the page-switch permission to the current fragment; call it whenever the
     * session's isInvited state may have changed.
     */
    public void updatePresenterState() {
        if (sharingFragment != null) {
            sharingFragment.setPageSwitchEnabled(isPresenter());
        }
    }

    @Override
    public void shareWebNote(String filePath, String fileName, final com.belrazo.meetsdk.Callback<Void> callback) {
        logToSession("shareWebNote filePath=" + filePath + " fileName=" + fileName);
        if (callback == null) {
            Log.e(TAG, "shareWebNote  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(MeetErrorImpl.fromCode(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (StringUtil.isNullOrEmpty(filePath)) {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid  file path!"));
            Log.e(TAG, "shareWebNote  no file!");
            return;
        }
        Log.i(TAG, "share web note begin and file path is " + filePath + ", file name is " + fileName);
        ensureFileImporter();
        fileImporter.sendIndexedMessage(null, filePath, fileName, 0, 0, null, false, null, new Callback<BoardFile>(){
            @Override
            public void onCompleted(BoardFile f_) {
                Log.i(TAG, "share web note - create web file complete and file is " + f_);
                if (!componentValid) {
                    return;
                }
                if (f_ == null) {
                    callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                } else {
                    Page2 firstPage = f_.getFirstPage();
                    if (firstPage != null) {
                        startShareWithPage(firstPage, callback);
                    } else {
                        Log.w(TAG, "shareFile file is Converting");
                        pendingCallbacks.put(f_, callback);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "share web note - create web file failed and error code is " + errorCode + ", error message is " + errorMsg);
                if (!componentValid) {
                    return;
                }
                callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
            }
        });
    }

    @Override
    public void editMessage(String filePath, String fileName, com.belrazo.meetsdk.Callback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareUrlFile  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(MeetErrorImpl.fromCode(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (StringUtil.isNullOrEmpty(filePath)) {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid  file path!"));
            Log.e(TAG, "shareUrlFile  no file!");
            return;
        }
        Log.i(TAG, "share url file begin and file path is " + filePath + ", file name is " + fileName);
        ensureFileImporter();
        fileImporter.sendTextMessage(null, filePath, fileName, false, new Callback<BoardFile>(){
            @Override
            public void onCompleted(BoardFile f_) {
                Log.i(TAG, "share url file - create url file complete and file is " + f_);
                if (!componentValid) {
                    return;
                }
                if (f_ == null) {
                    callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                    return;
                }
                //By default, we will start share once the file is added.
                Page2 firstPage = f_.getFirstPage();
                if (firstPage != null) {
                    startShareWithPage(firstPage, callback);
                } else {
                    pendingCallbacks.put(f_, callback);
                    Log.w(TAG, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "share url file - create url file failed and error code is " + errorCode + ", error message is " + errorMsg);
                if (!componentValid) {
                    return;
                }
                callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
            }
        });
    }

    @Override
    public void setChatComponentListener(ChatComponentListener filePresentingListener) {
        Log.i(TAG, "setOnIFilePresentingEventListener");
        this.filePresentingListener = filePresentingListener;
    }

    /**
     * Callback of the last shareAgentFiles call; onPagesCreated completes it when the new pages
     * arrive, and the move's error path clears it.
     */
    private com.belrazo.meetsdk.Callback<Void> agentShareCallback;

    @Override
    public void shareAgentFiles(Device agent, Folder2 agentFolder, com.belrazo.meetsdk.Callback<Void> callback) {
        logToSession("shareAgentFiles");
        Log.i(TAG, "shareAgentFiles");
        if (callback == null) {
            Log.e(TAG, "shareAgentFiles  callback is null!");
            return;
        }
        // The callback is stored before the import runs because success is reported later, from
        // onPagesCreated, not from the import's own completion. The import's completion only
        // releases the service.
        agentShareCallback = callback;
        // The service is given the current profile settings through fetchItems before moveItem
        // copies the agent folder into the session identified by its passcode.
        OrgMember orgMember = MyProfileInteractorImpl.getInstance().getSettings();
        final BinderItemService service = new AgentService();
        service.fetchItems(orgMember, null);
        if (sessionInteractor != null) {
            service.moveItem(agent, agentFolder, sessionInteractor.getPasscode(), new Callback<Void>(){
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "share desktop files - import files successfully!");
                    if (service != null) {
                        service.cleanup();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "share desktop files failed and error code is " + errorCode + ", error message is " + errorMsg);
                    // Only failures are reported from here; a successful move just cleans up the
                    // service and leaves completion to onPagesCreated.
                    callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    agentShareCallback = null;
                    if (service != null) {
                        service.cleanup();
                    }
                }
            });
        }
    }

    @Override
    public Fragment getFragment() {
        // Returns null instead of a fragment while the gate is closed, so callers must handle a
        // null result.
        if (!componentValid) {
            Log.e(TAG, "Component invalid return null fragment");
            return null;
        }

        // This local variable shadows the field of the same name, so the field is left unchanged
        // here until addShareListener stores the fragment.
        ShareFragment sharingFragment = new ShareFragment();
        sharingFragment.setFileShare(true);
        EntityBase sharingPage = getCurrentPage();
        sharingFragment.setObjectId(sessionInteractor.getPasscode());
        // Without a current page the fragment is still returned, only with no page id set.
        if (sharingPage != null) {
            sharingFragment.setPageId(sharingPage.getId());
        } else {
            Log.e(TAG, "createSharingFragment sharingPage is null!");
        }
        // The previous fragment is released (page switching re-enabled, listener removed) before
        // the new one takes over. The new fragment is only stored once addShareListener
        // reports it.
        releaseSharingFragment();
        sharingFragment.setPageSwitchEnabled(isPresenter());
        sharingFragment.setListener(FilePresentingProviderImpl.this);
        logToSession("createFilePresentingFragment fragment=" + sharingFragment);
        return sharingFragment;
    }

    @Override
    public void removeShareListener(ShareFragment fragment) {
        // Only the fragment currently held is released, so a stale fragment that is removed after
        // a newer one was attached does not detach the newer one.
        if (fragment == sharingFragment) {
            if (fragment != null) {
                releaseSharingFragment();
                sharingFragment = null;
            }
        }
    }

    @Override
    public void shareWhiteBoardWithFileName(long whiteboardWidth, long whiteboardHeight, String name, com.belrazo.meetsdk.Callback<Void> callback) {
        logToSession("shareWhiteBoard width=" + whiteboardWidth + " height=" + whiteboardHeight);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        Log.w(TAG, "shareWhiteBoardWithFileName size=(" + whiteboardWidth + ":" + whiteboardHeight + " callback=" + callback + " fileName=" + name);
        createWhiteboardFile(whiteboardWidth, whiteboardHeight, name, new Callback<BoardFile>(){
            @Override
            public void onCompleted(BoardFile f_) {
                Log.i(TAG, "create white board successfully!");
                if (!componentValid) {
                    return;
                }
                // The file built from the create response carries only the object id and entity
                // id, so whether it has a first page depends on BoardFile; without one the request
                // waits in pendingCallbacks.
                Page2 firstPage = f_.getFirstPage();
                if (firstPage != null) {
                    startShareWithPage(firstPage, callback);
                } else {
                    Log.w(TAG, "shareWhiteBoard file is converting, waiting for callback!");
                    pendingCallbacks.put(f_, callback);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (!componentValid) {
                    return;
                }
                // A failed whiteboard creation also fires the one-shot release listener before the
                // caller's callback is told.
                clearReleaseListener();
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(errorCode, msg));
                }
                Log.e(TAG, "Failed to create white board file and error code is " + errorCode + ", error message is " + msg);
            }
        });
    }

    @Override
    public AnnotationController getAnnotationController() {
        logToSession("getToolProvider ");
        if (!componentValid) {
            Log.e(TAG, "Component invalid return null tool provider!");
            return null;
        }

        if (toolManager == null) {
            toolManager = new AnnotationToolImpl();
            toolManager.setListener(new AnnotationTool.Listener(){
                @Override
                public void onToolTypeChanged(AnnotationTool provider, AnnotationTool.ToolType toolType) {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageViewFragment fragment = sharingFragment.getCurrentFragment();
                    if (fragment == null) {
                        Log.w(TAG, "getToolProvider->onToolChanged there isn't file, reset tool to None!");
                        if (toolType != AnnotationTool.ToolType.None)
                            toolManager.setToolType(AnnotationTool.ToolType.None);
                        return;
                    }
                    if (toolType == AnnotationTool.ToolType.None) {
                        fragment.setLocked(true);
                    } else {
                        fragment.collapseView();
                        // The type applied is read from the provider rather than from the toolType
                        // argument, and passes through toAnnotationToolType.
                        fragment.setAnnotationTool(toAnnotationToolType(provider.getToolType()));
                        fragment.setPageColor(provider.getColor());
                        fragment.setStrokeWidth(provider.getThickness());
                    }

                }

                @Override
                public void onUndo() {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageViewFragment fragment = sharingFragment.getCurrentFragment();
                    if (fragment != null) {
                        fragment.clearAnnotations();
                    }
                }

                @Override
                public void onCommit() {
                    if (sharingFragment == null) {
                        return;
                    }
                    sharingFragment.getCurrentFragment();
                }

                @Override
                public void onChanged(AnnotationTool annotationTool) {

                }

                @Override
                public void onCancel() {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageViewFragment fragment = sharingFragment.getCurrentFragment();
                    if (fragment != null) {
                        fragment.startEditing();
                    }
                }

                @Override
                public void onDelete() {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageViewFragment fragment = sharingFragment.getCurrentFragment();
                    if (fragment != null) {
                        fragment.reset();
                    }
                }

                @Override
                public void onText(String text) {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageViewFragment fragment = sharingFragment.getCurrentFragment();
                    if (fragment != null) {
                        fragment.removeElement(text);
                    }
                }

                @Override
                public void onRedo() {
                    if (sharingFragment == null) {
                        return;
                    }
                    PageViewFragment fragment = sharingFragment.getCurrentFragment();
                    if (fragment != null) {
                        fragment.saveAnnotations();
                    }
                }

                @Override
                public void onBubbleTag(BubbleTagData bubbleTagData) {
                    if (sharingFragment == null) {
                        return;
                    }

                    PageViewFragment fragment = sharingFragment.getCurrentFragment();
                    if (null != fragment) {
                        fragment.addBubbleTag(bubbleTagData);
                    }

                }

                @Override
                public void onPoints(int[] annot) {
                    if (sharingFragment == null) {
                        return;
                    }

                    PageViewFragment fragment = sharingFragment.getCurrentFragment();
                    if (fragment != null) {
                        fragment.getScreenLocation(annot);
                    }
                }
            });
        }
        return toolManager;
    }


    @Override
    public void openDocumentFromUrl(String filePath, final com.belrazo.meetsdk.Callback<Void> callback) {
        logToSession("addFile filePath=" + filePath);
        Log.w(TAG, "shareFile filePath=" + filePath + " callback=" + callback);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (StringUtil.isNullOrEmpty(filePath)) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(2, "Invalid FilePath!"));
            }
            Log.e(TAG, "Empty file path");
            return;
        }

        uploadLocalFile(filePath, new Callback<BoardFile>(){
            @Override
            public void onCompleted(BoardFile f_) {
                Log.i(TAG, "add file - uploadfile complete and file is " + f_);
                if (!componentValid) {
                    return;
                }
                if (f_ == null) {
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                    }
                    Log.e(TAG, "Failed to upload file and filepath is " + filePath);
                    return;
                }
                //By default, we will start share once the file is added.
                Page2 firstPage = f_.getFirstPage();
                if (firstPage != null) {
                    startShareWithPage(firstPage, callback);
                } else {
                    Log.w(TAG, "shareFile file is Converting");
                    pendingCallbacks.put(f_, callback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!componentValid) {
                    return;
                }
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                }
                Log.e(TAG, "add file - failed to upload file and error code is " + errorCode + ", error message is " + errorMsg);
            }
        });
    }

    @Override
    public void deleteFile(com.belrazo.meetsdk.Callback<Boolean> callback) {
        logToSession("deleteCurrentPage  callback=" + callback);
        if (callback == null) {
            Log.w(TAG, "deleteCurrentPage callback isn't set!");
            return;
        }
        if (sessionInteractor == null) {
            callback.onFailed(MeetErrorImpl.fromCode(260));
            return;
        }
        sessionInteractor.loadParticipants(null);
        List<EntityBase> pages = sessionInteractor.getPages();
        // Nothing to delete still counts as success, so the callback receives true.
        if ((pages.size() == 0) || (sessionInteractor.getOwner() == null)) {
            Log.w(TAG, "deleteCurrentPage failed for page size is 0 or sharing page is null!");
            callback.onCompleted(true);
            return;
        }
        BoardFile sharedFile = sessionInteractor.getOwner().getFile();

        // The index is taken before the delete, because the file's first page is gone from the
        // list afterwards.
        final int index = pages.indexOf(sharedFile.getFirstPage());
        sessionInteractor.updateFiles(Arrays.asList(new BoardFile[]{sharedFile}), new Callback<Void>(){
            @Override
            public void onCompleted(Void result) {
                // The delete itself succeeded, so even after the gate closed the caller gets true,
                // with no re-sharing attempted.
                if (!componentValid) {
                    Log.e(TAG, "mSessionInteractor is null after delete page!");
                    callback.onCompleted(true);
                    return;
                }

                List<EntityBase> pages = sessionInteractor.getPages();
                Log.d(TAG, "deleteFiles, onCompleted, page size = " + pages.size());
                if (pages.size() > 0) {
                    EntityBase page = null;
                    if (pages.size() > index) {
                        page = pages.get(index);
                    } else {
                        page = pages.get(pages.size() - 1);
                    }
                    sessionInteractor.joinMeet(page.getId(), new Callback<Void>(){
                        @Override
                        public void onCompleted(Void result) {
                            callback.onCompleted(true);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                        }
                    });
                } else {
                    // No page remains to share, so the shared page is left with no callback and
                    // success is reported at once.
                    sessionInteractor.leaveMeet(null);
                    callback.onCompleted(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
            }
        });
    }

    @Override
    public void onFileCreated(BoardFile f_) {
        // Logging only; f_ must be non-null because getFirstPage is called on it.
        Log.i(TAG, "onFileCreated file=" + f_ + " firstPage=" + f_.getFirstPage());
    }


    @Override
    public void onOpenUri(String uri) {
        notifyLaserPointerCleared(uri);
    }

    @Override
    public void close(com.belrazo.meetsdk.Callback<Void> callback) {
        Log.w(TAG, "endShare callback=" + callback);
        logToSession("endShare mComponentValid=" + componentValid);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        releaseSharingFragment();
        ensurePresenter(false, new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                quitChat(callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.fromCode(770));
                }
                Log.e(TAG, "Failed to get presenter privilege and error code is " + errorCode + ", error message is " + errorMsg);
            }
        });
    }

    @Override
    public void openDocument(Uri uri, com.belrazo.meetsdk.Callback<Void> callback) {
        logToSession("addFile uri=" + uri);
        Log.d(TAG, "shareFile file uri=" + uri);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (uri == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(2, "Invalid uri!"));
            }
            Log.e(TAG, "Empty file uri");
            return;
        }
        FileInfo info = FileInfo.fromUri(context, uri);
        uploadFileItem(info, new Callback<BoardFile>(){
            @Override
            public void onCompleted(BoardFile f_) {
                Log.i(TAG, "add file - uploadfile complete and file " + f_);
                if (!componentValid) {
                    return;
                }
                if (f_ == null) {
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                    }
                    Log.e(TAG, "Failed to upload file and file uri is " + uri);
                    return;
                }
                //By default, we will start share once the file is added.
                Page2 firstPage = f_.getFirstPage();
                if (firstPage != null) {
                    startShareWithPage(firstPage, callback);
                } else {
                    Log.w(TAG, "shareFile file is Converting");
                    pendingCallbacks.put(f_, callback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!componentValid) {
                    return;
                }
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                }
                Log.e(TAG, "add file - failed to upload file and error code is " + errorCode + ", error message is " + errorMsg);
            }
        });
    }

    public void notifyLaserPointerMoved(String pageId, long annotId, long event) {
        // Sends at most one move request per 200 ms, and later moves in that window are dropped
        // rather than queued. For example, with the last send at t=1000, a move at t=1150 is
        // dropped and one at t=1200 is sent. The annotId and event arguments go out as px and py,
        // and no response callback is registered.
        if (sessionInteractor == null || apiClient == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaserTime < 200L) {
            return;
        }
        lastLaserTime = System.currentTimeMillis();
        SdkRequest request = new SdkRequest("MOVE_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getPasscode());
        request.putData("page_id", pageId);
        request.putData("px", Long.valueOf(annotId));
        request.putData("py", Long.valueOf(event));
        apiClient.sendRequest(request, null);
    }

    @Override
    public void shareBinderFiles(String binderId, List<BoardFile> files, final com.belrazo.meetsdk.Callback<Void> callback) {
        logToSession("shareBinderFiles binderId=" + binderId);
        if (callback == null) {
            Log.e(TAG, "shareBinderFiles  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(MeetErrorImpl.fromCode(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if ((files != null) && (files.size() != 0)) {
            Log.i(TAG, "share binder files begin and binder id is " + binderId);
            SignatureService service = new BinderFileServiceImpl();
            Binder2 binder = new Binder2();
            binder.setObjectId(binderId);
            // The copy service is first given a Binder2 carrying the source binder id, with null
            // for its other two arguments.
            service.requestSignature(binder, null, null);
            // The file list is captured before the copy so the new file can be found by position
            // afterwards.
            final List<BoardFile> previousFiles = sessionInteractor.getFiles();
            final SignatureService fService = service;
            service.searchFiles(files, sessionInteractor.getPasscode(), null, null, true, false, new Callback<List<BoardFile>>(){
                @Override
                public void onCompleted(List<BoardFile> result) {
                    Log.i(TAG, "share binder files - copy files successfully!");
                    if (!componentValid) {
                        return;
                    }
                    BoardFile f_ = null;
                    List<BoardFile> currentFiles = sessionInteractor.getFiles();
                    // The first file added is taken to be the entry at the old list size. With 3
                    // files before and 5 after, index 3 is used; if the list did not grow, the
                    // caller gets 772.
                    if (currentFiles.size() > previousFiles.size()) {
                        f_ = currentFiles.get(previousFiles.size());
                    }
                    if (f_ == null) {
                        callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                        return;
                    }
                    //By default, we will start share once the file is added.
                    Page2 firstPage = f_.getFirstPage();
                    if (firstPage != null) {
                        startShareWithPage(firstPage, callback);
                    } else {
                        int convertStatus = f_.getFileConvertStatus();
                        Log.i(TAG, "shareFile file is Converting, status={}", convertStatus);
                        // For a file without pages, a status in the converting set fails the
                        // request at once with 775; any other status parks it in pendingCallbacks.
                        if (isConvertingStatus(convertStatus)) {
                            if (callback != null) {
                                callback.onFailed(MeetErrorImpl.fromCode(775));
                            }
                        } else {
                            pendingCallbacks.put(f_, callback);
                        }
                    }
                    fService.cleanup();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "share binder files failed and error code is " + errorCode + ", error message is " + errorMsg);
                    if (!componentValid) {
                        return;
                    }
                    callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    fService.cleanup();
                }
            });
        } else {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid BinderFile!"));
            Log.e(TAG, "shareBinderFiles  no files!");
        }
    }

    /**
     * True for exactly the five listed status values and false for every other value, including 0
     * and negative numbers.
     */
    private static boolean isConvertingStatus(int status) {
        return status == 40
                || status == 50
                || status == 60
                || status == 70
                || status == 80;

    }

    @Override
    public void onFileDeleted(BoardFile f_) {
        Log.i(TAG, "onFileDeleted file=" + f_ + " firstPage=" + f_.getFirstPage());
    }

    @Override
    public void onPagesCreated(List<Page2> pages) {
        Log.i(TAG, "onPageCreated pages.size() = " + pages.size());
        logToSession("onPageCreated pages.size() = " + pages.size());
        if (!componentValid) {
            return;
        }
        EntityBase page = (EntityBase) pages.get(0);
        // containsKey is still true for an entry whose value was set to null below, so a later
        // page batch for the same file starts sharing again and only its null callback is skipped.
        if ((((Page2) page).getFile() != null) && (pendingCallbacks.containsKey(((Page2) page).getFile()))) {
            final com.belrazo.meetsdk.Callback<Void> callback = pendingCallbacks.get(((Page2) page).getFile());
            BoardFile f_ = ((Page2) page).getFile();
            Page2 firstPage = f_.getFirstPage();
            // The file's own first page is preferred. If the file still reports none, the newly
            // created page is shared instead.
            if (firstPage != null) {
                startShareWithPage(f_.getFirstPage(), new com.belrazo.meetsdk.Callback<Void>(){
                    @Override
                    public void onCompleted(Void result) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    // A failed share here does not reach the original caller, whose callback only
                    // ever sees success from this path.
                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            } else if (page != null) {
                startShareWithPage((Page2) page, new com.belrazo.meetsdk.Callback<Void>(){
                    @Override
                    public void onCompleted(Void result) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            }
            Log.i(TAG, "File shared successfully and file name is " + f_.getName());
            // The entry is kept with a null value rather than removed, so onFileUpdated later
            // finds a null callback and reports nothing.
            pendingCallbacks.put(f_, null);
        } else if (agentShareCallback != null) {
            Log.i(TAG, "File shared and mAgentShareCallback is " + agentShareCallback);
            // Pages that match no pending file are taken as the result of shareAgentFiles, whose
            // callback completes once the first of them is shared. The stored callback is cleared
            // on both outcomes.
            startShareWithPage((Page2) page, new com.belrazo.meetsdk.Callback<Void>(){
                @Override
                public void onCompleted(Void result) {
                    if (agentShareCallback != null) {
                        agentShareCallback.onCompleted(null);
                    }
                    agentShareCallback = null;
                }

                @Override
                public void onFailed(MeetError error) {
                    agentShareCallback = null;
                }
            });
        }
    }

    @Override
    public void onUndoStateChanged(boolean enabled) {
        if (this.toolManager != null) {
            this.toolManager.setEnabled(enabled);
        }
    }

    @Override
    public void onDataRemoved(Object f_) {
        if (filePresentingListener != null) {
            filePresentingListener.onItemChanged(this, f_);
        }
    }

    /**
     * Shares a video file by file uri.
     *
     * @param uri      : video file uri
     * @param fileName : file name
     * @param callback : share callback
     */

    @Override
    public void sendFileUri(Uri uri, String fileName, final com.belrazo.meetsdk.Callback<Void> callback) {
        // Same check order and completion handling as shareVideoFile; only the upload call
        // differs, taking the uri through sendFileFromUri.
        if (callback == null) {
            Log.e(TAG, "shareVideoFile  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(MeetErrorImpl.fromCode(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (uri == null) {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid  file uri!"));
            Log.e(TAG, "shareVideoFile  no video file!");
            return;
        }
        Log.i(TAG, "share video file and file uri is " + uri + ", name is " + fileName);
        ensureFileImporter();
        Callback fileCallback = new Callback<BoardFile>(){
            @Override
            public void onCompleted(BoardFile f_) {
                Log.i(TAG, "share video file - create video file complete and file is " + f_);
                if (!componentValid) {
                    return;
                }
                if (f_ == null) {
                    callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                } else {
                    //By default, we will start share once the file is added.
                    Page2 firstPage = f_.getFirstPage();
                    if (firstPage != null) {
                        startShareWithPage(firstPage, callback);
                    } else {
                        pendingCallbacks.put(f_, callback);
                        Log.w(TAG, "shareFile file is Converting");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "create video file failed and error code is " + errorCode + ", error message is " + errorMsg);
                if (!componentValid) {
                    return;
                }
                callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));

            }
        };
        fileImporter.sendFileFromUri(null, uri, fileName, false, null, fileCallback);
    }

    /**
     * Shares a file by file path, with location info.
     *
     * @param filePath  : the file path.
     * @param fileName  : the file name.
     * @param latitude  : the latitude
     * @param longitude : the longitude
     * @param address   : the address
     * @param extra     : the extra info map
     * @param callback  : share callback
     */

    @Override
    public void sendCustomMessage(String filePath, String fileName, long latitude, long longitude, String address, Map<String, String> extra,
                                  final com.belrazo.meetsdk.Callback<Void> callback) {
        // Same check order and completion handling as the other upload methods. The coordinates,
        // address and extra map go to the importer's sendMessageWithExtras together with the path
        // and name.
        if (callback == null) {
            Log.e(TAG, "shareGeoLocation  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(MeetErrorImpl.fromCode(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (StringUtil.isNullOrEmpty(filePath)) {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid file path!"));
            Log.e(TAG, "shareGeoLocation  no file!");
            return;
        }
        Log.i(TAG, "share Geo location begin and path is " + filePath + ", file name is " + fileName);
        ensureFileImporter();
        fileImporter.sendMessageWithExtras(null, filePath, fileName, latitude, longitude, address, extra, false, null, new Callback<BoardFile>(){
            @Override
            public void onCompleted(BoardFile f_) {
                Log.i(TAG, "share geo location - create location file complete and file is " + f_);
                if (!componentValid) {
                    return;
                }
                if (f_ == null) {
                    callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                    return;
                }
                //By default, we will start share once the file is added.
                Page2 firstPage = f_.getFirstPage();
                if (firstPage != null) {
                    startShareWithPage(firstPage, callback);
                } else {
                    pendingCallbacks.put(f_, callback);
                    Log.w(TAG, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "share geo location - create location file failed and error code is " + errorCode
                        + ", error message is " + errorMsg);
                if (!componentValid) {
                    return;
                }
                callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
            }
        });
    }

    /**
     * The only place that opens the gate, so it must run before any share call succeeds. It does
     * no network work, and the callback completes synchronously.
     */
    public void joinSharing(DocumentViewer.DocumentViewerListener listener, com.belrazo.meetsdk.Callback<Void> callback) {
        Log.i(TAG, "joinShare mIFilePresentingEventListener=" + filePresentingListener);
        logToSession("joinShare ");
        this.sharingListener = listener;
        this.componentValid = true;
        if (callback != null) {
            callback.onCompleted(null);
        }
        Log.i(TAG, "joinShare done");
    }

    @Override
    public void quitChat(final com.belrazo.meetsdk.Callback<Void> callback) {
        logToSession("quitShare ");
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        Log.i(TAG, "quitShare isPresenter=" + sessionInteractor.isInvited());
        releaseSharingFragment();
        // An invited session has to leave the meeting first, and the state is reset only after
        // that succeeds. If leaving fails, the gate stays open and the caller gets the session's
        // error code. A session that is not invited resets at once.
        if (sessionInteractor.isInvited()) {
            sessionInteractor.leaveMeet(new Callback<Void>(){
                @Override
                public void onCompleted(Void result) {
                    resetSharingState();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    }
                    Log.e(TAG, "Failed to quit file sharing");
                }
            });
        } else {
            resetSharingState();
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void addShareListener(ShareFragment fragment) {
        Log.w(TAG, "addShareListener fragment=" + fragment);
        sharingFragment = fragment;
        fragment.setPageSwitchEnabled(isPresenter());
        sharingFragment.setListener(FilePresentingProviderImpl.this);
    }

    /**
     * Shares one page in two async steps: ensurePresenter, then joinMeet with the page id. A
     * closed gate at entry returns without touching the callback, and a null page gives 784. A
     * presenter failure gives 770, and a join failure gives 773 with the server's message. The
     * gate is checked again after each step: a close after the first step gives 260, and a close
     * after the join drops the result.
     */
    public void startShareWithPage(Page2 curPage, final com.belrazo.meetsdk.Callback<Void> callback) {
        if (!componentValid) {
            return;
        }
        logToSession("startShareWithPage  curPage=" + curPage);

        if (curPage == null) {
            Log.e(TAG, "start share with page failed for page is null!");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(784));
            }
        } else {
            final Page2 page = curPage;
            ensurePresenter(false, new Callback<Boolean>(){
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "force to be presenter successfully!");
                    if (!componentValid) {
                        if (callback != null) {
                            callback.onFailed(MeetErrorImpl.fromCode(260));
                        }
                        return;
                    }
                    sessionInteractor.joinMeet(page.getId(), new Callback<Void>(){
                        @Override
                        public void onCompleted(Void result) {
                            Log.i(TAG, "Share page successfully");
                            if (!componentValid) {
                                return;
                            }
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "switchToPage onError: errorCode=" + errorCode + " message=" + errorMsg);
                            if (!componentValid) {
                                return;
                            }
                            if (callback != null) {
                                callback.onFailed(MeetErrorImpl.create(773, errorMsg));
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "Failed to get presenter and error code is " + errorCode + ", error message is " + errorMsg);
                    if (!componentValid) {
                        return;
                    }
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.fromCode(770));
                    }
                }
            });
        }
    }

    /**
     * Replaces any listener still waiting; the replaced one is never fired.
     */
    public void setReleaseListener(ChatComponent.ReleaseListener listener) {
        releaseListener = listener;
    }

    /**
     * Resetting lastLaserTime here means a move sent within 200 ms after a clear is dropped by the
     * throttle. The response is only checked so that a failure can be logged.
     */
    public void notifyLaserPointerCleared(final String pageId) {
        if ((sessionInteractor == null) || (apiClient == null)) {
            return;
        }
        logToSession("notifyLaserPointerCleared  pageId=" + pageId);
        lastLaserTime = System.currentTimeMillis();
        final SdkRequest request = new SdkRequest("CLEAR_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getPasscode());
        request.putData("page_id", pageId);
        apiClient.sendRequest(request, new BinderSdkApi.ItemCallback(){
            @Override
            public void onItem(SdkResponse response, String id) {
                if (!response.isSuccess()) {
                    Log.w(TAG, "notifyLaserPointerMoved onResponse not success, request=" + request.toString());
                }
            }
        });
    }

    @Override
    public void onPagesDeleted(List<Page2> pages) {
        if ((sessionInteractor != null) && (!sessionInteractor.isInvited()) && (sessionInteractor.getPages().size() == 0)) {
            resetSharingState();
            if (sharingListener != null) {
                sharingListener.onViewerReady(FilePresentingProviderImpl.this);
            }
        }
    }

    @Override
    public void onFileUpdated(BoardFile f_) {
        if (!componentValid) {
            return;
        }
        if (pendingCallbacks.containsKey(f_)) {
            com.belrazo.meetsdk.Callback<Void> callback = pendingCallbacks.remove(f_);
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(775));
            }
        }
    }

    private void uploadLocalFile(String filePath, Callback<BoardFile> callback) {
        // Existence is checked before the importer is created, so a missing file fails with 771
        // through onError, on the calling thread.
        File file = new File(filePath);
        if (!file.exists()) {
            callback.onError(771, "File not exist. File=" + filePath);
            return;
        }
        ensureFileImporter();
        fileImporter.sendContentMessage(null, file.getPath(), file.getName(), false, null, callback);
    }

    private void uploadFileItem(FileInfo info, Callback<BoardFile> callback) {
        // The uri is preferred over the path. When the info has content but neither a uri nor a
        // non-empty path, no upload starts and the callback is never called.
        if ((info == null) || (!info.hasContent())) {
            callback.onError(771, "File not exist");
            return;
        }
        ensureFileImporter();
        if (info.getUri() != null) {
            fileImporter.sendFileFromUri(null, info.getUri(), info.getName(), false, null, callback);
        } else if (!StringUtil.isNullOrEmpty(info.getPath())) {
            fileImporter.sendContentMessage(null, info.getPath(), info.getName(), false, null, callback);
        }
    }

    /**
     * Renames the controller's tool types to the annotation view's types, such as Handwriting to
     * Points, RoundRect to Rect and Arrow to ArrowLine. Any type not listed, None included, falls
     * back to Points.
     */
    private ToolType toAnnotationToolType(AnnotationTool.ToolType toolType) {

        switch (toolType) {
            case Ellipse:
                return ToolType.Ellipse;
            case Handwriting:
                return ToolType.Points;
            case Line:
                return ToolType.Line;
            case Highlight:
                return ToolType.Highlight;
            case Text:
                return ToolType.Text;
            case LaserPointer:
                return ToolType.LaserPointer;
            case Eraser:
                return ToolType.Eraser;
            case RoundRect:
                return ToolType.Rect;
            case Select:
                return ToolType.Select;
            case Image:
                return ToolType.Image;
            case Arrow:
                return ToolType.ArrowLine;
            case Signature:
                return ToolType.Signature;
            case AudioBubble:
                return ToolType.AudioBubble;
            default:
                return ToolType.Points;
        }
    }

    /**
     * Sends a whiteboard CREATE_FILE request for the session and builds a BoardFile from the
     * reply. The reply's file_id field holds a JSON array as a string, and the item_id of its
     * first element becomes the entity id. An empty array or unparsable text is reported with the
     * response's error code and the message "Invalid Reponse!".
     */
    private void createWhiteboardFile(long whiteboardWidth, long whiteboardHeight, String name, final Callback<BoardFile> callback) {
        // Without a session or API client, the caller gets 260 synchronously through onError.
        if ((sessionInteractor == null) || (apiClient == null)) {
            if (callback != null) {
                callback.onError(MeetErrorImpl.fromCode(260).getCode(), MeetErrorImpl.fromCode(260)
                        .getMessage());
            }
            return;
        }
        final SdkRequest request = new SdkRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getPasscode());
        request.putData("type", "whiteboard");
        request.putData("width", Long.valueOf(whiteboardWidth));
        request.putData("height", Long.valueOf(whiteboardHeight));
        request.putData("name", name);
        apiClient.sendRequest(request, new BinderSdkApi.ItemCallback(){
            @Override
            public void onItem(SdkResponse response, String id) {
                if (response.isSuccess()) {
                    // The session may have been dropped by cleanup while the request was in
                    // flight, so it is checked again before its passcode is read.
                    if (sessionInteractor == null) {
                        if (callback != null) {
                            callback.onError(MeetErrorImpl.fromCode(260).getCode(), MeetErrorImpl.fromCode(260)
                                    .getMessage());
                        }
                        return;
                    }
                    BoardFile file = new BoardFile();
                    file.setObjectId(sessionInteractor.getPasscode());
                    String filesJson = response.getData().getString("file_id");
                    try {
                        JSONArray array = new JSONArray(filesJson);
                        if (array.length() > 0) {
                            JSONObject json = array.getJSONObject(0);
                            file.setEntityId(json.getString("item_id"));
                            if (callback != null) {
                                callback.onCompleted(file);
                            }
                        } else if (callback != null) {
                            callback.onError(response.getErrorCode(), "Invalid Reponse!");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), "Invalid Reponse!");
                        }
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    private void ensurePresenter(boolean isEnable, final Callback<Boolean> callback) {
        // An invited session is treated as presenter already and completes with true
        // synchronously. Otherwise setVideoEnabled receives the flag and the caller's callback, so
        // that call's result is what the caller sees. Both callers pass false.
        if (!sessionInteractor.isInvited()) {
            sessionInteractor.setVideoEnabled(isEnable, callback);
        } else {
            callback.onCompleted(true);
        }
    }

    @Override
    public void onRedoStateChanged(boolean isSharingSelected) {
        if (toolManager != null)
            toolManager.setEditable(isSharingSelected);
    }

    @Override
    public void onPageSelected(Page2 item) {
        if (sessionInteractor == null) {
            Log.e(TAG, "onPageSelected mSessionInteractor is null!");
            return;
        }
        if (item != null) {
            if ((sessionInteractor.getOwner() == null) || (!item.equals(sessionInteractor.getOwner()))) {
                sessionInteractor.joinMeet(item.getId(), null);
            }
        }
    }

    @Override
    public void onRangeSelected(String id, long xOffset, long yOffset) {
        if (sessionInteractor == null) {
            return;
        }
        notifyLaserPointerMoved(id, xOffset, yOffset);
    }

    @Override
    public void addAnnotation(RectF annotInfo, ToolType annotationTool, boolean isPublish) {
        if (filePresentingListener != null) {
            filePresentingListener.onAnnotationAdded(this, annotInfo, annotationTool, isPublish);
        }
    }

    @Override
    public void onRefresh() {
        if (filePresentingListener != null) {
            filePresentingListener.onItemFocused(this);
        }
    }

    @Override
    public void onDataChanged(Object data) {
        if (filePresentingListener != null) {
            filePresentingListener.onItemUpdated(this, data);
        }
    }

    @Override
    public void onPositionSelected(boolean selected, RectF frame) {
        if (filePresentingListener != null) {
            filePresentingListener.onItemSelected(this, selected, frame);
        }
    }

    @Override
    public void notifyPageUpdate(String action, int pageNo, long time) {
        if (sessionInteractor != null) {
            sessionInteractor.sendEvent(action, pageNo, time, null);
        }
    }

}
