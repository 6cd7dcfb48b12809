/*
 * Feeds a board's activity and file list to an SrAttachmentView and uploads picked images, videos,
 * URIs and paths into the board's folders. bindModel must run first: it creates the feed manager,
 * binder service, file service and chat sender around a Binder2 that holds the board id.
 * attachView then subscribes to the user binder, and cleanup releases the services. Feed callbacks
 * keep only types 200 and 102 before the view sees them, and most of them also reload the file
 * list. Each upload first lists the target folder to get a unique name, then sends through the
 * chat sender.
 */
package com.belrazo.mepsdk.attach;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.BbCode;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReviewFeedPresenter
        implements SrAttachmentPresenter,
        BinderRepository2.BinderListener,
        BinderApi.BinderListener,
        OnChatContentFilteredListener {
    public static final String TAG = "m";
    /**
     * Null between detachView and attachView, so every callback checks it before use.
     */
    private SrAttachmentView view;
    private UserBinder binder;
    private Binder2 chatSession;
    private ChatSender messageSender;
    private BinderRepository2 feedManager;
    private BinderApi attachmentManager;
    private SignatureService subFileManager;

    /**
     * Counts the uploads still in flight for the latest attachUris or attachPaths batch. Each
     * outcome decrements it, and the view is notified once it reaches 0 or below. For 3 files the
     * count goes 3, 2, 1, 0 and the view is notified once. A new batch overwrites the count rather
     * than adding to it.
     */
    private int pendingUploadCount = 0;

    /**
     * Removes in place, through the iterator, every feed whose type is not 200 or 102, and returns
     * the same list, so the list passed in must be mutable. For example, types [200, 5, 102] leave
     * [200, 102].
     */
    private List<Feed> filterVisibleFeeds(List<Feed> feeds) {
        Iterator<Feed> iterator = feeds.iterator();
        while (iterator.hasNext()) {
            Feed feed = iterator.next();
            int type = feed.getType();
            if (type == 200 || type == 102) {
                continue;
            }
            iterator.remove();
        }
        return feeds;
    }

    /**
     * Clears the unread badge and the system notification for this board. Before bindModel, binder
     * is null and nothing happens.
     */
    private void clearNotifications() {
        if (binder != null) binder.clearUnreadBadge(null);
        if (binder != null)
            NotificationCenter.getInstance().clearNotification(binder.getBoardId());
    }

    @Override
    public void bindModel(UserBinder binder) {
        // binder must not be null, because its board id is read to build chatSession.
        this.binder = binder;

        this.feedManager = new BoardFeedManager();
        this.chatSession = new Binder2();
        // The object id is set before chatSession is handed to the feed listener and the signature
        // request, which both use it.
        this.chatSession.setObjectId(binder.getBoardId());
        this.feedManager.setBinderListener(chatSession, this);

        this.attachmentManager = new BinderServiceImpl();

        this.subFileManager = new BinderFileServiceImpl();
        this.subFileManager.requestSignature(chatSession, null, null);

        this.messageSender = new ChatFileCreator();
        this.messageSender.setChatContentFilteredListener(this);
        // Starts the sender's resend on this board; content the sender filters comes back through
        // onChatContentFiltered.
        this.messageSender.resendMessage(chatSession);
    }

    @Override
    public void cleanup() {
        // Each service is nulled after cleanup so later calls and late callbacks see null and skip
        // their work.
        if (this.attachmentManager != null) {
            this.attachmentManager.cleanup();
            this.attachmentManager = null;
        }

        if (this.feedManager != null) {
            this.feedManager.cleanup();
            this.feedManager = null;
        }

        // The sender is only dropped, with no cleanup call; upload callbacks check it for null and
        // stop.
        this.messageSender = null;

        if (this.subFileManager != null) {
            this.subFileManager.cleanup();
            this.subFileManager = null;
        }
    }

    @Override
    public void onOnlineChanged(boolean online) {
        // Reloads only between bindModel and cleanup, while feedManager exists: archived binders
        // first, then feeds and files.
        if (feedManager != null) {
            feedManager.loadArchivedBinders(null);
            loadFeeds();
            reloadFiles();
        }
    }

    @Override
    public void onBindersAdded(List<Feed> feeds) {
        clearNotifications();
        // Filtering happens in place before the view gets the list, so only types 200 and 102
        // reach showResults.
        filterVisibleFeeds(feeds);
        if (view != null) view.showResults(feeds);
        reloadFiles();
    }

    @Override
    public void onBindersUpdated(List<Feed> feeds) {
        // Updated feeds go to the view without the type filter.
        if (view != null) view.showPendingList(feeds);
        reloadFiles();
    }

    @Override
    public void onBindersRemoved(List<Feed> feeds) {
        clearNotifications();
        // Removed feeds go to the view without the type filter and without reloading files.
        if (view != null) view.showEntities(feeds);
    }

    @Override
    public void onSynced() {
        clearNotifications();
    }

    /**
     * Shows a null file list after cleanup and on a listing error. The file list is requested with
     * a null folder.
     */
    private void reloadFiles() {
        if (subFileManager == null) {
            if (view != null) view.showFiles(null);
            return;
        }
        subFileManager.listFolderFiles(null, new Callback<List<BoardFile>>() {
            @Override
            public void onCompleted(final List<BoardFile> boardFiles) {
                if (view != null) view.showFiles(boardFiles);
            }

            @Override
            public void onError(final int errorCode, final String message) {
                if (view != null) view.showFiles(null);
            }
        });
    }

    @Override
    public void onReady() {
        // The session sequence is narrowed to int before it reaches the view.
        if (view != null) view.onItemRemoved((int) chatSession.getSequence());
    }

    @Override
    public void onPagesAdded2(List<BoardMember> pages) {

    }

    @Override
    public void onPagesRemoved2(List<BoardMember> pages) {

    }

    @Override
    public void onPagesChanged(List<BoardMember> pages) {

    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(SrAttachmentView view) {
        this.view = view;
        // Needs bindModel to have run and cleanup not to have, because attachmentManager is
        // dereferenced here.
        attachmentManager.setBinderListener(this);
        attachmentManager.subscribeUserBinder(binder, null);
    }

    @Override
    public void onFailed(int what, String error) {

    }

    @Override
    public void onError2(int errorCode, String errorMessage) {

    }

    @Override
    public void onWarning(int errorCode, String errorMessage) {

    }

    @Override
    public void onCompleted2() {

    }

    public void onRefresh() {

    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate update) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onPageProgress(BoardMember page, long progress) {

    }

    private void loadFeeds() {
        if (feedManager != null) {
            // Requests one page of up to 1000 feeds starting at 0. The result is cast to List, so
            // the service must deliver a List.
            feedManager.loadBindersPaged(0L, Integer.valueOf(1000),
                    null, new Callback<Collection<Feed>>() {
                        @Override
                        public void onCompleted(Collection<Feed> feeds) {
                            // A null result is ignored and the view keeps its current list.
                            if (feeds == null) return;
                            List<Feed> nList = (List<Feed>) feeds;
                            filterVisibleFeeds(nList);
                            if (view != null) view.showCompletedList(nList);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.d(TAG, "loadFeedsBy, error={}, message={}", errorCode, message);
                        }
                    });
        }
    }

    @Override
    public void attachRecord(MediaPickTask.ImageInfo image, final Folder3 folder) {
        // A true result from the size check aborts the image before any listing or send.
        if (UsageLimits.checkFileSizeLimit(image.compressedPath))
            return;

        // The name is the last segment of the compressed path, for example "/cache/img_01.jpg"
        // gives "img_01.jpg", made unique within the folder.
        subscribeSubFiles(folder, resolveFileName(image.compressedPath, null), new Callback<String>() {
            @Override
            public void onCompleted(String finalizeName) {
                // An empty name means the listing failed or the file service was gone, so nothing
                // is sent.
                if (TextUtils.isEmpty(finalizeName)) return;
                if (messageSender == null) return;

                // GIFs are forced to original size, so the original path is sent alongside the
                // compressed file.
                if (!TextUtils.isEmpty(image.path) && AppUiUtils.isGifFile(image.path)) {
                    image.originalSize = true;
                }
                // Single images are not counted in pendingUploadCount, and success produces no
                // view update.
                messageSender.sendTimedMessage(folder,
                        image.compressedPath,
                        finalizeName, image.width, image.height, image.previewPath,
                        image.originalSize ? image.path : null,
                        false, null, new Callback<BoardFile>() {
                            @Override
                            public void onCompleted(BoardFile boardFile) {

                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                                if (view != null) view.showError(errorCode, message);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) view.showError(errorCode, message);
            }
        });
    }

    @Override
    public void attachRecords(List<MediaPickTask.ImageInfo> model, Folder3 folder) {
        // A null list is logged and ignored. Each image is handled separately, with its own folder
        // listing and unique name.
        if (model == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (model.size() > 0) {
            for (MediaPickTask.ImageInfo image : model) {
                attachRecord(image, folder);
            }
        }
    }

    @Override
    public void attachFile(MediaPickTask.VideoInfo info, final Folder3 folder) {
        if (info != null && info.uri != null) {
            // The storage-limit check aborts the upload. The size check that follows only prompts
            // the view through onLoaded, and the upload still goes ahead.
            if (UsageLimits.checkStorageLimit(info.getSize())) {
                Log.w(TAG, "createVideoFile: exceed max file size!");
                return;
            }

            if (FileUtils.isOverSizeLimitBytes(new long[]{info.getSize()})) {
                if (view != null) view.onLoaded();
            }
            final MediaPickTask.VideoInfo videoInfo = info;
            subscribeSubFiles(folder, info.getName(), new Callback<String>() {
                @Override
                public void onCompleted(String mFinalizeName) {
                    if (TextUtils.isEmpty(mFinalizeName)) return;
                    if (messageSender == null) return;

                    Callback<BoardFile> callback = new Callback<BoardFile>() {
                        @Override
                        public void onCompleted(BoardFile boardFile) {
                            if (view != null) view.onAttachmentsChanged();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createVideoFile(), errorCode={}, message={}",
                                    errorCode, message);
                            if (view != null) {
                                view.onAttachmentsChanged();
                                view.showError(errorCode, message);
                            }
                        }
                    };
                    // A URI is sent when present, and a file path otherwise.
                    if (videoInfo.uri != null) {
                        messageSender.sendFileFromUri(folder, videoInfo.uri,
                                mFinalizeName, false, null, callback);
                    } else if (!TextUtils.isEmpty(videoInfo.path)) {
                        messageSender.sendContentMessage(folder,
                                videoInfo.path, mFinalizeName, false, null, callback);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createVideoFile(), errorCode={}, message={}",
                            errorCode, message);
                    if (view != null) {
                        view.onAttachmentsChanged();
                        view.showError(errorCode, message);
                    }
                }
            });
        } else {
            // Reached when info or its URI is null.
            Log.e(TAG, "createVideo(), info is null");
        }
    }

    @Override
    public void attachUris(final Folder3 folder, List<Uri> uris) {
        // Construct FileInfo objects from Uri objects
        List<FileInfo> fileInfos = new ArrayList<>(uris.size());
        // Null URIs are skipped, and URIs that yield no FileInfo are dropped.
        for (Uri uri : uris) {
            if (uri != null) {
                FileInfo info = FileUriHelper.toFileInfo(BinderSdkController.getAppContext(), uri);
                if (info != null && TextUtils.isEmpty(info.getName())) {
                    // Generate a random name for the file without a file name.
                    info.setName(UUID.randomUUID().toString());
                }
                if (info != null) {
                    fileInfos.add(info);
                }
            }
        }

        // If the batch exceeds the cloud quota, no file in it is uploaded.
        if (UsageLimits.isCloudQuotaExceeded(fileInfos)) {
            return;
        }

        // Prompt when the files to upload are large
        if (FileUtils.isOverSizeLimit(fileInfos)) {
            if (view != null) view.onLoaded();
        }

        // Set before the loop so that a completion arriving during it counts against the whole
        // batch. An empty list leaves 0, starts no upload and sends no onAttachmentsChanged.
        pendingUploadCount = fileInfos.size();

        // Upload each file
        for (FileInfo info : fileInfos) {
            uploadResource(folder, info, null);
        }
    }

    @Override
    public void attachPaths(final Folder3 folder, List<String> paths) {
        // Construct FileInfo objects from file paths
        List<FileInfo> fileInfos = new ArrayList<>(paths.size());
        // Empty or null paths are skipped. The rest of this mirrors attachUris, building the
        // FileInfo from a path instead.
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                FileInfo info = FileInfo.fromPath(path);
                if (info != null && TextUtils.isEmpty(info.getName())) {
                    // Generate a random name for the file without a file name.
                    info.setName(UUID.randomUUID().toString());
                }
                if (info != null) {
                    fileInfos.add(info);
                }
            }
        }

        if (UsageLimits.isCloudQuotaExceeded(fileInfos)) {
            return;
        }

        // Prompt when the files to upload are large
        if (FileUtils.isOverSizeLimit(fileInfos)) {
            if (view != null) view.onLoaded();
        }

        // Set before any upload starts, as in attachUris.
        pendingUploadCount = fileInfos.size();

        // Upload each file
        for (FileInfo info : fileInfos) {
            uploadResource(folder, info, null);
        }
    }

    /**
     * Lists the folder for a unique name, then sends by URI or by path. Each outcome shown here
     * lowers pendingUploadCount once, and the optional cb is told the send result.
     */
    private void uploadResource(final Folder3 folder, final FileInfo fileInfo,
                                final Callback<BoardFile> cb) {
        subscribeSubFiles(folder, fileInfo.getName(), new Callback<String>() {
            @Override
            public void onCompleted(String finalizeName) {
                // A null name or a released sender ends this upload without sending.
                if (TextUtils.isEmpty(finalizeName) || messageSender == null) {
                    pendingUploadCount--;
                    // The check uses <= 0 rather than == 0, so a count that was overwritten by a
                    // smaller batch still triggers the notification.
                    if (pendingUploadCount <= 0 && view != null)
                        view.onAttachmentsChanged();
                    return;
                }
                Callback<BoardFile> callback = new Callback<BoardFile>() {
                    @Override
                    public void onCompleted(BoardFile boardFile) {
                        Log.d(TAG, "uploadResourceFile onCompleted");
                        pendingUploadCount--;
                        if (pendingUploadCount <= 0 && view != null)
                            view.onAttachmentsChanged();

                        if (cb != null) {
                            cb.onCompleted(boardFile);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                        pendingUploadCount--;
                        if (pendingUploadCount <= 0 && view != null)
                            view.onAttachmentsChanged();
                        // The change notification comes before the error, so the view refreshes
                        // its list even when the send failed.
                        if (view != null) view.showError(errorCode, message);
                        if (cb != null) {
                            cb.onError(errorCode, message);
                        }
                    }
                };
                if (fileInfo.getUri() != null) {
                    messageSender.sendFileFromUri(folder, fileInfo.getUri(),
                            finalizeName, false, null, callback);
                } else if (!TextUtils.isEmpty(fileInfo.getPath())) {
                    messageSender.sendContentMessage(folder, fileInfo.getPath(),
                            finalizeName, false, null, callback);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError(), errorCode={}, message={}",
                        errorCode, message);
                pendingUploadCount--;
                if (pendingUploadCount <= 0 && view != null)
                    view.onAttachmentsChanged();
                if (view != null) view.showError(errorCode, message);
            }
        });
    }

    @Override
    public void removeAttachment(final int requestType) {
        // Does nothing after cleanup. The conversation name and session id go with the request
        // type, and errors are ignored.
        if (attachmentManager != null) {
            attachmentManager.updateACDRequest(requestType,
                    ConversationUtils.getConversationName(binder), chatSession.getId(), new Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (view == null) return;

                            // Only request type 40 asks the view to refresh after success.
                            if (requestType == 40) {
                                view.onRefresh();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String s) {

                        }
                    });
        }
    }

    @Override
    public void removeAttachmentPath(final String value) {
        if (feedManager == null) return;

        String removePath = value;
        // Each BbCode replacement key is used as a regular expression on the value, in map
        // iteration order.
        for (Map.Entry<String, String> entry : BbCode.getTagReplacements().entrySet()) {
            removePath = removePath.replaceAll(entry.getKey().toString(), entry.getValue()
                    .toString());
        }
        String paths = null;
        // The original value is passed as the second argument only when a replacement changed it.
        // Otherwise null is passed.
        if (!removePath.equals(value)) {
            paths = value;
        }
        feedManager.removeBinderPages(removePath, paths, null, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * A non-empty display name wins. Otherwise the text after the last File.separator is used, so
     * "/sdcard/a/b.png" gives "b.png", a path with no separator is returned whole, and an empty
     * path gives "".
     */
    private static String resolveFileName(String path, String display) {
        if (!TextUtils.isEmpty(display)) return display;
        String text = "";
        if (!TextUtils.isEmpty(path)) {
            final int index = path.lastIndexOf(File.separator);
            text = index >= 0 ? path.substring(index + 1) : path;
        }
        return text;
    }

    /**
     * Never reports an error to cb. Both a missing file service and a listing failure produce
     * onCompleted(null), which the callers treat as "stop". On success, the name is made unique
     * against the files already in the folder.
     */
    private void subscribeSubFiles(final Folder3 folder,
                                    final String origSubFileName, final Callback<String> cb) {
        if (subFileManager == null) {
            cb.onCompleted(null);
        } else {
            subFileManager.listFolderFiles(folder, new Callback<List<BoardFile>>() {
                @Override
                public void onCompleted(List<BoardFile> boardFiles) {
                    String finalizeName = FileInfoUtils.getUniqueNameFor(origSubFileName, boardFiles);
                    cb.onCompleted(finalizeName);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}",
                            errorCode, message);
                    cb.onCompleted(null);
                }
            });
        }
    }

    @Override
    public void onChatContentFiltered(ChatContent content, ChatContentFilter filter) {
        // Size is checked before type. A rejected item tells the filter false and shows the
        // matching error; the filter gets true only when both checks pass. A null filter is
        // skipped.
        if (!AppUiUtils.isContentSizeAccepted(content)) {
            if (filter != null) filter.handle(false);
            if (view != null) view.onFileSizeError();
            return;
        }

        if (!AppUiUtils.isContentTypeAccepted(content)) {
            if (filter != null) filter.handle(false);
            if (view != null) view.onFileTypeError();
            return;
        }

        if (filter != null) filter.handle(true);
    }
}
