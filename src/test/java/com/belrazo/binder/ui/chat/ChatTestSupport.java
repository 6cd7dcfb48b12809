package com.belrazo.binder.ui.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.fileimport.BinderMenuRules;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.core.GroupManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepwl.login.LoginListener;
import com.belrazo.mepwl.login.LoginPresenterImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.impl.BinderSdkImpl;

import com.belrazo.mepsdk.domain.OpenChat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** Signs in the way the program does and opens the chat part's screens in their host, for the chat part's tests. */
public final class ChatTestSupport {

    public static final String BOARD_ID = "BCHAT1";

    private ChatTestSupport() {
    }

    public static void signIn() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        Field requesting = GroupManager.class.getDeclaredField("requesting");
        requesting.setAccessible(true);
        requesting.setBoolean(SessionManager.getInstance().getBinderStore(), false);
        LoginPresenterImpl presenter = new LoginPresenterImpl(null);
        presenter.attachView(new LoginListener() {
            public void onAccountSelected(String country, String phoneNum) { }
            public void onCredentialsEntered(String email, String password) { }
            public void onBiometricSwitched(boolean enable) { }
            public void onLoginCancelled() { }
            public void onResultReceived(int origin, boolean useSMS) { }
            public void showProgress() { }
            public void hideProgress() { }
            public void showError(String msg) { }
        });
        presenter.loginWithEmail(null, "ann@example.com", "secret", null, false, false);
        for (int i = 0; i < 80 && !MEPClient.isLinked(); i++) {
            idle(250);
        }
        idle(250);
    }

    /** The signed-in user's id, under which the user's boards are held. */
    public static String user() {
        return SdkHolder.getSdk().getUserId();
    }

    /** A board of the signed-in user, as the SDK lists it. */
    public static UserBinder board() {
        UserBinder binder = new UserBinder();
        binder.setObjectId(user());
        binder.setEntityId("UB1");
        ShadowMxBinderSdkCoreWrapper.putProperty(user(), "UB1", "board_id", BOARD_ID);
        return binder;
    }

    /** A sent chat message (feed type 102) of the board holding the comment with that property. */
    public static void textMessage(String feedId, String commentId, String property, String value) {
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, feedId, "type", 102);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, feedId, "board_comment", commentId);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, feedId, "is_server_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, commentId, property, value);
    }

    /** Starts the stack activity with the fragment, as ViewUtils.startStackActivity does. */
    public static MXStackActivity open(Class<? extends Fragment> clazz, Bundle args) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra("primary_fragment_clazz", clazz.getName());
        intent.putExtra("primary_fragment_args", args);
        return start(intent);
    }

    /** Starts the stack activity with the intent that the program built. */
    public static MXStackActivity start(Intent intent) throws Exception {
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    /** Opens the board's chat with MEPClient.openChat, in the activity its intent names, and answers its feed list. */
    public static ChatFragment openChat(JSONArray feeds) throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "delegate_feeds", feeds);
        board();
        MEPClient.openChat(BOARD_ID, 0L, null);
        idle(300);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("openChat started nothing: " + ShadowMxBinderSdkCoreWrapper.getRequestTypes());
        }
        OpenChat.ChatActivity activity = Robolectric.buildActivity(OpenChat.ChatActivity.class, intent).setup().get();
        idle(500);
        return chatOf(activity);
    }

    /** The chat screen that the activity shows: the chat tab of its conversation. */
    public static ChatFragment chatOf(FragmentActivity activity) {
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : shown.getChildFragmentManager().getFragments()) {
                if (tab instanceof ChatFragment) {
                    return (ChatFragment) tab;
                }
            }
        }
        return null;
    }

    /** Scrolls the screen's attach panel to the entry with this id, found by its title, and taps it. */
    public static void tapAttachEntry(View screen, int id) throws Exception {
        RecyclerView entries = (RecyclerView) screen.findViewById(R.id.add_file_recyclerView);
        String title = BinderSdkController.getLocalizedString(BinderMenuRules.MenuIconResolver.getTitleRes(id));
        StringBuilder shown = new StringBuilder();
        for (int p = 0; p < entries.getAdapter().getItemCount(); p++) {
            entries.scrollToPosition(p);
            entries.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            entries.layout(0, 0, 480, 300);
            View cell = entries.getLayoutManager().findViewByPosition(p);
            String text = ((TextView) cell.findViewById(R.id.item_text)).getText().toString();
            if (title.equals(text)) {
                cell.performClick();
                ChatTestSupport.idle(300);
                return;
            }
            shown.append(text).append(", ");
        }
        throw new AssertionError("no entry " + title + " among " + shown);
    }

    /** Builds the row's long-press menu as the list does and returns its items by id. */
    public static Map<Integer, MenuItem> longPress(ListView list, int position) throws Exception {
        Field menuInfo = android.widget.AbsListView.class.getDeclaredField("mContextMenuInfo");
        menuInfo.setAccessible(true);
        menuInfo.set(list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, 0));
        ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .getConstructor(Context.class).newInstance(list.getContext());
        list.createContextMenu(menu);
        Map<Integer, MenuItem> items = new LinkedHashMap<>();
        for (int i = 0; i < menu.size(); i++) {
            items.put(menu.getItem(i).getItemId(), menu.getItem(i));
        }
        return items;
    }

    public static Bundle boardArgs(UserBinder binder) {
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(BinderVO.fromBinder(binder)));
        return args;
    }

    /** Answers the last request of this type again with the given data, as the server pushes a subscription's update. */
    public static void push(String type, JSONObject data) throws Exception {
        push(type, "", data);
    }

    /** As push, for the last request of this type whose text holds the given part. */
    public static void push(String type, String part, JSONObject data) throws Exception {
        String requestId = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            JSONObject json = new JSONObject(request);
            if (type.equals(json.optString("type")) && request.contains(part)) {
                requestId = json.optString("request_id");
            }
        }
        if (requestId == null) {
            throw new AssertionError("no " + type + " in " + ShadowMxBinderSdkCoreWrapper.getRequestTypes());
        }
        Field core = BinderSdkImpl.class.getDeclaredField("core");
        core.setAccessible(true);
        JSONObject response = new JSONObject();
        response.put("code", "RESPONSE_SUCCESS");
        response.put("request_id", requestId);
        response.put("data", data);
        ((MxBinderSdkCoreWrapper) core.get(SdkHolder.getSdk())).onResponse(response.toString(), requestId);
        idle(300);
    }

    /** As push, for every request of this type whose text holds the given part. */
    public static void pushAll(String type, String part, JSONObject data) throws Exception {
        Field core = BinderSdkImpl.class.getDeclaredField("core");
        core.setAccessible(true);
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            JSONObject json = new JSONObject(request);
            if (type.equals(json.optString("type")) && request.contains(part)) {
                JSONObject response = new JSONObject().put("code", "RESPONSE_SUCCESS")
                        .put("request_id", json.optString("request_id")).put("data", data);
                ((MxBinderSdkCoreWrapper) core.get(SdkHolder.getSdk())).onResponse(response.toString(), json.optString("request_id"));
            }
        }
        idle(300);
    }

    /** The board answers its subscription as loaded and up to date. */
    public static void boardUpToDate() throws Exception {
        push("SUBSCRIBE_BOARD", new JSONObject().put("state", "BOARD_STATE_UPTODATE"));
    }

    public static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
    }

    public static void signOut() {
        MEPClient.localUnlink(new ApiCallback<Void>() {
            public void onCompleted(Void result) { }
            public void onError(int errorCode, String errorMsg) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMxBinderSdkCoreWrapper.reset();
    }
}
