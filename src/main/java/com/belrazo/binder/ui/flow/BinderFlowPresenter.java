/*
 * Runs the screen-side logic for one flow: it builds the flow record, opens subscriptions to it,
 * creates and links files, sends comments and pushes server updates to an attached view. bindModel
 * must run before attachView, because attachView uses the infoInteractor that bindModel creates,
 * and both set up the chat, comment and signature interactors for the flow's object id. When
 * onOnlineChanged fires, the binder record is rebuilt and subscribeSubFiles opens the file session
 * that most flow actions go through. New files are first named by resolveFileName, then sent
 * through the ChatSender, and then linked into the flow by createReferences. Uri uploads wait in
 * pendingFiles until their progress callback arrives, and cleanup releases every interactor and
 * the event-bus registration.
 */
package com.belrazo.binder.ui.flow;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.service.AgentService;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderItemService;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.service.FlowServiceImpl;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.ProgressCallback;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.BbCode;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * T is the attached view type and K is the type of baseObject. The presenter implements the
 * listener interfaces itself, so it passes this into openFileSession, setBinderListener and the
 * comment manager and receives their callbacks directly.
 */
public abstract class BinderFlowPresenter<T extends FeedListView, K extends EntityBase> extends BasePresenter<T, ActionItem2> implements FileService.SyncListener, BinderApi.BinderListener, BinderRepository2.BinderListener, FileService.MemberListener, FileService.FolderListener, FileService.EntryListener {
    /**
     * Used as the tag for every log call in this class.
     */
    static final String TAG = "c";
    /**
     * Rebuilt in onOnlineChanged from sourceBinder's entity and object ids, and null before that.
     * flowInteractor is only created after binder is set, so methods that guard on flowInteractor
     * can read binder's name, note and marked state.
     */
    protected ActionItem2 binder;
    /**
     * Set through setBaseObject, and overwritten from binder.getBaseObject() each time
     * refreshFiles succeeds. It is passed along with new comments and decides the id source in
     * attachView and clearFlowNotification.
     */
    protected K baseObject;
    /**
     * Holds only an object id when created here. bindModel sets it, and attachView replaces it
     * with a fresh record whenever it resolves an id. handleCreateFileResponse*, copyFiles and
     * canManageFlow read it.
     */
    protected Binder2 flow;
    protected BinderApi infoInteractor;
    protected FileService flowInteractor;
    /**
     * The model given to bindModel, or the flow fetched for a Task2 in onOnlineChanged.
     * subscribeSubFiles does nothing while it is null.
     */
    protected ActionItem2 sourceBinder;
    protected ChatSender fileImportInteractor;
    private SignatureService fileListInteractor;
    protected BinderRepository2 commentInteractor;
    protected Feed currentActivity;
    /**
     * Becomes true when refreshFiles succeeds and false when it fails. onSynced reopens the file
     * session while it is false.
     */
    private boolean mIsFlowValid;
    /**
     * When true, clearFlowNotification also clears the user board's unread badge.
     */
    private boolean mSuppressNotifications;
    /**
     * When non-empty, it takes priority over sourceBinder and the base object as the id used in
     * attachView and clearFlowNotification.
     */
    private String presetBinderId = null;
    /**
     * Filled from the "tags" entry in onSynced. While it is null, every visibility getter returns
     * true.
     */
    private Map<String, String> featureFlags;
    private boolean mHasBoardOwnerDelegate;
    private ChatControllerImpl mChatController;
    /**
     * Maps a send request id to the BoardFile created for it. handleCreateFileResponseForUriFile
     * adds entries, the video progress callback removes them once linked, and cleanup empties the
     * map.
     */
    protected Map<String, BoardFile> pendingFiles = new HashMap();


    /**
     * Factory for infoInteractor, called on every bindModel, including a null model. A subclass
     * can return another BinderApi.
     */
    protected BinderApi createInfoInteractor() {
        return new BinderServiceImpl();
    }

    /**
     * Called on every subscribeSubFiles run, so each session gets a fresh FileService.
     */
    FileService createFlowInteractor() {
        return new FlowServiceImpl();
    }


    /**
     * Opens the file session for binder, then refreshes files. On success it marks the flow valid,
     * loads members into the view, lists folders and tells the view the flow is loaded. On failure
     * only mIsFlowValid is cleared. Nothing runs until sourceBinder exists.
     */
    private void subscribeSubFiles() {
        if (sourceBinder == null) {
            return;
        }

        // Cleaning the previous session first keeps a single session reporting to this presenter
        // when onOnlineChanged or onSynced call this again.
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        flowInteractor = createFlowInteractor();
        // The presenter is passed for all four listener slots because it implements the
        // FileService sync, member, folder and entry listeners.
        flowInteractor.openFileSession(binder, this, this, this, this);
        flowInteractor.refreshFiles(new Callback<Void>() {
            @Override
            public void onCompleted(Void entity) {
                Log.i(TAG, "initFlowInteractor: success");
                mIsFlowValid = true;

                // An unchecked cast to K, so a wrong runtime type is not caught here but only
                // where baseObject is later used as K.
                baseObject = (K) binder.getBaseObject();
                // cleanup may have nulled flowInteractor while the refresh was in flight. In that
                // case the member listing and view updates are skipped, but mIsFlowValid and
                // baseObject have already been set.
                if (flowInteractor == null) {
                    return;
                }
                flowInteractor.listMembers(new Callback<List<Feed>>() {
                    @Override
                    public void onCompleted(List<Feed> feeds) {
                        if (view != null) {
                            view.setFeeds(feeds);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
                // Runs after the member request is issued, not after it answers, so the folder
                // listing and the view's onFlowLoaded do not wait for setFeeds.
                refreshTodoAttachments();
                // hideProgress pairs with the showProgress in attachView. It only runs when a view
                // is attached at the moment the refresh completes.
                if (view != null) {
                    hideProgress();
                    view.onFlowLoaded(binder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "initFlowInteractor: errorCode={}, message={}", errorCode, errorMessage);
                mIsFlowValid = false;
            }
        });

        // Issued right after refreshFiles without waiting for it and with no callback, so its
        // results can only reach the presenter through the session listeners.
        flowInteractor.listFiles(null);
    }

    /**
     * Lists the flow's folders and, if at least one exists, asks for the entries of the first
     * folder only. A null or empty folder list stops there, and errors at either step are dropped
     * without logging.
     */
    private void refreshTodoAttachments() {
        if (flowInteractor != null) {
            flowInteractor.listFolders(new Callback<List<NamedEntity>>() {
                @Override
                public void onCompleted(List<NamedEntity> folders) {
                    if (flowInteractor != null && folders != null && !folders.isEmpty()) {
                        flowInteractor.listFolderEntries(folders.get(0), new Callback<List<TodoItem2>>() {
                            @Override
                            public void onCompleted(List<TodoItem2> entries) {
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    // remembers the new file by request id until its descriptor upload reports progress
    protected void handleCreateFileResponseForUriFile(SdkResponse response) {
        Log.d(TAG, "handleCreateFileResponseForUriFile() response={}", response);
        if (response == null) return;
        // Only PENDING responses record a file. Any other status, or a null response, leaves
        // pendingFiles unchanged.
        if (response.getStatus() == SdkResponse.ResponseStatus.PENDING) {
            JsonWrapper data = response.getData();
            BoardFile file = null;
            if (data != null) {
                // Two response shapes are accepted. When "file_id" is a non-empty object list, the
                // id comes from the first element's "item_id". Otherwise "file_id" is read as a
                // plain string.
                List<JsonWrapper> files = data.getObjectList("file_id");
                String fid = null;
                if (files != null && !files.isEmpty()) {
                    JsonWrapper whiteboard = files.get(0);
                    if (whiteboard != null) {
                        fid = whiteboard.getString("item_id");
                    }
                } else {
                    fid = data.getString("file_id");
                }

                Log.d(TAG, "handleCreateFileResponseForUriFile(), id={}", fid);
                // A null or empty id creates no BoardFile, so nothing is stored for this request.
                if (!org.apache.commons.lang3.StringUtils.isEmpty(fid)) {
                    file = new BoardFile();
                    file.setEntityId(fid);
                    // The file takes the current flow's object id, so flow must already be set.
                    // This holds once attachView or bindModel has run.
                    file.setObjectId(flow.getObjectId());
                }
            }
            // The request id is the key the ProgressCallback later receives in onProgress. It is
            // logged even when no file was found.
            String requestId = response.getRequestId();
            Log.d(TAG, "handleCreateFileResponseForUriFile(), requestId={}", requestId);
            if (file != null) {
                pendingFiles.put(requestId, file);
            }
        }
    }

    /**
     * Parses the response the same way as the Uri variant, but links the file into the flow at
     * once through createReferences instead of waiting for a progress callback. Non-PENDING and
     * null responses do nothing.
     */
    protected void handleCreateFileResponse(SdkResponse response) {
        if (response == null) return;
        if (response.getStatus() == SdkResponse.ResponseStatus.PENDING) {
            JsonWrapper data = response.getData();
            BoardFile file = null;
            if (data != null) {
                List<JsonWrapper> files = data.getObjectList("file_id");
                String fid = null;
                if (files != null && !files.isEmpty()) {
                    JsonWrapper whiteboard = files.get(0);
                    if (whiteboard != null) {
                        fid = whiteboard.getString("item_id");
                    }
                } else {
                    fid = data.getString("file_id");
                }

                Log.d(TAG, "handleCreateFileResponse(), id={}", fid);
                if (!org.apache.commons.lang3.StringUtils.isEmpty(fid)) {
                    file = new BoardFile();
                    file.setEntityId(fid);
                    // Needs flow to be set, just like the Uri variant.
                    file.setObjectId(flow.getObjectId());
                }
            }
            if (file != null) {
                createReferences(Arrays.asList(file), null);
            }
        }
    }

    /**
     * Lists the folder's files through fileListInteractor and hands back a name that FileInfoUtils
     * makes unique among them. On a listing error it still calls onCompleted, with null, so a
     * caller's onError never runs from here and the send goes on with a null name.
     * fileListInteractor must already exist, which bindModel or attachView ensures.
     */
    private void resolveFileName(final Folder3 folder, final String name, final Callback<String> callback) {
        fileListInteractor.listFolderFiles(folder, new Callback<List<BoardFile>>() {
            @Override
            public void onCompleted(List<BoardFile> files) {
                callback.onCompleted(FileInfoUtils.getUniqueNameFor(name, files));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
                callback.onCompleted(null);
            }
        });
    }

    /**
     * Returns one name per input file, in the same order, each made unique against the folder's
     * existing files. A name chosen earlier in the loop is not added to dstFiles, so it does not
     * affect later names. A listing error yields null instead of a list.
     */
    private void resolveFileNames(final Folder3 folder, final List<BoardFile> files, final Callback<List<String>> callback) {
        fileListInteractor.listFolderFiles(folder, new Callback<List<BoardFile>>() {
            @Override
            public void onCompleted(List<BoardFile> dstFiles) {
                // files must be non-null, since its size is read here inside the callback.
                List<String> names = new ArrayList<>(files.size());
                for (BoardFile file : files) {
                    String uniqueName = FileInfoUtils.getUniqueNameFor(file.getName(), dstFiles);
                    names.add(uniqueName);
                }
                callback.onCompleted(names);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
                callback.onCompleted(null);
            }
        });
    }

    @Override
    public void attachView(T mvpView) {
        // The base class gets the view first. The field is then assigned again here so that it is
        // certain to hold mvpView before any subscription below can call back.
        super.attachView(mvpView);
        this.view = mvpView;
        // Id priority: presetBinderId, then sourceBinder's object id, then the object id of a Task
        // base object. For example, with no preset id and no sourceBinder, a Task with object id
        // "t1" makes the presenter subscribe to "t1".
        String id = presetBinderId;
        if (TextUtils.isEmpty(id)) {
            ActionItem2 binder = sourceBinder;
            if (binder != null) {
                id = binder.getObjectId();
            }
            if (TextUtils.isEmpty(id) && baseObject != null && baseObject instanceof Task) {
                id = ((Task) baseObject).getObjectId();
            }
        }
        // With no id at all, nothing is subscribed and no progress is shown.
        if (!TextUtils.isEmpty(id)) {
            showProgress();
            // flow is replaced here even if bindModel already set it. The interactors below are
            // rebuilt to match the new flow.
            flow = new Binder2();
            flow.setObjectId(id);
            // infoInteractor comes from bindModel, so calling attachView first would fail at this
            // line when an id is found.
            infoInteractor.setBinderListener(this);
            infoInteractor.subscribeBinder(id, null);
            // A new ChatSender is created each time, and the one from bindModel is dropped without
            // cleanup. resendMessage is given the new flow record.
            fileImportInteractor = new ChatFileCreator();
            fileImportInteractor.resendMessage(flow);
            // Looks up a chat controller registered for this id under the key "ChatController".
            // When one exists, its content-filter listener is attached to the sender. When none
            // exists, the sender runs without it.
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                    .getObject(id, "ChatController");
            if (mChatController != null) {
                fileImportInteractor.setChatContentFilteredListener(
                        mChatController.getChatContentFilteredListener());
            }
            // The old comment and signature interactors are cleaned up before replacement, so the
            // earlier flow record stops reporting to this presenter.
            if (commentInteractor != null) {
                commentInteractor.cleanup();
            }
            commentInteractor = new BoardFeedManager();
            commentInteractor.setBinderListener(flow, this);
            if (fileListInteractor != null) {
                fileListInteractor.cleanup();
            }
            fileListInteractor = new BinderFileServiceImpl();
            fileListInteractor.requestSignature(flow, null, null);
        }

    }

    @Override
    public void bindModel(ActionItem2 binder) {
        // Registration happens even for a null model, so cleanup's unregister always has a
        // matching call.
        DefaultHolders.getDefaultHolder().register(this);

        // initial interactor
        infoInteractor = createInfoInteractor();
        // With a null model, only infoInteractor exists. attachView must then find its id through
        // presetBinderId or a Task base object.
        if (null == binder) {
            return;
        }
        // initial data
        this.sourceBinder = binder;
        this.flow = new Binder2();
        this.flow.setObjectId(binder.getObjectId());

        // initial interactor
        fileImportInteractor = new ChatFileCreator();
        fileImportInteractor.resendMessage(flow);
        commentInteractor = new BoardFeedManager();
        commentInteractor.setBinderListener(flow, this);
        fileListInteractor = new BinderFileServiceImpl();
        fileListInteractor.requestSignature(flow, null, null);
    }


    /**
     * Pushes the current access-restricted state of flow to the view. The local name aside, the
     * boolean is the result of isAccessRestrictedBinder.
     */
    private void refreshFlowEnabled() {
        boolean accessible = ConversationUtils.isAccessRestrictedBinder(flow);
        if (view != null) {
            view.setAccessRestricted(accessible);
        }
    }

    @Override
    public void cleanup() {
        // Each interactor is nulled after cleanup, so pending callbacks that re-check the field,
        // such as the name-resolution callbacks, stop instead of sending.
        super.cleanup();

        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }

        if (infoInteractor != null) {
            infoInteractor.cleanup();
            infoInteractor = null;
        }

        if (commentInteractor != null) {
            commentInteractor.cleanup();
            commentInteractor = null;
        }
        if (fileListInteractor != null) {
            fileListInteractor.cleanup();
            fileListInteractor = null;
        }
        currentActivity = null;
        fileImportInteractor = null;

        // An unregister failure is only logged, so pendingFiles is still cleared afterwards.
        try {
            DefaultHolders.getDefaultHolder().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "unregister error");
        }
        pendingFiles.clear();
    }

    /**
     * Used after sending an activity comment, so the next comment needs a fresh selectActivity.
     */
    public void clearCurrentActivity() {
        currentActivity = null;
    }

    /**
     * Builds a FileInfo for each non-empty path and gives nameless files a random UUID name. It
     * stops when the cloud quota would be exceeded, and only warns when the size limit is passed.
     * It then lists the folder once and uploads each file under a name unique among the existing
     * ones.
     */
    public void uploadFile(Folder3 folder, List<String> filePaths, boolean showAsPdf) {
        if (filePaths == null || filePaths.isEmpty()) {
            Log.e(TAG, "uploadFile path is null");
            return;
        } else {
            final List<FileInfo> infos
                    = new ArrayList<>(filePaths.size());
            for (String filePath : filePaths) {
                // Empty paths and paths for which FileInfo.fromPath returns null are skipped, so
                // infos may end up shorter than filePaths or even empty.
                if (TextUtils.isEmpty(filePath)) continue;
                FileInfo info = FileInfo.fromPath(filePath);
                if (info != null) {
                    if (TextUtils.isEmpty(info.getName())) {
                        info.setName(UUID.randomUUID().toString());
                    }
                }
                if (info != null) {
                    infos.add(info);
                }
            }

            // Quota exhaustion ends the upload without a message from this method.
            if (UsageLimits.isCloudQuotaExceeded(infos)) {
                return;
            }

            // The oversize check only shows a warning, and the upload still goes ahead.
            if (FileUtils.isOverSizeLimit(infos)) {
                if (view != null) {
                    view.showFileSizeWarning();
                }
            }

            fileListInteractor.listFolderFiles(folder, new Callback<List<BoardFile>>() {
                @Override
                public void onCompleted(List<BoardFile> files) {
                    for (FileInfo info : infos) {
                        String uName = FileInfoUtils.getUniqueNameFor(info.getName(), files);
                        uploadResourceFile(folder, info, uName, showAsPdf);
                    }
                }

                // When the folder listing fails, no file in the batch is uploaded and the error is
                // not logged.
                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * An empty list does nothing. Each image goes through createImageFile on its own, so one image
     * that fails a limit check does not stop the rest.
     */
    public void createImageWithGroup(List<MediaPickTask.ImageInfo> imageInfos) {
        if (imageInfos == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }
        if (imageInfos.size() > 0) {
            for (MediaPickTask.ImageInfo imageInfo : imageInfos) {
                createImageFile(imageInfo);
            }
        }
    }

    /**
     * Skips the image when the compressed file fails the size-limit check or when no sender
     * exists. The name comes from the compressed file's name, made unique in the default (null)
     * folder.
     */
    public void createImageFile(final MediaPickTask.ImageInfo imageInfo) {
        if (UsageLimits.checkFileSizeLimit(imageInfo.compressedPath)) {
            return;
        }
        if (fileImportInteractor == null) {
            return;
        }
        // Requesting the original size turns on useOriginal. It is never reset to false here, so a
        // value already set on the ImageInfo remains.
        if (imageInfo.originalSize) {
            imageInfo.useOriginal = true;
        }
        resolveFileName(null, new File(imageInfo.compressedPath).getName(), new Callback<String>() {
            @Override
            public void onCompleted(String name) {
                // The interactor is read again inside the callback. If cleanup() runs before the
                // name lookup finishes, nothing is sent.
                ChatSender sender = fileImportInteractor;
                if (sender == null) {
                    return;
                }
                // The original image path is passed only when useOriginal is set; otherwise that
                // argument is null.
                SdkResponse response = sender.sendTimedMessage(
                        null, imageInfo.compressedPath, name, imageInfo.width,
                        imageInfo.height, imageInfo.previewPath,
                        imageInfo.useOriginal ? imageInfo.path : null, true,
                        null, new Callback<BoardFile>() {
                            @Override
                            public void onCompleted(BoardFile file) {
                                Log.i(TAG, "createImageFile onCompleted()");
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                                if (view != null) {
                                    view.showError(errorCode, errorMsg);
                                }
                            }
                        });
                // The returned response is parsed at once, so a PENDING response with a file id is
                // linked into the flow before the send's own callback arrives.
                handleCreateFileResponse(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends an image together with its extras under a unique version of filename. Unlike
     * createImageFile, no size limit is checked and send errors are only logged.
     */
    public void createLocationFile(final MediaPickTask.ImageInfo imageInfo, String filename) {
        resolveFileName(null, filename, new Callback<String>() {
            @Override
            public void onCompleted(String name) {
                if (fileImportInteractor == null) {
                    return;
                }
                SdkResponse response = fileImportInteractor.sendMessageWithExtras(
                        null, imageInfo.compressedPath, name, imageInfo.width,
                        imageInfo.height, imageInfo.previewPath, imageInfo.extras, true,
                        null, new Callback<BoardFile>() {
                            @Override
                            public void onCompleted(BoardFile file) {
                                Log.i(TAG, "createLocationFile onCompleted()");
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                            }
                        });
                handleCreateFileResponse(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Rejects a missing info or Uri, stops when the storage limit check fails, and only warns
     * about oversize. It then sends the video from its Uri and records the response so the file is
     * linked when progress is reported.
     */
    public void createVideo(final MediaPickTask.VideoInfo videoInfo) {
        if (videoInfo == null || videoInfo.uri == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        if (UsageLimits.checkStorageLimit(videoInfo.getSize())) {
            return;
        }

        if (FileUtils.isOverSizeLimitBytes(new long[]{videoInfo.getSize()})) {
            if (view != null) {
                view.showFileSizeWarning();
            }
        }

        resolveFileName(null, videoInfo.getName(), new Callback<String>() {
            @Override
            public void onCompleted(String name) {
                if (fileImportInteractor == null) {
                    return;
                }

                // One ProgressCallback serves both send paths. Completion and error both hide the
                // upload progress, and errors are also shown in the view.
                ProgressCallback<BoardFile> callback = new ProgressCallback<BoardFile>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMsg);
                        if (view != null) {
                            view.hideUploadProgress();
                            view.showError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onCompleted(BoardFile file) {
                        Log.i(TAG, "createVideoFile() onCompleted");
                        if (view != null) {
                            view.hideUploadProgress();
                        }
                    }

                    // Links the file recorded for this request id and then removes it, so a
                    // repeated progress call does not link it twice. The file is only found if
                    // handleCreateFileResponseForUriFile has already stored it for this request.
                    @Override
                    public void onProgress(String requestId) {
                        Log.d(TAG, "uploadResourceFile onFileDescriptorCompleted(), requestId={}", requestId);
                        BoardFile file = pendingFiles.get(requestId);
                        if (file != null) {
                            createReferences(Arrays.asList(file), null);
                            pendingFiles.remove(requestId);
                        }
                    }
                };

                SdkResponse response;
                if (videoInfo.uri != null) {
                    response = fileImportInteractor.sendFileFromUri(
                            null, videoInfo.uri, name, true, null, callback);
                    // Uri sends go through pendingFiles and wait for onProgress. Path sends are
                    // linked straight from the response.
                    handleCreateFileResponseForUriFile(response);
                } else if (!TextUtils.isEmpty(videoInfo.path)) {
                    response = fileImportInteractor.sendContentMessage(
                            null, videoInfo.path, name, true, null, callback);
                    handleCreateFileResponse(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Sends the url as text, with checkedUrl passed alongside, and parses the returned response
     * synchronously. Both a missing sender and an empty url end the call with only a log entry.
     */
    public void createUrlFile(String url, String checkedUrl) {
        if (fileImportInteractor == null) {
            Log.e(TAG, "createUrlFile mFileImportInteractor is null");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }

        handleCreateFileResponse(fileImportInteractor.sendTextMessage(null, url, checkedUrl, true, new Callback<BoardFile>() {
            @Override
            public void onCompleted(BoardFile file) {
                Log.i(TAG, "createUrlFile onCompleted()");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, errorMsg);
            }
        }));
    }

    /**
     * Sends the page range pageFrom to pageTill as a new file with a unique name. The view is told
     * about the result even when the file is null, but only a non-null file is linked.
     */
    public void createWhiteboardFile(final int pageFrom, final int pageTill, String filename) {
        resolveFileName(null, filename, new Callback<String>() {
            @Override
            public void onCompleted(String name) {
                if (fileImportInteractor == null) return;
                fileImportInteractor.sendPageRange(null, pageFrom, pageTill, name, true, new Callback<BoardFile>() {
                    @Override
                    public void onCompleted(BoardFile file) {
                        if (view != null) {
                            view.onWhiteboardCreated(file);
                        }
                        if (file != null) {
                            createReferences(Arrays.asList(file), null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "createWhiteboardFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Sends a web page as a file named after its title made unique, passing size and link entity.
     * The result is linked when the server returns a file, and errors at either stage are logged.
     */
    public void createWebFile(final String url, String title, final int width, final int height, final String webLinkEntity) {
        resolveFileName(null, title, new Callback<String>() {
            @Override
            public void onCompleted(String name) {
                if (fileImportInteractor == null) {
                    return;
                }

                fileImportInteractor.sendIndexedMessage(
                        null, url, name, width, height, webLinkEntity,
                        true, null,
                        new Callback<BoardFile>() {
                            @Override
                            public void onCompleted(BoardFile file) {
                                if (file != null) {
                                    createReferences(Arrays.asList(file), null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * When the target is the current flow, the files are only linked again and nothing is copied.
     * Otherwise unique names are worked out and the files are copied into the target through a
     * separate signature service, whose result is linked into this flow.
     */
    public void copyFiles(final String targetId, final List<BoardFile> files) {
        if (TextUtils.equals(targetId, flow.getObjectId())) {
            createReferences(files, null);
            return;
        }

        // Names are made unique against the listing that this presenter's fileListInteractor
        // returns for the default (null) folder.
        resolveFileNames(null, files, new Callback<List<String>>() {
            @Override
            public void onCompleted(List<String> names) {
                // The copier is bound to the target id and cleaned up on both outcomes, so it
                // lives only for this one copy.
                final SignatureService copier = new BinderFileServiceImpl();
                Binder2 targetBinder = new Binder2();
                targetBinder.setObjectId(targetId);
                copier.requestSignature(targetBinder, null, null);
                // The current flow's object id is passed as the source. Whether feed entries are
                // suppressed comes from the enable_suppress_feed_for_copy_file flag.
                copier.searchFiles(files, flow.getObjectId(), null, names,
                        FlagManager.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file),
                        false,
                        new Callback<List<BoardFile>>() {
                            @Override
                            public void onCompleted(List<BoardFile> files) {
                                copier.cleanup();
                                if (files != null) {
                                    createReferences(files, null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, errorMsg);
                                copier.cleanup();
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Posts a payload with code 194 and no data on the default holder. Anything registered there
     * receives it, this presenter included.
     */
    public void postFlowOpenEvent() {
        PayloadHolder payloadHolder;
        payloadHolder = new PayloadHolder(194);
        DefaultHolders.getDefaultHolder().post(payloadHolder);
    }

    /**
     * Posts code 197 on the same holder. onMembersRemoved triggers it.
     */
    private void postFlowRefreshEvent() {
        PayloadHolder payloadHolder;
        payloadHolder = new PayloadHolder(197);
        DefaultHolders.getDefaultHolder().post(payloadHolder);
    }

    /**
     * False when flow is null. Otherwise it depends on the user board's ready state.
     */
    public boolean isFlowReady() {
        return null != flow && flow.getUserBoard().isReady();
    }

    public boolean isFlowInvalid() {
        return false;
    }

    public boolean isFlowAccessRestricted() {
        return ConversationUtils.isAccessRestrictedBinder(flow);
    }

    /**
     * Passes false and the binder's name to setFolderSyncEnabled. It does nothing until a file
     * session exists.
     */
    public void unsubscribeFlow() {
        if (flowInteractor != null) {
            flowInteractor.setFolderSyncEnabled(false, binder.getName(), null, null);
        }
    }

    /**
     * Sends folderId and itemIds to updateFileTags together with the binder's current note and
     * marked state, so those two values are kept.
     */
    public void addFlowFilesByIds(String folderId, List<String> itemIds) {
        if (flowInteractor != null) {
            flowInteractor.updateFileTags(folderId, itemIds, binder.getNote(), binder.isMarked(), null);
        }
    }

    public void addFlowMembers(String folderId, List<String> toAdds) {
        if (flowInteractor != null) {
            flowInteractor.setFolderSyncEnabled(true, folderId, toAdds, null);
        }
    }

    /**
     * A feed of type 102 that is a flow reply is handed to commentInteractor.updateBinderDetails.
     * Any other feed goes to flowInteractor.syncFolder. Either way, the content item is taken from
     * the feed first, and a missing interactor skips the call.
     */
    public void deleteActivity(Feed activity) {
        final BinderItem2 file = FeedMessageText.getContentItem(activity);
        if (activity.getType() == 102 && activity.isFlowReply()) {
            if (commentInteractor != null) {
                commentInteractor.updateBinderDetails(file, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void entity) {
                        Log.i(TAG, "deleteComment: success");
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, errorMsg);
                    }
                });
            }
        } else {
            if (flowInteractor != null) {
                flowInteractor.syncFolder(file, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void entity) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "deleteTextMessage errorCode = {}, message = {}", errorCode, errorMsg);
                    }
                });
            }
        }
    }

    /**
     * Uses the same updateFileTags call as flagTodo, but here the note becomes the message and the
     * marked state stays as it is.
     */
    public void sendFlowMessage(String message) {
        if (flowInteractor != null) {
            flowInteractor.updateFileTags(binder.getName(), null, message, binder.isMarked(), null);
        }
    }

    /**
     * Applies each BbCode url replacement in the map's iteration order. If the text changed, the
     * untouched input goes along as the original; if not, original is null. The result is posted
     * through commentInteractor together with the files and baseObject.
     */
    public void sendTextMessage(String toSend, List<String> uriFiles) {
        if (commentInteractor != null) {
            // convert plain text to html content with bbcode format
            String message = toSend;
            for (Map.Entry<String, String> entry : BbCode.getUrlReplacements().entrySet()) {
                // replaceAll treats each key as a regular expression and each value as a
                // replacement string, where $ and backslash have special meaning. toSend must be
                // non-null when the map has entries.
                message = message.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            String original = message.equals(toSend) ? null : toSend;
            commentInteractor.sharePages(message, original, uriFiles, baseObject, new Callback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "sendTextMessage success");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Posts the comment against the feed chosen by selectActivity. currentActivity is cleared
     * right after the request is issued, whatever the result, so every selection serves one
     * comment.
     */
    public void sendActivityComment(String message, long time, String extra) {
        if (commentInteractor != null) {
            commentInteractor.uploadPageWithOwner(currentActivity, message, time, extra, baseObject, new Callback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // An error clears it again; by then it is usually already null from the line
                    // after the call.
                    clearCurrentActivity();
                }
            });
        }
        clearCurrentActivity();
    }

    /**
     * Same text conversion as sendTextMessage, but the reply goes through
     * flowInteractor.shareFolder with the commented item and the file ids, and nothing happens
     * until a file session exists.
     */
    public void sendReplyMessage(BinderItem2 commentActivity, String toSend,
                                 List<String> fileIds) {
        if (flowInteractor != null) {
            // convert plain text to html content with bbcode format
            String message = toSend;
            for (Map.Entry<String, String> entry : BbCode.getUrlReplacements().entrySet()) {
                message = message.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            String original = message.equals(toSend) ? null : toSend;
            flowInteractor.shareFolder(commentActivity, message, original, fileIds,
                    new Callback<Void>() {
                        @Override
                        public void onCompleted(Void entity) {
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMsg);
                        }
                    });
        }
    }

    /**
     * Same conversion again, but an unchanged text sends an empty string as the original instead
     * of null, and the offline item is passed to createPages.
     */
    public void updateCommentOffline(Feed offlineItem, String toSend,
                                     List<String> fileIds) {
        if (commentInteractor != null) {
            // convert plain text to html content with bbcode format
            String message = toSend;
            for (Map.Entry<String, String> entry : BbCode.getUrlReplacements().entrySet()) {
                message = message.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            String original = message.equals(toSend) ? "" : toSend;
            commentInteractor.createPages(offlineItem, message, original, fileIds, new Callback<Void>() {
                @Override
                public void onCompleted(Void entity) {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * The flag value "1" means true and any other value means false. A missing key or a not yet
     * loaded featureFlags gives true. The next two getters use the same rule for their own keys.
     */
    public boolean isTodoVisible() {
        if (featureFlags != null) {
            if (featureFlags.containsKey("Show_Todo")) {
                return featureFlags.get("Show_Todo").equals("1");
            }
        }
        return true;
    }

    public boolean isAddFileVisible() {
        if (featureFlags != null) {
            if (featureFlags.containsKey("Show_Add_File")) {
                return featureFlags.get("Show_Add_File").equals("1");
            }
        }
        return true;
    }

    /**
     * Same rule, key "Show_Share".
     */
    public boolean isShareVisible() {
        if (featureFlags != null) {
            if (featureFlags.containsKey("Show_Share")) {
                return featureFlags.get("Show_Share").equals("1");
            }
        }
        return true;
    }

    /**
     * False until onSynced reads "has_board_owner_delegate".
     */
    public boolean hasBoardOwnerDelegate() {
        return mHasBoardOwnerDelegate;
    }

    /**
     * Uses the "Allow_CopyMove_AnotherBinder" flag with the same rule: "1" gives true, any other
     * value false, and a missing flag true.
     */
    public boolean showFileDeletedError() {
        if (featureFlags != null) {
            if (featureFlags.containsKey("Allow_CopyMove_AnotherBinder")) {
                return featureFlags.get("Allow_CopyMove_AnotherBinder").equals("1");
            }
        }
        return true;
    }

    /**
     * Works like uploadFile but reads each FileInfo from a Uri through the application context.
     * Null Uris and unreadable ones are skipped. uriFiles itself must be non-null, since its size
     * is read first.
     */
    public void uploadUriFiles(final Folder3 folder, List<Uri> uriFiles, final boolean showAsPdf) {
        final List<FileInfo> infos
                = new ArrayList<FileInfo>(uriFiles.size());
        for (Uri uri : uriFiles) {
            if (uri != null) {
                FileInfo info = FileUriHelper.getFileInfo(BinderSdkController.getAppContext(), uri);
                if (info != null) {
                    if (TextUtils.isEmpty(info.getName())) {
                        info.setName(UUID.randomUUID().toString());
                    }
                }

                if (info != null) {
                    infos.add(info);
                }
            }
        }

        // Quota exhaustion stops the whole batch, while oversize only warns, as in uploadFile.
        if (UsageLimits.isCloudQuotaExceeded(infos)) {
            return;
        }

        if (FileUtils.isOverSizeLimit(infos)) {
            if (view != null) {
                view.showFileSizeWarning();
            }
        }

        fileListInteractor.listFolderFiles(folder, new Callback<List<BoardFile>>() {
            @Override
            public void onCompleted(List<BoardFile> files) {
                for (FileInfo info : infos) {
                    String uName = FileInfoUtils.getUniqueNameFor(info.getName(), files);
                    uploadResourceFile(folder, info, uName, showAsPdf);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Reports the file as scanned with the label "PDF"; a null file is ignored. uploadResourceFile
     * calls it for the first uploaded file when showAsPdf is set, and subclasses can override it.
     */
    protected void showFileAsPdf(String name, BoardFile file) {
        if (file == null) {
            return;
        }
        ActivityLogReporter.sendFileScanned(file, "PDF");
    }

    /**
     * Shows progress, loads the profile settings into a new AgentService and moves the device
     * folder into this flow's board. Both outcomes hide progress and clean the importer. A null
     * folder or binder returns before progress is shown.
     */
    public void importDesktopFiles(final Device folder, Folder2 binder) {
        if (folder == null || binder == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        final BinderItemService importer = new AgentService();
        importer.fetchItems(MyProfileInteractorImpl.getInstance().getSettings(), null);
        if (flow != null) {
            // The board id comes from flow's user board, so the move only starts when flow exists.
            importer.moveItem(folder, binder, flow.getUserBoard().getBoardId(), new Callback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "import desktop files - import files successfully!");

                    if (view != null) {
                        view.hideProgress();
                    }
                    if (importer != null) {
                        importer.cleanup();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "import desktop files failed and error code is " + errorCode +
                            ", error message is " + errorMsg);

                    if (view != null) {
                        view.hideProgress();
                    }
                    if (view != null) {
                        view.showError(errorCode, errorMsg);
                    }

                    if (importer != null) {
                        importer.cleanup();
                    }
                }
            });
        }
    }


    /**
     * Read by attachView and clearFlowNotification, so it must be set before attachView for the
     * subscription to use it.
     */
    public void setPresetBinderId(String presetBinderId) {
        this.presetBinderId = presetBinderId;
    }

    /**
     * Keeps the binder's name and note and only sets the flag. Nothing is sent until the file
     * session exists.
     */
    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        if (flowInteractor != null) {
            flowInteractor.updateFileTags(binder.getName(), null, binder.getNote(), isFlag, null);
        }
    }

    /**
     * Passes the timestamp to the file session's deleteFileById and hides progress on either
     * outcome. Progress is shown before the session check.
     */
    public void setDueDate(long timestamp) {
        showProgress();
        if (flowInteractor != null) {
            flowInteractor.deleteFileById(timestamp, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, errorMsg);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Passes the time to deleteFolderById without a callback, so the result is not observed.
     */
    public void setRemindMe(long timeInMillis) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", timeInMillis);
        if (flowInteractor != null) {
            flowInteractor.deleteFolderById(timeInMillis, null);
        }
    }

    /**
     * Forwards the flag to setAutoSync without a callback.
     */
    public void completeTodo(boolean isCompleted) {
        Log.i(TAG, "completeTodo: isCompleted={}", isCompleted);
        if (flowInteractor != null) {
            flowInteractor.setAutoSync(isCompleted, null);
        }
    }

    /**
     * Forwards the flag to setNotificationsEnabled, and failures are only logged.
     */
    public void setBookmark(boolean isBookmark) {
        if (flowInteractor != null) {
            flowInteractor.setNotificationsEnabled(isBookmark, new Callback<Void>() {
                @Override
                public void onCompleted(Void t) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Hands the attachment to flowInteractor.uploadFile with progress shown until the result.
     * There is no null check, so it may only be called once the file session is open.
     */
    public void deleteFlowAttachment(ReferenceFiles flowAttachment) {
        showProgress();
        flowInteractor.uploadFile(flowAttachment, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteFlowAttachment errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
            }
        });
    }

    /**
     * Forwards the new assignee to loadUserData without a callback, and only once a file session
     * exists.
     */
    public void assignTo(User2 newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, baseObject);
        if (flowInteractor != null) {
            flowInteractor.loadUserData(newAssignee, null);
        }
    }

    /**
     * The value can be replaced by binder's base object the next time refreshFiles succeeds.
     */
    public void setBaseObject(K baseObject) {
        this.baseObject = baseObject;
    }

    /**
     * Stores the feed that commentInteractor returns for activityId, for the next
     * sendActivityComment.
     */
    public void selectActivity(String activityId) {
        if (this.commentInteractor != null) {
            currentActivity = this.commentInteractor.getBinderById(activityId);
        }
    }

    /**
     * Attaches the given files, and optional OCR pages, to the flow through moveFileEntries. Every
     * caller in this class passes null for ocrFiles. Without a file session the call is skipped,
     * and errors are only logged.
     */
    protected void createReferences(List<BoardFile> newFiles, List<Page2> ocrFiles) {
        if (flowInteractor != null) {
            flowInteractor.moveFileEntries(newFiles, ocrFiles, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "createReferences onError(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Uploads one file into the folder under the given name. The last flag tells the session
     * whether the source is a Uri. On success with showAsPdf set, only the first returned entity
     * is passed to showFileAsPdf, and only if it is a BoardFile.
     */
    public void uploadResourceFile(Folder3 folder, final FileInfo info,
                                   final String name, final boolean showAsPdf) {
        if (flowInteractor != null) {
            flowInteractor.uploadMedia(folder, info.getUri(), name, info.getPath(), info.getUri() != null, new Callback<FileList>() {
                @Override
                public void onCompleted(FileList fileList) {
                    if (view != null) {
                        view.hideUploadProgress();
                    }
                    if (showAsPdf) {
                        final List<EntityBase> filesList = fileList.getFiles();
                        if (filesList != null && !filesList.isEmpty()) {
                            EntityBase base = filesList.get(0);
                            if (base instanceof BoardFile) {
                                showFileAsPdf(info.getName(), (BoardFile) base);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                    if (view != null) {
                        view.hideUploadProgress();
                    }
                    if (view != null) {
                        view.showError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * When suppression is on and flow exists, it first clears the user board's unread badge. It
     * then clears system notifications for the first id found: presetBinderId, then flow's object
     * id, then a UserBinder's board id.
     */
    public void clearFlowNotification() {
        String id = null;
        if (flow != null && mSuppressNotifications) {
            flow.getUserBoard().clearUnreadBadge(null);
        }
        if (!TextUtils.isEmpty(presetBinderId)) {
            id = presetBinderId;
        } else if (flow != null) {
            id = flow.getObjectId();
        } else if (baseObject != null && baseObject instanceof UserBinder) {
            id = ((UserBinder) baseObject).getBoardId();
        }
        if (!TextUtils.isEmpty(id)) {
            NotificationCenter.getInstance().clearNotification(id);
        }
    }

    /**
     * These listener callbacks, down to onPagesRemoved2, do nothing in this class. A subclass can
     * override any of them.
     */
    @Override
    public void onCompleted2() {

    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate update) {

    }

    @Override
    public void onPageProgress(BoardMember info, long progress) {

    }

    @Override
    public void onError2(int errorCode, String errorMsg) {

    }

    @Override
    public void onWarning(int errorCode, String errorMsg) {

    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onPagesChanged(List<BoardMember> boardMembers) {

    }

    @Override
    public void onBindersAdded(List<Feed> binderList) {

    }

    @Override
    public void onBindersUpdated(List<Feed> binderList) {

    }

    @Override
    public void onBindersRemoved(List<Feed> binderList) {

    }

    @Override
    public void onPagesRemoved2(List<BoardMember> boardMembers) {

    }

    /**
     * Refreshes recent members and bots into the view, then rebuilds binder. The source can be
     * sourceBinder, a flow fetched for a Task2 base object, or nothing, in which case only
     * progress is hidden. Each call reopens the file session, since subscribeSubFiles cleans up
     * the previous one.
     */
    @Override
    public void onOnlineChanged(boolean online) {
        if (infoInteractor != null) {
            infoInteractor.subscribeAllMembers(new Callback<List<BoardMember>>() {
                @Override
                public void onCompleted(List<BoardMember> recentPages) {
                    if (view != null) {
                        view.showRecentPages(recentPages);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
            infoInteractor.fetchBots(new Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> userBinders) {
                    if (view != null) {
                        view.showBots(userBinders);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
        // A new record every time. Its ids are copied from sourceBinder, or set later once the
        // task's flow arrives.
        binder = new ActionItem2();
        if (sourceBinder != null) {
            binder.setEntityId(sourceBinder.getId());
            binder.setObjectId(sourceBinder.getObjectId());
            subscribeSubFiles();
        } else if (baseObject instanceof Task2) {
            // For a Task2 base object, the transaction list is searched for an entry with the same
            // id. Without a match, only progress is hidden. With one, its flow is fetched and
            // becomes sourceBinder.
            infoInteractor.subscribeTransactions(new Callback<List<Task2>>() {
                @Override
                public void onCompleted(List<Task2> tasks) {
                    Task2 newTask = null;
                    // find the task matching the base object
                    for (Task2 t : tasks) {
                        if (TextUtils.equals(t.getId(), baseObject.getId())) {
                            newTask = t;
                            break;
                        }
                    }
                    if (newTask != null) {
                        infoInteractor.fetchFlow(newTask, new Callback<ActionItem2>() {
                            @Override
                            public void onCompleted(ActionItem2 metaBinder) {
                                // Storing the fetched flow as sourceBinder makes later online
                                // changes take the first branch without looking up the task again.
                                sourceBinder = metaBinder;
                                binder.setEntityId(metaBinder.getId());
                                binder.setObjectId(metaBinder.getObjectId());
                                subscribeSubFiles();
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                            }
                        });
                    } else {
                        hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        } else {
            hideProgress();
        }
    }

    /**
     * Asks the view to refresh the flow details when a sync starts.
     */
    @Override
    public void onSyncStarted() {
        Log.i(TAG, "onFlowTodoUpdated");

        if (view != null) {
            view.refreshFlowInfo();
        }
    }

    /**
     * Tells the view the flow was removed. The presenter's own state is left as it is.
     */
    @Override
    public void onDeclined() {
        if (view != null) {
            view.onFlowRemoved();
        }
    }

    @Override
    public void onSyncCompleted() {
        Log.i(TAG, "onBinderFlowUpdated");

        if (view != null) {
            view.refreshFlowStatus();
            view.refreshFlowInfo();
        }
    }

    /**
     * Every entry change, whether added, removed or updated, only asks the view to refresh
     * attachments. The list itself is not used.
     */
    @Override
    public void onEntriesAdded(List<TodoItem2> comment) {
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onEntriesRemoved(List<TodoItem2> comment) {
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onEntriesUpdated(List<TodoItem2> comment) {
        if (view != null) {
            view.refreshAttachments();
        }
    }


    /**
     * Tells the view the open failed, then posts code 193 with binder as payload on the default
     * holder.
     */
    @Override
    public void onSyncFailed() {
        if (view != null) {
            view.onFlowOpenFailed();
        }
        PayloadHolder payloadHolder;
        payloadHolder = new PayloadHolder(binder, 193);
        DefaultHolders.getDefaultHolder().post(payloadHolder);
    }

    /**
     * Clears notifications, then loads the owner settings. A "has_board_owner_delegate" value must
     * be a Boolean, and a "tags" map replaces featureFlags as a whole. Keys that are missing keep
     * their previous values, and errors are ignored.
     */
    @Override
    public void onSynced() {
        clearFlowNotification();
        infoInteractor.fetchOwnerCap(new Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> settings) {
                if (settings.containsKey("has_board_owner_delegate")) {
                    mHasBoardOwnerDelegate = (Boolean) settings.get("has_board_owner_delegate");
                }
                if (settings.containsKey("tags")) {
                    featureFlags = (Map<String, String>) settings.get("tags");
                }
                if (view != null) {
                    view.onSettingsLoaded();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
        Log.i(TAG, "onBinderUpToDate: mIsFlowValid={}", mIsFlowValid);
        // While mIsFlowValid is false, either before the first refreshFiles success or after a
        // failure, the file session is opened again, which first cleans up any existing one.
        if (!mIsFlowValid) {
            subscribeSubFiles();
        }
    }

    /**
     * Notifications are cleared only while a view is attached, so feeds arriving without a view
     * leave them in place.
     */
    @Override
    public void onMembersAdded(List<Feed> activities) {
        Log.i(TAG, "onActivitiesCreated");
        if (view != null) {
            view.addFeeds(activities);
            clearFlowNotification();
        }
    }

    @Override
    public void onMembersUpdated(List<Feed> activities) {
        Log.i(TAG, "onActivitiesUpdated");
        if (view != null) {
            view.updateFeeds(activities);
            clearFlowNotification();
        }
    }

    /**
     * Removes the feeds from the view. If any removed feed has type 606, it posts the refresh
     * event and refreshes flow info once, whatever the number of matching feeds.
     */
    @Override
    public void onMembersRemoved(List<Feed> activities) {
        Log.i(TAG, "onActivitiesDeleted");
        if (view != null) {
            view.removeFeeds(activities);
        }

        for (Feed activity : activities) {
            if (activity.getType() == 606) {
                postFlowRefreshEvent();
                if (view != null) {
                    view.refreshFlowInfo();
                }
                break;
            }
        }
    }

    /**
     * Added, updated and removed reference files all lead only to a view refresh of the flow
     * details.
     */
    @Override
    public void onFilesUpdated2(List<ReferenceFiles> files) {
        if (view != null) {
            view.refreshFlowInfo();
        }
    }

    @Override
    public void onFilesAdded(List<ReferenceFiles> files) {
        if (view != null) {
            view.refreshFlowInfo();
        }
    }

    @Override
    public void onFilesRemoved(List<ReferenceFiles> files) {
        if (view != null) {
            view.refreshFlowInfo();
        }
    }

    /**
     * New pages may change whether access is restricted, so that state is re-evaluated.
     */
    @Override
    public void onPagesAdded2(List<BoardMember> pages) {
        refreshFlowEnabled();
    }

    /**
     * A folder update re-runs the folder and entry listing as well as the view refresh, while
     * additions and removals only refresh the view.
     */
    @Override
    public void onFoldersUpdated(List<NamedEntity> files) {
        refreshTodoAttachments();
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onFoldersAdded(List<NamedEntity> files) {
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onFoldersRemoved(List<NamedEntity> folders) {
        if (view != null) {
            view.refreshAttachments();
        }
    }

    /**
     * True when the current user's own membership, or else the team membership, is owner or
     * editor. For example, a self member who is neither, with a team member who is an editor,
     * gives true. A null flow or no matching membership gives false.
     */
    public boolean canManageFlow() {
        if (flow == null) {
            return false;
        }
        if (flow.getSelfMember() != null && (flow.getSelfMember().isOwner() ||
                flow.getSelfMember().isEditor())) {
            return true;
        }
        return flow.getTeamMember() != null && (flow.getTeamMember().isOwner() ||
                flow.getTeamMember().isEditor());

    }

    /**
     * Turning suppression on clears notifications at once, and the unread badge as well, since the
     * flag is already set. Turning it off clears nothing.
     */
    public void setNotificationsSuppressed(boolean suppress) {
        mSuppressNotifications = suppress;
        if (suppress) {
            clearFlowNotification();
        }
    }
}
