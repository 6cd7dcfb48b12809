/*
 * Submits a new request and uploads its attachments through a chain of asynchronous callbacks.
 * showSubmission fetches the organization's channels and creates a binder from the title and
 * message, using the first channel's sequence. When the request has attachments, it subscribes to
 * that binder with this presenter as listener. The first onOnlineChanged call then builds the
 * file-import and folder-listing services and starts uploadAttachments, which counts outstanding
 * uploads in pendingUploads and hides the view's progress once the count reaches zero. bindModel
 * must run before showSubmission, because it creates the two interactors that showSubmission and
 * the subscription use.
 */
package com.belrazo.mepsdk.attach;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChannelInteractor;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.List;

public class SRDetailPresenterImpl implements SRDetailPresenter, BinderApi.BinderListener, OnChatContentFilteredListener {
    public final static String TAG = "";

    /**
     * Null between detachView and attachView. Every view call in this class checks for null first,
     * because results arrive on asynchronous callbacks.
     */
    private SRDetailView view;
    private ChannelInteractor uploadInteractor;
    private BinderApi chatInteractor;
    private ChatSender fileImportInteractor;
    /**
     * Created in onOnlineChanged. While it is null, resolveSubFiles completes with a null name and
     * no file is sent.
     */
    private SignatureService subFileSubscriber;
    /**
     * Uploads not yet finished. uploadAttachments sets it to the attachment count, and each
     * success or error lowers it by one. At zero or below, the view's progress is hidden.
     */
    private int pendingUploads = 0;
    /**
     * Binder created by showSubmission. onOnlineChanged reads its board id, so it must be set
     * before the subscription starts.
     */
    private UserBinder binder;
    /**
     * The list passed to showSubmission, kept by reference and uploaded later from
     * onOnlineChanged.
     */
    private List<FileInfo> attachments;

    @Override
    public void bindModel(Void aVoid) {
        uploadInteractor = new ChannelInteractor();
        chatInteractor = new BinderServiceImpl();
    }

    @Override
    public void attachView(SRDetailView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (uploadInteractor != null) {
            uploadInteractor.release();
        }
        // chatInteractor is nulled after its cleanup, so a repeated call skips it.
        if(chatInteractor != null) {
            chatInteractor.cleanup();
            chatInteractor = null;
        }
    }

    @Override
    public void showSubmission(String title, String message, List<FileInfo> attachments) {

        // Stored before the asynchronous chain starts, so the later callbacks can read it.
        this.attachments = attachments;
        if (view != null) {
            view.showProgress();
        }

        // Only the first returned channel is used. With a null or empty list the chain stops here
        // and no binder is created.
        uploadInteractor.retrieveChannels(MyProfileInteractorImpl.getInstance().getOrgId(), new Callback<List<BinderItem>>() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onCompleted(List<BinderItem> feeds) {
                if (feeds != null && feeds.size() > 0) {
                    InteractorFactory.getInstance().makeUserBindersInteractor().createInviteeWithOptions(title, message, feeds.get(0).getSequence(), false, true, new Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder binder) {
                            // A null binder or an empty attachment list ends the flow:
                            // hideProgress is called at once, which in SrCreateFragment also
                            // closes the screen, and no subscription is made.
                            if (binder == null || SRDetailPresenterImpl.this.attachments == null || SRDetailPresenterImpl.this.attachments.size() <= 0) {
                                if (view != null) {
                                    view.hideProgress();
                                }
                            } else {
                                SRDetailPresenterImpl.this.binder = binder;
                                // The listener is set before subscribing, so the binder's
                                // callbacks, including onOnlineChanged, reach this presenter.
                                chatInteractor.setBinderListener(SRDetailPresenterImpl.this);
                                chatInteractor.subscribeUserBinder(binder, null);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            // A failed creation also hides progress, which in SrCreateFragment
                            // finishes the activity.
                            if (SRDetailPresenterImpl.this.view != null) {
                                SRDetailPresenterImpl.this.view.hideProgress();
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Of the binder callbacks, only onOnlineChanged acts; the others in this class have empty
     * bodies.
     */
    @Override
    public void onPagesChanged(List<BoardMember> pages) {
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate update) {
    }

    @Override
    public void onOnlineChanged(boolean online) {
        if (fileImportInteractor != null) {
            // The attachments went up on the binder's first load; later loads send nothing again.
            return;
        }
        // Both the file-import interactor and subFileSubscriber are set up before
        // uploadAttachments runs. uploadAttachment sends nothing when the interactor is null, and
        // resolveSubFiles yields no name when subFileSubscriber is null.
        fileImportInteractor = InteractorFactory.getInstance().makeFileImportInteractor();
        Binder2 chat = new Binder2();
        // The Binder2 carries only the new binder's board id and is passed to both services.
        chat.setObjectId(binder.getBoardId());
        fileImportInteractor.resendMessage(chat);
        fileImportInteractor.setChatContentFilteredListener(this);
        subFileSubscriber = new BinderFileServiceImpl();
        subFileSubscriber.requestSignature(chat, null, null);
        // Every attachment goes into a null parent folder.
        uploadAttachments(null, attachments);
    }

    @Override
    public void onPageProgress(BoardMember bundlePage, long percentage) {


    }

    @Override
    public void onSynced() {

    }

    /**
     * Size is checked before type, so a file failing both is reported as a size problem. A size
     * failure calls handle(false) and then view.showContent, which SrCreateFragment shows as the
     * file-size dialog. A type failure calls showEmpty, the file-type dialog. Content passing both
     * checks is accepted with handle(true).
     */
    @Override
    public void onChatContentFiltered(ChatContent chatContent, ChatContentFilter contentFilter) {
        if (!AppUiUtils.isContentSizeAccepted(chatContent)) {
            if (contentFilter != null) {
                contentFilter.handle(false);
            }
            if (view != null) {
                view.showContent();
            }
        } else if (!AppUiUtils.isContentTypeAccepted(chatContent)) {
            if (contentFilter != null) {
                contentFilter.handle(false);
            }
            if (view != null) {
                view.showEmpty();
            }
        } else if (contentFilter != null) {
            contentFilter.handle(true);
        }
    }

    @Override
    public void onDeclined() {

    }

    /**
     * Uploads one file. It first resolves a name unique in the target folder through
     * resolveSubFiles, then sends the file by URI or path. On each outcome it lowers
     * pendingUploads, updates the view and forwards to callback, which may be null.
     */
    private void uploadAttachment(Folder3 parent, FileInfo info, final Callback<BoardFile> callback) {
        resolveSubFiles(parent, info.getName(), new Callback<String>() {
            @Override
            public void onCompleted(String resolvedName) {
                // A null or empty name, from a missing folder service or a failed listing, stops
                // here without sending anything.
                if (TextUtils.isEmpty(resolvedName)) {
                    return;
                }

                if (fileImportInteractor == null) {
                    return;
                }
                Callback<BoardFile> fileUploadCallback = new Callback<BoardFile>() {
                    @Override
                    public void onCompleted(BoardFile file) {
                        Log.d(TAG, "uploadResourceFile onCompleted");
                        // Example: three files set the counter to 3. After two callbacks it is 1,
                        // and the third, success or error, brings it to 0 and calls showProgress4
                        // and then hideProgress.
                        pendingUploads--;
                        if (pendingUploads <= 0 && view != null) {
                            view.showProgress4();
                            view.hideProgress();
                        }
                        if (callback != null) {
                            callback.onCompleted(file);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                        pendingUploads--;
                        if (pendingUploads <= 0 && view != null) {
                            view.showProgress4();
                            view.hideProgress();
                        }
                        // Each failure is reported to the view, whether or not it was the last
                        // upload.
                        if (view != null) {
                            view.showError(errorCode, errorMessage);
                        }
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }
                };
                // A URI takes priority over a path. With neither, nothing is sent and
                // fileUploadCallback never runs.
                if (info.getUri() != null) {
                    fileImportInteractor.sendFileFromUri(parent, info.getUri(), resolvedName, false, null, fileUploadCallback);
                } else if (!TextUtils.isEmpty(info.getPath())) {
                    fileImportInteractor.sendContentMessage(parent, info.getPath(), resolvedName, false, null, fileUploadCallback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                pendingUploads--;
                if (pendingUploads <= 0 && view != null) {
                    view.showProgress4();
                    view.hideProgress();
                }
                if (view != null) {
                    view.showError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Lists the target folder's files and passes the original name and that list to
     * FileInfoUtils.getUniqueNameFor; the result goes to callback.onCompleted. A listing failure
     * or a missing subFileSubscriber completes with null rather than calling onError.
     */
    private void resolveSubFiles(Folder3 targetFolder, final String name, final Callback<String> callback) {

        if (subFileSubscriber == null) {
            callback.onCompleted(null);
            return;
        }
        subFileSubscriber.listFolderFiles(targetFolder, new Callback<List<BoardFile>>() {

            @Override
            public void onCompleted(List<BoardFile> boardFiles) {

                String resolvedName = FileInfoUtils.getUniqueNameFor(name, boardFiles);
                callback.onCompleted(resolvedName);
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", code, msg);
                callback.onCompleted(null);
            }


        });
    }

    private void uploadAttachments(Folder3 parent, List<FileInfo> files) {
        // When the quota check fails, the method returns before pendingUploads is set, so no
        // upload starts and the view's progress is left unchanged.
        if (UsageLimits.isCloudQuotaExceeded(files)) {
            return;
        }

        // An oversized list only notifies the view; uploading still goes ahead.
        if (FileUtils.isOverSizeLimit(files) && view != null) {
            view.hideProgress2();
        }

        // Set to the full count before the first upload starts, so the counter cannot reach zero
        // until every file has reported back.
        pendingUploads = files.size();
        for (FileInfo f : files) {
            uploadAttachment(parent, f, null);
        }
    }

    @Override
    public void onPagesAdded2(List<BoardMember> pages) {

    }

    @Override
    public void onPagesRemoved2(List<BoardMember> pages) {

    }

    @Override
    public void onFailed(int code, String msg) {

    }

    @Override
    public void onError2(int code, String msg) {

    }

    @Override
    public void onWarning(int code, String msg) {

    }

    @Override
    public void onCleared() {

    }

    public void onBinderReloaded() {

    }

    @Override
    public void onCompleted2() {

    }
}
