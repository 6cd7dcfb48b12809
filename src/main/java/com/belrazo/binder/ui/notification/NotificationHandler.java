package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.CallLogService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class NotificationHandler {

    private static final String logTag = "c";
    /**
     * Number of offline polls so far for the pending meet join; handleMia and a successful poll
     * reset it to 0.
     */
    private static int retryCount = 0;
    /**
     * Bound to the main looper, so the polls and the joinMeet they trigger run on the main thread.
     */
    private static Handler retryHandler = new JoinRetryHandler(Looper.getMainLooper());

    private static void handleMva(Context context, Bundle extras) {
        Log.d(logTag, "onMVA(), " + extras);
        String chatId = extras.getString("board_id");
        if (TextUtils.isEmpty(chatId)) {
        } else {
        }
    }


    private static void handleTia(Context context, Bundle extras) {
        Log.d(logTag, "onTIA(), " + extras);
    }

    /**
     * Asks the app's event callback for target view 0. Without a callback, it opens the binder
     * page directly with no extra bundle.
     */
    private static void openChat(Context context, Bundle extras) {
        Log.d(logTag, "openChat(), " + extras);
        String binderId = extras.getString("board_id");
        if (TextUtils.isEmpty(binderId)) {
            Log.e(logTag, "openChat(), binder id is empty");
        } else {
            if (MeetConfigManager.getEventCallback() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                MeetConfigManager.getEventCallback().onExtraEvent(binderId, bundle);
            } else {
                Log.w(logTag, "openChat(), callback listener is null!");
                openBinderPage(context, binderId, null);
            }
        }
    }

    /**
     * Same as openChat but asks the callback for target view 2.
     */
    private static void openTodo(Context context, Bundle extras) {
        Log.d(logTag, "openTodo(), extras = " + extras);
        String binderId = extras.getString("board_id");
        if (!TextUtils.isEmpty(binderId)) {
            if (MeetConfigManager.getEventCallback() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 2);
                MeetConfigManager.getEventCallback().onExtraEvent(binderId, bundle);
            } else {
                // The fallback passes no bundle, so the opened page gets no view hint.
                openBinderPage(context, binderId, null);
            }
        } else {
            Log.e(logTag, "openTodo, boardId = " + binderId);
        }
    }

    private static void openTodoFromRequest(Context context, Bundle extras) {
        Log.d(logTag, "openTodo(), extras = " + extras);
        String binderId = extras.getString("board_id");
        String request = extras.getString("request");
        String actionLocKey = extras.getString("action_loc_key");
        Bundle bundle = new Bundle();
        try {
            long seq = -1;
            JSONObject json = new JSONObject(request);
            json = json.getJSONObject("object");
            json = json.getJSONObject("board");
            // A missing action_loc_key or request throws a runtime exception that the
            // JSONException catch does not cover.
            if (actionLocKey.equals("TRMA")) {
                JSONArray jsons = json.getJSONArray("todos");
                JSONObject subJson = jsons.getJSONObject(0);
                seq = subJson.optLong("sequence");
                bundle.putString("type", "todo");
            } else {
                JSONArray jsons = json.getJSONArray("flows");
                JSONObject subJson = jsons.getJSONObject(0);
                seq = subJson.optLong("sequence");
                bundle.putString("type", "flow");
            }
            // The binder id comes from the extras here, not from the JSON, unlike
            // openTransactionDetails.
            if (!TextUtils.isEmpty(binderId)) {
                bundle.putLong("feed_sequence", seq);
                openBinderPage(context, binderId, bundle);
            } else {
                Log.e(logTag, "openTodo, boardId = " + binderId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the board named by request.object.board.id at its first feed's sequence. Example:
     * {"object":{"board":{"id":"b1","feeds":[{"sequence":7}]}}} opens b1 with type=feed and
     * feed_sequence=7. Without a feeds array, the sequence stays -1. A missing object or board
     * throws a JSONException that is caught, and an empty id opens nothing.
     */
    private static void openTransactionDetails(Context context, Bundle extras) {
        if (extras == null) {
            Log.w(logTag, "openTransactionDetails: no extras");
            return;
        }

        final String request = extras.getString("request");
        Log.i(logTag, "openTransactionDetails: request={}", request);

        if (!StringUtils.isEmpty(request)) {
            try {
                JSONObject json = new JSONObject(request);
                JSONObject obj = json.getJSONObject("object");
                if (obj != null) {
                    obj = obj.getJSONObject("board");
                    if (obj != null) {
                        JSONArray feeds = obj.optJSONArray("feeds");
                        long seq = -1;
                        if (null != feeds) {
                            JSONObject feed = feeds.getJSONObject(0);
                            seq = feed.optLong("sequence");
                        }
                        String binderId = obj.optString("id");
                        if (!TextUtils.isEmpty(binderId)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "feed");
                            bundle.putLong("feed_sequence", seq);
                            openBinderPage(context, binderId, bundle);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the whole extras bundle in a PayloadHolder, with session_key as its payload, and posts
     * it on the default holder for subscribers.
     */
    private static void postSessionEvent(Context context, Bundle extras) {
        PayloadHolder evt = new PayloadHolder(199);
        evt.setExtras(extras);
        evt.setPayload(extras.getString("session_key"));
        DefaultHolders.getDefaultHolder().post(evt);
    }

    /**
     * Only an MIA key has an effect here; other keys and missing extras return silently, with no
     * fallback broadcast.
     */
    public static void processCallingUI(Context context, Intent intent) {
        Log.d(logTag, "processCallingUI");
        Bundle extras = intent.getExtras();
        if (extras == null) {
            // invalid intent
            return;
        }
        String actionLocKey = extras.getString("action_loc_key");
        if ("MIA".equals(actionLocKey)) {
            handleMia(context, extras);
        }
    }

    /**
     * Starts a meet join for the session_key in the extras, either at once or through the offline
     * poll.
     */
    private static void handleMia(Context context, Bundle extras) {
        Log.d(logTag, "onMIA(), " + extras);
        retryCount = 0;
        // Resetting the count and dropping any queued poll means a newer invite replaces an older
        // one's pending join, and gets the full retry budget.
        retryHandler.removeMessages(1);
        String session_key = extras.getString("session_key");
        // While offline, reconnect and poll every 3000 ms instead of joining at once, since
        // joinMeet needs the server.
        if (SdkHolder.getSdk().getSyncState() == BinderSdkApi.SyncState.OFFLINE) {
            SdkHolder.getSdk().reconnect();
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = session_key;
            retryHandler.sendMessageDelayed(msg, 3000);
        } else {
            joinMeet(session_key);
        }
    }

    /**
     * Returns true when a handler took the key. It returns false for a null intent or null extras,
     * and also when a discard flag suppresses the key, and in that case no fallback broadcast is
     * sent. A key that matches nothing, or one that leaves bOpenChat false, reaches the
     * openNotificationAction broadcast and also returns false.
     */
    public static boolean process(Context context, Intent intent) {
        Log.d(logTag, "process(), intent: " + intent);

        if (intent == null) {
            Log.e(logTag, "process() invalid intent!");
            return false;
        }

        Bundle extras = intent.getExtras();
        Log.d(logTag, "process(), extras = " + extras);
        if (extras == null) {
            Log.e(logTag, "process(), extras = null");
            return false;
        }

        boolean bOpenChat = false;
        String actionLocKey = extras.getString("action_loc_key");
        if ("MIA".equals(actionLocKey)) {
            handleMia(context, extras);
            bOpenChat = true;
        } else if ("MVA".equals(actionLocKey) || "MHA".equals(actionLocKey)) {
            // MVA and MHA share one discard flag; when it is set, the notification is dropped
            // before handleMva runs.
            if (FlagManager.getInstance().isEnabled(R.bool.discard_notificaion_MVA)) {
                Log.d(logTag, "process(), should not have MVA");
                return false;
            }
            handleMva(context, extras);
            bOpenChat = true;
        }

        // ACA is checked on its own, outside the MIA/MVA chain, and may show the incoming-call
        // screen through onAca.
        if ("ACA".equals(actionLocKey)) {
            onAca(context, extras);
            bOpenChat = true;
        }

        if ("BIA".equals(actionLocKey)) {
            if (FlagManager.getInstance().isEnabled(R.bool.discard_notification_BIA)) {
                Log.d(logTag, "process(), should not have BIA");
                return false;
            }
            onBia(context, extras);
            bOpenChat = true;
        } else if ("CIA".equals(actionLocKey)) {
            if (FlagManager.getInstance().isEnabled(R.bool.discard_notification_CIA)) {
                Log.d(logTag, "process(), should not have CIA");
                return false;
            }
            onCia(context, extras);
            bOpenChat = true;
        }

        if ("TIA".equals(actionLocKey)) {
            if (FlagManager.getInstance().isEnabled(R.bool.discard_notification_TIA)) {
                Log.d(logTag, "process(), should not have TIA");
                return false;
            }
            handleTia(context, extras);
            bOpenChat = true;
        }

        // BDA and CLA set nothing, so they fall through to the openNotificationAction broadcast.
        // CDA goes to onBia like BIA, but without BIA's discard-flag check.
        if ("BDA".equals(actionLocKey)) {
        } else if ("CDA".equals(actionLocKey)) {
            onBia(context, extras);
            bOpenChat = true;
        } else if ("BJA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("BLA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("CLA".equals(actionLocKey)) {
            /* FIXME: Seems no action for this*/
        }

        if ("BCA".equals(actionLocKey) || "BAA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("BFA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("BFDA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("BPA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("BVA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("BMA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("BNA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("BEA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        }

        if ("PA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("PDA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("PCA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        } else if ("PAA".equals(actionLocKey)) {
            openChat(context, extras);
            bOpenChat = true;
        }

        // TRMA and FRMA carry the target in the request JSON and go through openTodoFromRequest;
        // the other keys in this group use openTodo with board_id.
        if ("TCRA".equals(actionLocKey)) {
            openTodo(context, extras);
            bOpenChat = true;
        } else if ("FRMA".equals(actionLocKey)) {
            openTodoFromRequest(context, extras);
            bOpenChat = true;
        } else if ("TUPA".equals(actionLocKey)) {
            openTodo(context, extras);
            bOpenChat = true;
        } else if ("TDLA".equals(actionLocKey)) {
            openTodo(context, extras);
            bOpenChat = true;
        } else if ("TASA".equals(actionLocKey)) {
            openTodo(context, extras);
            bOpenChat = true;
        } else if ("TDDA".equals(actionLocKey)) {
            openTodo(context, extras);
            bOpenChat = true;
        } else if ("TCPA".equals(actionLocKey)) {
            openTodo(context, extras);
            bOpenChat = true;
        } else if ("TCMA".equals(actionLocKey)) {
            openTodo(context, extras);
            bOpenChat = true;
        } else if ("TATA".equals(actionLocKey)) {
            openTodo(context, extras);
            bOpenChat = true;
        } else if ("TRMA".equals(actionLocKey)) {
            openTodoFromRequest(context, extras);
            bOpenChat = true;
        } else if ("TRPA".equals(actionLocKey)) {
            openTodo(context, extras);
            bOpenChat = true;
        }

        // GIA is left unclaimed on purpose, so it always reaches the local broadcast below.
        if ("GIA".equals(actionLocKey)) {
            bOpenChat = false;
        }

        if ("PMA".equals(actionLocKey)) {
            postSessionEvent(context, extras);
            bOpenChat = true;
        }

        // TRAA, TRSA and TRUA all open the same transaction view, taken from the request JSON.
        if ("TRAA".equals(actionLocKey)) {
            openTransactionDetails(context, extras);
            bOpenChat = true;
        }

        if ("TRSA".equals(actionLocKey)) {
            openTransactionDetails(context, extras);
            bOpenChat = true;
        }

        if ("TRUA".equals(actionLocKey)) {
            openTransactionDetails(context, extras);
            bOpenChat = true;
        }


        // Copies every extra onto the local broadcast, so the app-side receiver gets the original
        // action_loc_key and payload.
        if (!bOpenChat) {
            Log.i(logTag, "process: action_loc_key={} not handled", actionLocKey);
            // Process in app event handler
            Intent in = new Intent(IntentActions.openNotificationAction);
            in.putExtras(extras);
            LocalBroadcastManager.getInstance(context).sendBroadcast(in);
        }

        return bOpenChat;
    }

    /**
     * Loads the conversation for board_id. A null result or an error shows the "invitation has
     * expired" dialog; a successful load does nothing more here.
     */
    private static void onBia(final Context context, Bundle extras) {
        Log.d(logTag, "onBIA(), " + extras);
        String chatId = extras.getString("board_id");
        ConversationUtils.loadConversation(chatId, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if (binder == null) {
                    MXAlertDialog.showMessageDialog(context, context.getResources().getString(R.string.The_invitation_has_expired), R.string.OK, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                MXAlertDialog.showMessageDialog(context, context.getResources().getString(R.string.The_invitation_has_expired), R.string.OK, null);
            }
        });
    }

    private static void onCia(Context context, Bundle extras) {
    }

    /**
     * Fetches the meet binder for the session key and starts ringing only when the meet has not
     * ended. Failures show a toast through the application context, because no caller context
     * reaches this method.
     */
    private static void joinMeet(String session_key) {
        Log.w(logTag, "joinMeet session_key=" + session_key);
        LiveMeetManager.getInstance().retrieveMeetBinder(session_key, true,
                new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder binder) {
                        Log.i(logTag, "joinMeet(), onCompleted");
                        if (!binder.isMeetEnded()) {
                            RingCallManager.getInstance().startRing(binder);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag, "joinMeet(), errorCode={}, message={}", errorCode, errorMessage);
                        ToastUtil.showShortToast(BinderSdkController.getAppContext(), R.string.Join_Failed);
                    }
                });
    }


    /**
     * Each message with what 1 checks the sync state. When it is ONLINE, the count is reset,
     * queued polls are cleared and the join runs. Any other state counts as a miss.
     */
    private static class JoinRetryHandler extends Handler {
        JoinRetryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (SdkHolder.getSdk().getSyncState() == BinderSdkApi.SyncState.ONLINE) {
                    retryCount = 0;
                    retryHandler.removeMessages(1);
                    joinMeet((String) msg.obj);
                } else {
                    retryCount++;
                    // Traced from handleMia: the first check runs at 3 s with retryCount 1, and
                    // the count equals the check number. Checks 1 to 10 re-post, and the 11th
                    // failed check, at about 33 s, shows the failure toast and stops.
                    if (retryCount <= 10) {
                        // Re-posts a copy, because the looper recycles the message being handled
                        // once handleMessage returns.
                        retryHandler.sendMessageDelayed(Message.obtain(msg), 3000);
                    } else {
                        ToastUtil.showShortToast(BinderSdkController.getAppContext(), R.string.Join_Failed);
                    }
                }
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Loads the binder with the given id and broadcasts an intent to open it.
     */
    private static void openBinderPage(final Context context, String binderId, final Bundle extras) {
        // Loads the session state, then on the online change broadcasts openChatAction with the
        // meet wrapped as a parcel plus any extras; the spinner is dismissed on that, on a
        // warning or on failure.
        if (context == null) {
            return;
        }
        // A fresh service per call; only onWarning, onFailed and onOnlineChanged dismiss the
        // spinner and release it.
        final BinderApi api = new BinderServiceImpl();
        api.setBinderListener(new BinderApi.BinderListener() {
            @Override
            public void onDeclined() {
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onError2(int code, String msg) {
            }

            @Override
            public void onWarning(int code, String msg) {
                ProgressHud.dismiss2();
                if (api != null) {
                    api.cleanup();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ProgressHud.dismiss2();
                if (api != null) {
                    api.cleanup();
                }
            }

            @Override
            public void onCleared() {
            }

            @Override
            public void onOnlineChanged(boolean online) {
                // Runs whatever the online value is, so the page is broadcast on the first change
                // notification.
                ProgressHud.dismiss2();
                BinderVO binderVO = new BinderVO();
                binderVO.setBinder(api.getUserBinder());
                Intent in = new Intent(IntentActions.openChatAction);
                in.putExtra("UserBinderVO", Parcels.wrap(binderVO));
                if (extras != null) {
                    // The extras are added after the UserBinderVO extra, so an extras key with
                    // that same name would replace the wrapped binder.
                    in.putExtras(extras);
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                if (api != null) {
                    api.cleanup();
                }
            }

            @Override
            public void onPagesAdded2(List<BoardMember> pages) {
            }

            @Override
            public void onPagesChanged(List<BoardMember> pages) {
            }

            @Override
            public void onPagesRemoved2(List<BoardMember> pages) {
            }

            @Override
            public void onPageProgress(BoardMember page, long amount) {
            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate update) {
            }

            @Override
            public void onSynced() {
            }

            @Override
            public void onCompleted2() {
            }
        });
        // The spinner is shown before subscribeBinder, so a listener callback that dismisses it
        // always comes after the show.
        ProgressHud.showSpinner(context);
        api.subscribeBinder(binderId, null);
    }

    /**
     * Handles the Meet ACA notification: shows the incoming call screen when the call is still ringing.
     */
    private static void onAca(final Context context, Bundle extras) {
        if (extras == null) {
            Log.w(logTag, "onACA: no extras");
            return;
        }

        final String request = extras.getString("request");
        Log.i(logTag, "onACA: request={}", request);

        if (!StringUtils.isEmpty(request)) {
            try {
                // Reads request.object.user.call_logs[0].call_id. For example,
                // {"object":{"user":{"call_logs":[{"call_id":"c9"}]}}} yields c9. A missing key
                // throws a JSONException that is caught, and an empty array does nothing.
                JSONObject json = new JSONObject(request);
                JSONObject obj = json.getJSONObject("object");
                if (obj != null) {
                    obj = obj.getJSONObject("user");
                    if (obj != null) {
                        JSONArray jsonArray = obj.getJSONArray("call_logs");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject listObj = jsonArray.getJSONObject(0);
                            if (listObj != null) {
                                final String callId = listObj.getString("call_id");

                                // A null interactor skips the lookup silently.
                                CallLogService callLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
                                if (callLogsInteractor != null) {
                                    callLogsInteractor.listCallLogs(new Callback<List<UserCallLog>>() {

                                        @Override
                                        public void onCompleted(List<UserCallLog> response) {

                                            // Uses the first log whose call id matches. When no
                                            // log matches, nothing happens, and the incoming-call
                                            // screen opens only while the call state is RINGING.
                                            if (response != null) {
                                                UserCallLog matchedCallLog = null;
                                                for (UserCallLog log : response) {
                                                    if (StringUtils.equals(callId, log.getCallId())) {
                                                        matchedCallLog = log;
                                                        break;
                                                    }
                                                }
                                                if (matchedCallLog == null) {
                                                    return;
                                                }
                                                Call c = new Call(matchedCallLog);
                                                if (c.getState() ==
                                                        CallState.RINGING) {
                                                    NavigationHelper.navigateToIncomingCall(context, c, null);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            // A failed listing is only logged, with no message
                                            // shown to the user.
                                            Log.e(logTag, "onACA: errorCode={}, message={}", errorCode, errorMessage);
                                        }

                                    });
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
