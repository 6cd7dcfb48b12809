/*
 * Tracks a single file attachment (baseObject, a Page2) for the details screen. It filters binder
 * file and page events down to that entity and tells the view when it is updated or deleted. It
 * also owns a comment service, created in onOnlineChanged and released in cleanup, that creates,
 * updates and deletes comments on the page. An otto subscription receives the result of the
 * copy-to-binder selection and copies the current file into the chosen board and folder.
 */
package com.belrazo.binder.ui.flow.attachment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.flow.FileSharePresenter;
import com.belrazo.binder.ui.flow.file.FileDetailsView;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FileDetailsPresenter extends FileSharePresenter<Page2> implements SignatureService.BinderEventListener {
    public static final String TAG = "b";

    /**
     * Created in onOnlineChanged and cleared in cleanup. updateComment and deleteCommentEntry
     * call it without a null check.
     */
    private CommentService commentManager;

    /**
     * Compares each incoming file id with the id of baseObject's file and notifies at most once.
     * It stops early if baseObject has no file, and requires baseObject to be non-null.
     */
    @Override
    public void onFilesUpdated(List<BoardFile> files) {
        Log.i(TAG, "onBinderFilesUpdated");
        for (BoardFile file : files) {
            BoardFile currentFile = baseObject.getFile();
            if (currentFile == null) break;

            if (TextUtils.equals(file.getId(), currentFile.getId())) {
                if (view != null) view.onPageUpdated();
                break;
            }
        }
    }

    @Override
    public void onFilesCreated(List<BoardFile> files) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    /**
     * Uses the same matching as onFilesUpdated but reports a deletion. onItemsDeleted below
     * matches by page id instead.
     */
    @Override
    public void onFilesDeleted(List<BoardFile> files) {
        Log.i(TAG, "onBinderFilesDeleted");
        for (BoardFile file : files) {
            BoardFile currentFile = baseObject.getFile();
            if (currentFile == null) break;

            if (TextUtils.equals(file.getId(), currentFile.getId())) {
                if (view != null) view.onFileDeleted();
                break;
            }
        }
    }

    @Override
    public void onItemsDeleted(List<Page2> pages) {
        Log.i(TAG, "onBinderPagesDeleted");
        for (Page2 page : pages) {
            // Page events match on the page's own id, not on its file.
            if (TextUtils.equals(page.getId(), baseObject.getId())) {
                if (view != null) view.onFileDeleted();
                break;
            }
        }
    }

    @Override
    public void onItemsUpdated(List<Page2> pages) {
        Log.i(TAG, "onBinderPagesUpdated");
        for (Page2 page : pages) {
            if (TextUtils.equals(page.getId(), baseObject.getId())) {
                if (view != null) view.onPageUpdated();
                break;
            }
        }
    }

    @Override
    public void onItemsCreated(List<Page2> pages) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    @Override
    public void onFolderChanged(Folder3 folder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    @Override
    public void onFoldersCreated(List<Folder3> folders) {

    }

    @Override
    public void onFoldersUpdated2(List<Folder3> folders) {

    }

    @Override
    public void onFoldersDeleted(List<Folder3> folders) {

    }

    @Override
    public void onLoaded() {
    }

    /**
     * Ignores a null feed or a feed without a page comment. The outcome is only logged, so the
     * view gets no success or failure signal from this call.
     */
    public void updateComment(Feed feed, String text, List<String> mentions) {
        if (feed == null) return;
        BinderItem2 comment = feed.getPageComment();
        if (comment == null) {
            return;
        }

        commentManager.updateComment(comment, text, mentions, new Callback<Void>() {
            @Override
            public void onCompleted(Void context) {
                Log.i(TAG, "PAGE updateComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void cleanup() {
        // The superclass is cleaned first. The comment service is then released and nulled, so
        // later send calls are skipped.
        super.cleanup();
        if (commentManager != null) {
            commentManager.cleanup();
            commentManager = null;
        }
    }

    @Override
    public void sendTextMessage(String message, List<String> mentions) {
        // Nothing is sent if onOnlineChanged has not yet run or cleanup has already run.
        if (commentManager != null) {
            commentManager.createComment(message, mentions, null, 0, new Callback<BinderItem2>() {
                @Override
                public void onCompleted(BinderItem2 object) {
                    Log.i(TAG, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "PAGE createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Lists the files of the folder that holds this file. A null parent is passed when the file is
     * missing.
     */
    @Override
    public void initFlowInteractor() {
        super.initFlowInteractor();
        if (baseObject != null) {
            BoardFile file = baseObject.getFile();
            Folder3 parent = file != null ? file.getParent() : null;
            shareService.listFolderFiles(parent, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    /**
     * Shares the same guards as updateComment. Reached from the fragment's deleteFeed.
     */
    protected void deleteCommentEntry(Feed feed) {
        if (feed == null) return;
        BinderItem2 comment = feed.getPageComment();
        if (comment == null) {
            return;
        }

        commentManager.deleteComment(comment, new Callback<Void>() {
            @Override
            public void onCompleted(Void context) {
                Log.i(TAG, "PAGE deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Each call, whether or not ok is true, replaces the comment service with a fresh
     * PageRepository attached to baseObject.
     */
    @Override
    public void onOnlineChanged(boolean ok) {
        super.onOnlineChanged(ok);
        commentManager = new PageRepository();
        commentManager.attach(baseObject, null);
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder payload) {
        // The id 119 and module 3 are the values the fragment's copyToBinder puts in the selection
        // arguments. Events from other flows are ignored.
        if (payload.getId() == 119) {
            Bundle b = payload.getExtras();
            int module = b.getInt("action_module");
            if (3 != module) {
                return;
            }
            Parcelable folderVo = b.getParcelable("BinderFolderVO");
            BinderFolderVO binderFolderVo = (BinderFolderVO) Parcels.unwrap(folderVo);
            Folder3 folder = binderFolderVo != null ? binderFolderVo.toFolder() : null;

            // The event tag must be the target UserBinder; without it nothing is copied and no
            // progress is shown.
            final UserBinder binder = (UserBinder) payload.getTag();
            if (null == binder) {
                return;
            }

            // Only the file of the current page is copied.
            List<BoardFile> selectedFiles = new ArrayList<>();
            selectedFiles.add(baseObject.getFile());
            showProgress();

            boolean suppressFeed = FlagManager.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);

            List<String> fileList = b.getStringArrayList("arg_file_list");
            // Target names are made unique against the existing names passed in arg_file_list.
            // Progress is hidden on both success and error.
            List<String> newFileList = FileInfoUtils.buildUniqueNames(selectedFiles, fileList);
            shareService.searchFiles(selectedFiles, binder.getBoardId(), folder, newFileList, suppressFeed, false, new Callback<List<BoardFile>>() {
                @Override
                public void onCompleted(List<BoardFile> list) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void sendActivityComment(String target, long timestamp, String quoteId) {
        if (commentManager != null) {
            // Posts a comment with quoteId as its text, no mentions, and the given target and
            // timestamp. As with sendTextMessage, it is skipped while the comment service is null.
            commentManager.createComment(quoteId, null, target, timestamp, new Callback<BinderItem2>() {
                @Override
                public void onCompleted(BinderItem2 object) {
                    Log.i(TAG, "PAGE sendVoiceMessage(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "PAGE sendVoiceMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void bindEntity(Page2 page) {
        shareFile(page);
    }
}
