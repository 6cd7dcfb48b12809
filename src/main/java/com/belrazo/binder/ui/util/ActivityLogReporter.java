/*
 * Builds activity-log records for user actions and posts each one through postActivityLog with a
 * category and an event name. The actions covered are to-do forwarding and copying, session
 * expiry, transaction clicks, file scans, clip recordings, signature requests and file downloads.
 * Each record is serialized to JSON with Gson before posting. The to-do, transaction and signature
 * senders post at once. The scan, clip and download senders first look up the board's conversation
 * asynchronously and post from that callback, whether the lookup succeeds or fails.
 * postActivityLog makes a new service object per call, adds the device ID and releases the service
 * after either outcome, so no state is shared between posts.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.service.BrandingUpdater;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.UserActivityService;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.activitylog.ClipActivity;
import com.belrazo.binder.ui.activitylog.FileDownloadActivity;
import com.belrazo.binder.ui.activitylog.FileScanActivity;
import com.belrazo.binder.ui.activitylog.SignatureCreatedActivity;
import com.belrazo.binder.ui.activitylog.TodoActivity;
import com.belrazo.binder.ui.activitylog.TransactionButtonClickActivity;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import org.apache.commons.lang3.StringUtils;

/**
 * ActivityLog post helper class.
 */
public class ActivityLogReporter {
    private static final String TAG = "u0";

    /**
     * report a todo is forwarded.
     */
    public static void sendTodoForwarded(UserBinder userBinder, UserBinder target, Task todo) {
        // Records both ends of the move: the conversation the to-do came from goes in the
        // original-name field, the destination in the current-name field, and the to-do's name in
        // the title.
        TodoActivity activity = new TodoActivity();
        activity.setOriginal_conversation_name(ConversationUtil.getConversationName(userBinder));
        activity.setConversation_name(ConversationUtil.getConversationName(target));
        activity.setTitle(todo.getName());
        postActivityLog("TO_DOS",
                "TO_DO_FORWARDED",
                new Gson().toJson(activity));
    }

    /**
     * report a todo is copied.
     */
    public static void sendTodoCopied(UserBinder userBinder, UserBinder target, Task todo) {
        // Same payload shape as the forwarded report; only the event name differs, so a change to
        // one payload should be mirrored in the other.
        TodoActivity activity = new TodoActivity();
        activity.setOriginal_conversation_name(ConversationUtil.getConversationName(userBinder));
        activity.setConversation_name(ConversationUtil.getConversationName(target));
        activity.setTitle(todo.getName());
        postActivityLog("TO_DOS",
                "TO_DO_COPIED",
                new Gson().toJson(activity));
    }

    public static void sendSessionExpired() {
        // Session expiry carries no details, so the attrs argument is an empty string rather than
        // a JSON object.
        postActivityLog("USER_SESSIONS",
                "USER_SESSION_EXPIRED",
                "");
    }

    public static void sendTransactionAction(Task2 task2) {
        if (task2 == null) {
            return;
        }
        // Collects one assignee name per step, in step order; a null or empty step list leaves the
        // list empty, and the joined string then becomes empty.
        List<String> assigneeList = new ArrayList<>();
        List<Task2.Step> steps = task2.getSteps();
        if (steps != null && !steps.isEmpty()) {
            for (Task2.Step step : steps) {
                assigneeList.add(step.getAssignee().getName());
            }
        }
        // Joins with commas and no spaces, e.g. three steps assigned to A, B and C give "A,B,C".
        String assignees = StringUtils.join(assigneeList, ",");
        TransactionButtonClickActivity activity = new TransactionButtonClickActivity();
        activity.setTitle(task2.getTitle());
        activity.setSubtitle(task2.getSubTitle());
        activity.setAssignee(assignees);
        postActivityLog("TRANSACTIONS",
                "ACTED_ON_TRANSACTION",
                new Gson().toJson(activity));
    }

    public static void sendFileScanned(final BoardFile file, final String type) {
        // A file without an original resource is not reported at all, so every posted scan record
        // takes its URL and resource sequence from that resource.
        if (file == null || file.getOriginalResource() == null) {
            return;
        }
        final FileScanActivity activity = new FileScanActivity();
        activity.setFile_name(file.getName());
        activity.setUrl(file.getOriginalResource() == null ? "" : file.getOriginalResource().getUrl());
        activity.setBoardId(file.getBoardId());
        activity.setResourceSequence(file.getOriginalResource() == null ? 0 : file.getOriginalResource().getSequence());
        activity.setType(type);
        // The post waits for the conversation lookup; on success with a non-null binder the record
        // gains the conversation name, otherwise it is posted without it, under the same category
        // and event name.
        ConversationUtil.loadConversation(file.getBoardId(), new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder != null) {
                    activity.setConversationName(ConversationUtil.getConversationName(userBinder));
                }
                postActivityLog("FILE_ACTIONS",
                        "FILE_SCANNED",
                        new Gson().toJson(activity, FileScanActivity.class));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed lookup still reports the scan, only without a conversation name.
                postActivityLog("FILE_ACTIONS",
                        "FILE_SCANNED",
                        new Gson().toJson(activity, FileScanActivity.class));
            }
        });
    }

    public static void sendSignatureCreated(SignatureFile file, String boardId) {
        if (file == null) {
            return;
        }
        SignatureCreatedActivity activity = new SignatureCreatedActivity();
        activity.setDocumentName(file.getName());
        activity.setSignatureSequence(file.getSequence());
        activity.setBoardId(boardId);
        // Signees are joined by their actor names with commas between them, e.g. two signees A and
        // B give "A,B"; an empty list sets an empty string and a null list leaves the assignees
        // unset.
        List<SignatureRequest> signeeList = file.getSignees();
        if (signeeList != null) {
            StringBuffer assignees = new StringBuffer();
            for (int i = 0; i < signeeList.size(); i++) {
                assignees.append(signeeList.get(i).getActor().getName());
                if (i != signeeList.size() - 1) {
                    assignees.append(",");
                }
            }
            activity.setAssignees(assignees.toString());
        }
        postActivityLog("E_SIGNATURE",
                "ESIGN_REQUEST_CREATED",
                new Gson().toJson(activity));
    }

    public static void sendClipRecorded(final BoardFile file, final String type) {
        // Same flow as the scan report: files with no original resource are skipped, and the clip
        // is posted after the conversation lookup whether it succeeds or fails.
        if (file == null || file.getOriginalResource() == null) {
            return;
        }
        final ClipActivity activity = new ClipActivity();
        activity.setFileName(file.getName());
        activity.setUrl(file.getOriginalResource() == null ? "" : file.getOriginalResource().getUrl());
        activity.setBoardId(file.getBoardId());
        activity.setResourceSequence(file.getOriginalResource() == null ? 0 : file.getOriginalResource().getSequence());
        activity.setType(type);
        ConversationUtil.loadConversation(file.getBoardId(), new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder != null) {
                    activity.setConversationName(ConversationUtil.getConversationName(userBinder));
                }
                postActivityLog("FILE_ACTIONS",
                        "CLIP_RECORDED",
                        new Gson().toJson(activity, ClipActivity.class));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                postActivityLog("FILE_ACTIONS",
                        "CLIP_RECORDED",
                        new Gson().toJson(activity, ClipActivity.class));
            }
        });

    }

    public static void sendFileDownloaded(BoardFile boardFile) {
        if (boardFile == null) {
            return;
        }
        // A missing resource does not stop this report: the content type and resource sequence
        // fall back to empty strings instead.
        final BinderFileResource resource = boardFile.getOriginalResource();
        final String type = resource != null ? resource.getContentType() : "";
        String boardId = boardFile.getBoardId();
        final FileDownloadActivity activity = new FileDownloadActivity();
        final List<Page2> pages = boardFile.listPages();
        // Only the first page is consulted: it supplies the page type, and its binder ID replaces
        // the board ID when the file's own is empty, so the conversation lookup below still gets
        // an ID.
        if (pages != null && !pages.isEmpty()) {
            Page2 page = pages.get(0);
            activity.setPageType(page.getPageTypeString());
            if (TextUtils.isEmpty(boardId)) {
                boardId = page.getBinderId();
            }
        }
        activity.setFile_name(boardFile.getName());
        activity.setResourceSequence(resource != null ? String.valueOf(resource.getSequence()) : "");
        activity.setBoardId(boardId);
        activity.setFileSequence(boardFile.getSequence());
        activity.setType(type);
        // Signature files are flagged so the same download event covers both plain and signature
        // files.
        activity.setSignature(boardFile instanceof SignatureFile);
        // Uses the possibly page-derived board ID, the same one stored in the record.
        ConversationUtil.loadConversation(boardId, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder != null) {
                    activity.setConversationName(ConversationUtil.getConversationName(userBinder));
                }
                postActivityLog("FILE_ACTIONS",
                        "FILE_DOWNLOADED",
                        new Gson().toJson(activity, FileDownloadActivity.class));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                postActivityLog("FILE_ACTIONS",
                        "FILE_DOWNLOADED",
                        new Gson().toJson(activity, FileDownloadActivity.class));
            }
        });
    }

    /**
     * Post user activity data to server.
     *
     * @param activityType The activity type.
     * @param activityName The activity name.
     * @param attrs        the attrs.
     */
    public static void postActivityLog(final String activityType, final String activityName, String attrs) {
        Log.i(TAG, "detail=" + attrs);
        // The device ID, read through the application context, is sent with every record.
        String deviceID = DeviceIdUtil.getDeviceId(BinderSdkController.getAppContext());
        // A fresh service object for each call; it is cleaned up in whichever callback runs, so
        // nothing is reused between posts.
        final BrandingUpdater serviceVO = new UserActivityService();
        serviceVO.updateBrandingSettings(activityType, activityName, deviceID, attrs, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                serviceVO.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Failures are only logged; the record is not retried or queued.
                Log.e(TAG, "postActivityLog errorCode = {}, message = {}", errorCode, errorMsg);
                serviceVO.cleanup();
            }
        });
    }
}
