/*
 * Finds meet links, either from the clipboard or passed in directly, and reports them to a
 * MeetLinkCallback. postCheckUriFromClipboardDelayed queues a ClipboardCheckRunnable as message
 * 256. That runnable queues a ClipboardCheckTask, which reads the clipboard and calls processUri.
 * processUri classifies the link with parseUriType, records the last URI, host and session code,
 * and then either shows a confirm dialog or confirms at once. joinOrViewMeet then joins through
 * MEPClient and reports failures with alerts. The singleton's processing and pendingDialog flags
 * are shared across these steps, and processing is reset when the app goes to the background.
 */
package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class MeetLinkHandler {
    static final String TAG = "j";
    public static boolean enabled;
    /**
     * All clipboard checks and tasks are queued on this handler, so cancelPendingChecks can drop
     * them together.
     */
    Handler handler = new Handler();
    private static MeetLinkHandler inst = null;
    /**
     * Set to true by processUri and back to false only when the app moves to the background.
     */
    private boolean processing = false;
    private Uri lastUri = null;
    private String lastHost = null;
    private String lastSessionCode = null;
    /**
     * True from the moment a link with a session code is accepted until it is confirmed or its
     * dialog is dismissed.
     */
    private boolean pendingDialog = false;

    public interface MeetLinkCallback {
        void onMeetNotJoinable(Context ctx, String host, UserBinder binder);

        void onLinkConfirmed(Context ctx, Uri uri, String host, String sessionCode);

        void onFinished();
    }

    public static enum MeetUriType {
        NONE,
        JOIN_MEET,
        VIEW_MEET
    }

    private MeetLinkHandler() {
        ForegroundTracker.requireInstance()
                .addListener(new ForegroundTracker.ForegroundListener() {
                    @Override
                    public void onBackground() {
                        MeetLinkHandler.this.processing = false;
                    }

                    @Override
                    public void onForeground(Activity activity) {
                    }
                });
    }

    /**
     * Creates the single instance lazily, with a second null check inside the class lock so only
     * one instance is built.
     */
    public static MeetLinkHandler getInstance() {
        if (inst == null) {
            synchronized (MeetLinkHandler.class) {
                if (inst == null) {
                    inst = new MeetLinkHandler();
                }
            }
        }

        return inst;
    }

    public Uri getLastUri() {
        return this.lastUri;
    }

    public boolean isPendingDialog() {
        return this.pendingDialog;
    }

    /**
     * Removes every queued message and runnable on the handler, including a pending clipboard
     * check and a ClipboardCheckTask that has not run yet.
     */
    public void cancelPendingChecks() {
        this.handler.removeCallbacksAndMessages(null);
    }

    public boolean isProcessing() {
        return this.processing;
    }

    public String getLastSessionCode() {
        return this.lastSessionCode;
    }

    public static boolean isHierarchicalUri(Uri uri) {
        return uri != null && uri.isHierarchical();
    }

    /**
     * Returns true once a link of the join or view type with a session code has been recorded,
     * whether or not the user has confirmed it yet. A null URI or any other type returns false.
     * The processing flag is set as soon as the URI is non-null, even when the result is false.
     */
    public boolean processUri(final Context ctx, final Uri uri, final boolean confirm, final MeetLinkCallback cb) {
        if (uri == null) {
            Log.w(TAG, "process(), uri is empty");
            return false;
        } else {
            this.processing = true;
            MeetUriType uriType = parseUriType(uri);
            switch (uriType) {
                case VIEW_MEET:
                case JOIN_MEET: {
                    final String sessionCode = uri.getQueryParameter("sessioncode");
                    final String host = uri.getHost();
                    if (TextUtils.isEmpty(sessionCode)) {
                        return false;
                    } else {
                        this.lastUri = uri;
                        this.lastHost = host;
                        this.lastSessionCode = sessionCode;
                        this.pendingDialog = true;
                        if (confirm) {
                            // When logged in, the dialog is deferred until ConnectionStateManager
                            // calls the cleanup listener. When not logged in, it is shown
                            // immediately.
                            if (ConnectionStateManager.getInstance().isLoggedIn()) {
                                ConnectionStateManager.getInstance()
                                        .setListener(new ConnectionStateManager.Cleanup() {
                                            @Override
                                            public void cleanup() {
                                                MeetLinkHandler.this.showJoinConfirmDialog(ctx,
                                                        uri,
                                                        host,
                                                        sessionCode,
                                                        cb);
                                            }
                                        });
                            } else {
                                this.showJoinConfirmDialog(ctx, uri, host, sessionCode, cb);
                            }
                        } else if (cb != null) {
                            cb.onLinkConfirmed(ctx, uri, host, sessionCode);
                            this.pendingDialog = false;
                        }

                        return true;
                    }
                }
                default:
                    return false;
            }
        }
    }

    /**
     * Joins by session key. On success the progress HUD is dismissed and onFinished runs. On
     * failure an alert is shown whose OK button also calls onFinished.
     */
    private void joinMeet(final Context ctx, String sessionKey, final MeetLinkCallback cb) {
        Log.i(TAG, "joinMeet(), session_key = {}", sessionKey);
        MEPClient.joinMeetById(sessionKey, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                ProgressHud.dismiss();
                if (cb != null) {
                    cb.onFinished();
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "joinMeetAnonymously errorCode={}, errorMsg={}", errorCode, errorMsg);
                ProgressHud.dismiss();
                // OK on the alert ends the join, as a join that succeeds does.
                MXAlertDialog.ActionCallback done = cb == null ? null : cb::onFinished;
                // Codes 106 and 4 each get their own localized message, and any other code gets
                // the generic message to check the Meet ID.
                if (errorCode == 106) {
                    MXAlertDialog.showMessageDialog(ctx, BinderSdkController
                            .getLocalizedString(R.string.Meet_ended), R.string.OK, done);
                } else if (errorCode == 4) {
                    MXAlertDialog.showMessageDialog(ctx, BinderSdkController
                            .getLocalizedString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo), R.string.OK, done);
                } else {
                    MXAlertDialog.showMessageDialog(ctx, BinderSdkController
                            .getLocalizedString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, done);
                }

            }
        });
    }

    /**
     * Only hierarchical https URIs with action "join" or "view", in any letter case, and a
     * non-empty sessioncode are classified. For example, an https URI with action=JOIN and a
     * sessioncode gives JOIN_MEET, while the same URI with an http scheme gives NONE.
     */
    public static MeetUriType parseUriType(Uri uri) {
        if (!isHierarchicalUri(uri)) {
            return MeetUriType.NONE;
        } else {
            MeetUriType uriType = MeetUriType.NONE;
            String scheme = uri.getScheme();
            String action = uri.getQueryParameter("action");
            if ("https".equals(scheme)) {
                if ("join".equalsIgnoreCase(action)) {
                    if (!TextUtils.isEmpty(uri.getQueryParameter("sessioncode"))) {
                        uriType = MeetUriType.JOIN_MEET;
                    }
                } else if ("view".equalsIgnoreCase(action) && !TextUtils.isEmpty(uri.getQueryParameter("sessioncode"))) {
                    uriType = MeetUriType.VIEW_MEET;
                }
            }

            return uriType;
        }
    }

    public void postCheckUriFromClipboard(Context ctx, MeetLinkCallback cb) {
        this.postCheckUriFromClipboardDelayed(ctx, true, cb);
    }

    /**
     * Message what 256 marks a queued check, so a second call before it fires is only logged.
     * After its 100 ms delay the runnable queues the real task, and for that short gap a new check
     * can be queued again.
     */
    public void postCheckUriFromClipboardDelayed(Context ctx, boolean confirm, MeetLinkCallback cb) {
        Log.d(TAG, "postCheckUriFromClipboard()");
        if (!this.handler.hasMessages(256)) {
            Message msg = Message.obtain(this.handler, new ClipboardCheckRunnable(this, ctx, confirm, cb));
            msg.what = 256;
            this.handler.sendMessageDelayed(msg, 100L);
        } else {
            Log.i(TAG, "CheckClipboard has been posted.");
        }

    }

    /**
     * Returns false when the URI has no session code, and true otherwise. It joins only when
     * MEPClient is linked and the meet is either not password-protected or isPrivate is set; in
     * every other case the callback gets onMeetNotJoinable. The binder is dereferenced only when
     * linked.
     */
    public boolean joinOrViewMeet(final Context ctx, Uri mxUri, UserBinder binder, boolean isPrivate, final MeetLinkCallback cb) {
        String sessionCode = mxUri.getQueryParameter("sessioncode");
        String host = mxUri.getHost();
        if (TextUtils.isEmpty(sessionCode)) {
            return false;
        } else {
            if (MEPClient.isLinked() && (!binder.isPasswordProtected() || isPrivate)) {
                // This progress HUD is dismissed by the success and error callbacks in joinMeet.
                ProgressHud.show(ctx, BinderSdkController
                        .getLocalizedString(R.string.Joining));
                this.joinMeet(ctx, sessionCode, cb);
            } else if (cb != null) {
                cb.onMeetNotJoinable(ctx, host, binder);
            }

            return true;
        }
    }

    private void showJoinConfirmDialog(final Context ctx, final Uri uri, final String host, final String sessionCode, final MeetLinkCallback cb) {
        AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
        builder.setTitle(R.string.Meeting_Link_Detected);
        builder.setMessage(R.string.Do_you_want_to_use_this_link_to_join_the_meeting);
        builder.setPositiveButton(R.string.Join, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                if (cb != null) {
                    cb.onLinkConfirmed(ctx, uri, host, sessionCode);
                }

                // The dismiss listener also clears this flag, so both Join and Dismiss leave no
                // pending dialog.
                MeetLinkHandler.this.pendingDialog = false;
            }
        });
        builder.setNegativeButton(R.string.Dismiss, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MeetLinkHandler.this.pendingDialog = false;
            }
        });
        builder.show();
    }

    public String getLastHost() {
        return this.lastHost;
    }
}
