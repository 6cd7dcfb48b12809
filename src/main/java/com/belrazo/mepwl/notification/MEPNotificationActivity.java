/*
 * Handles a tapped remote notification. It exits early when the client is not linked and makes
 * sure the home screen is running; it then parses the notification and either hands a call to the
 * calling UI, finishes for non-chat or silent notifications, or opens the chat at the given feed
 * sequence once chatLoader connects. The activity finishes itself after each completion or error,
 * after a failed connect and after a cancelled retry; onDestroy cancels any pending connection.
 */
package com.belrazo.mepwl.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.pagemenu.PageAction;
import com.belrazo.binder.ui.notification.NotificationHandler;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.MEPError;
import com.belrazo.mepsdk.domain.Interactor;
import com.belrazo.mepsdk.helper.ConnectionHelper;
import com.belrazo.mepwl.launch.Navigator;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.Map;

public class MEPNotificationActivity extends AppCompatActivity implements ConnectionHelper.Callback {
    private static final String TAG = MEPNotificationActivity.class.getSimpleName();
    /**
     * Created only for chat notifications, with this activity as callback so that connection
     * failures finish it.
     */
    private ConnectionHelper chatLoader;

    /**
     * Asynchronous callbacks can arrive after the activity is already finishing or destroyed, so
     * finish is called only while it is still live.
     */
    private void finishSafely() {
        if (!isDestroyed() && !isFinishing()) {
            finish();
        }
    }

    /**
     * Chat notifications carrying one of these action keys finish without opening the chat; a null
     * action is not silent.
     */
    private static boolean isSilentAction(String action) {
        if ("BHA".equals(action)
                || "CHA".equals(action)
                || "MVA".equals(action)
                || "MUA".equals(action)
                || "MCA".equals(action)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unlinked client starts registration only if onboarding is not already running, and
        // always finishes.
        if (!MEPClient.isLinked()) {
            if (Navigator.isOnBoardingNotRunning(this)) {
                Navigator.startFromRegisterUri(this);
            }
            finish();
            return;
        }

        if (Navigator.isHomeNotRunning(this)) {
            Navigator.startHome(this);
        }

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The SDK context, when present, sees the raw intent before parsing.
        final PageAction pageAction = MEPClientInternal.getSdkContext();
        if (pageAction != null) {
            pageAction.onIntent(intent);
        }

        MEPClient.parseRemoteNotification(intent, new ApiCallback<Map<String, String>>() {
            @Override
            public void onCompleted(Map<String, String> result) {
                Log.i(TAG, "parseRemoteNotification: result={}", result);

                if(result != null) {
                    // A "chat_id" key in the parsed map marks a chat notification, while the
                    // action comes from the intent extra, not from the map.
                    boolean isMeetNotify = result.containsKey("chat_id");
                    String action = intent.getStringExtra("action_loc_key");

                    // This action is checked before the chat test, so it goes to the calling UI
                    // even without a "chat_id".
                    if("MIA".equals(action)) {
                        NotificationHandler.processCallingUI(MEPNotificationActivity.this, intent);
                        finish();
                    } else if(!isMeetNotify || isSilentAction(action)) {
                        finish();
                    } else {
                        String seqId = result.get("feed_sequence");
                        // A feed_sequence of "42" becomes 42; a missing, empty or non-numeric
                        // value such as "abc" leaves 0.
                        long lastseenfeed = 0;
                        if(!TextUtils.isEmpty(seqId)) {
                            try {
                                lastseenfeed = Long.parseLong(seqId);
                            } catch (NumberFormatException ex) {

                            }
                        }
                        final long feedSequence = lastseenfeed;

                        MEPNotificationActivity.this.chatLoader = new ConnectionHelper(MEPNotificationActivity.this, 20);
                        MEPNotificationActivity.this.chatLoader.runWhenConnected(new Interactor<String, Void>(null) {
                            @Override
                            public void execute(String unused) {
                                // The chat id is read from the parsed map captured by this
                                // callback.
                                MEPClient.openChat(result.get("chat_id"), feedSequence, new ApiCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void result) {
                                        MEPNotificationActivity.this.finishSafely();
                                    }

                                    @Override
                                    public void onError(int errCode, String errMsg) {
                                        // Object-not-found is only logged as a warning; the
                                        // activity finishes either way.
                                        if(MEPError.MEPObjectNotFoundError.getErrorCode() == errCode) {
                                            Log.w(TAG, "openChat: show main window");
                                        }
                                        MEPNotificationActivity.this.finishSafely();
                                    }
                                });
                            }
                        }, null);
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending chatLoader and drops the reference.
        if (this.chatLoader != null) {
            this.chatLoader.cancel();
            this.chatLoader = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRetryStarted() {
    }

    @Override
    public void onRetryCancelled() {
        // A cancelled retry ends the activity, just like a failed connect below; on success the
        // queued openChat task takes over.
        finishSafely();
    }

    @Override
    public void onConnectResult(boolean success) {
        if (!success) {
            finishSafely();
        }
    }
}
