package com.belrazo.binder.ui.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.fileimport.BinderMenuRules;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;


import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Signs in the way the program does and opens the chat part's screens in their host, for the chat part's tests. */
public final class ChatTestSupport {

    public static final String BOARD_ID = "BCHAT1";

    private ChatTestSupport() {
    }

    /** Signs in through the program's own client API, as an app using it does. */
    public static void signIn() throws Exception {
        signIn(null);
    }

    /** As signIn, for a user whose plan has these limits ("user_cap"), or none. */
    public static void signIn(JSONObject plan) throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        if (plan != null) {
            ShadowMxBinderSdkCoreWrapper.putProperty("", "", "user_cap", plan);
        }
        MEPClient.linkWithAccessToken("token-1", null);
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

    /** The message of the last alert the screen started since it was last asked, or null. */
    public static String alert(Activity screen) {
        String message = null;
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && MXAlertDialog.class.getName().equals(next.getComponent().getClassName())) {
                message = next.getStringExtra(MXAlertDialog.EXTRA_MESSAGE);
            }
        }
        return message;
    }

    /** Opens the board's chat with MEPClient.openChat, in the activity its intent names, and answers its feed list. */
    public static ChatFragment openChat(JSONArray feeds) throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "delegate_feeds", feeds);
        OpenChat.ChatActivity activity = Robolectric.buildActivity(OpenChat.ChatActivity.class, chatIntent()).setup().get();
        idle(500);
        return chatOf(activity);
    }

    /**
     * My chat "Plans" with a client whose invitation waits (relation R1 of status 100, with no
     * email) is on the timeline, with these feeds; its Settings' Send Invite opens the chat on its
     * own, as this returns it.
     */
    public static ChatFragment openAlone(JSONArray feeds) throws Exception {
        String me = user();
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray().put(new JSONObject().put("id", "UB1").put("board_id", BOARD_ID)));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", BOARD_ID);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "name", "Plans");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "is_relation", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "inner_board_id", BOARD_ID);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "", "owner", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "M1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "M2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "M2", "user_type", 120);
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "users", new JSONArray().put(new JSONObject().put("id", "M1"))
                .put(new JSONObject().put("id", "M2")));
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "delegate_feeds", feeds);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "R1", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "R1", "relation_status", 100);
        push("RETRIEVE_LIST", "\"relations\"", new JSONObject().put("relations",
                new JSONArray().put(new JSONObject().put("id", "R1").put("operation", "ADD"))));
        OpenChatSetting.ChatSettingActivity settings = TestSession.openChatSettings();
        layOut(settings.getWindow().getDecorView());
        Tap.tap(settings.findViewById(R.id.tv_resend));
        return TestSession.find(start(shadowOf(settings).getNextStartedActivity()), ChatFragment.class);
    }

    /** The intent that MEPClient.openChat starts for the board's chat. */
    public static Intent chatIntent() throws Exception {
        board();
        MEPClient.openChat(BOARD_ID, 0L, null);
        idle(300);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("openChat started nothing: " + ShadowMxBinderSdkCoreWrapper.getRequestTypes());
        }
        return intent;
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
        String title = BinderSdkController.getLocalizedString(BinderMenuRules.MenuIconResolver.getTitleRes(id));
        List<String> shown = attachEntries(screen);
        int p = shown.indexOf(title);
        if (p < 0) {
            throw new AssertionError("no entry " + title + " among " + shown);
        }
        Tap.tap(entryCell(screen, p));
        ChatTestSupport.idle(300);
    }

    /** The titles of the entries that the screen's attach panel shows, each scrolled to in turn. */
    public static List<String> attachEntries(View screen) {
        RecyclerView entries = (RecyclerView) screen.findViewById(R.id.add_file_recyclerView);
        List<String> shown = new ArrayList<>();
        for (int p = 0; p < entries.getAdapter().getItemCount(); p++) {
            shown.add(((TextView) entryCell(screen, p).findViewById(R.id.item_text)).getText().toString());
        }
        return shown;
    }

    /** The panel's cell at this position, scrolled to. */
    private static View entryCell(View screen, int p) {
        RecyclerView entries = (RecyclerView) screen.findViewById(R.id.add_file_recyclerView);
        entries.scrollToPosition(p);
        entries.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        entries.layout(0, 0, 480, 300);
        return entries.getLayoutManager().findViewByPosition(p);
    }

    /**
     * Long-presses the message of the list's row at this position (of the rows shown, headers
     * first) and answers the items of the menu that opens, by id.
     */
    public static Map<Integer, MenuItem> longPress(ListView list, int position) throws Exception {
        layOut(list);
        View row = list.getChildAt(list.getHeaderViewsCount() + position);
        View message = row.findViewById(R.id.layout_info_container);
        if (message == null || !message.isLongClickable()) {
            message = row.findViewById(R.id.tv_talk_content_flex);
        }
        Tap.assertShows(message);
        message.performLongClick();
        idle(100);
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        Map<Integer, MenuItem> menu = new LinkedHashMap<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            menu.put(item.getItemId(), item);
        }
        return menu;
    }

    /** The words that the rich text with this id shows on the chat screen (its first paragraph). */
    public static String richText(ChatFragment chat, int id) {
        return ((TextView) ((android.view.ViewGroup) chat.getView().findViewById(id)).getChildAt(0)).getText().toString();
    }

    /** The window manager shows the activity's window and gives it the focus, as a device does (Robolectric leaves it hidden). */
    public static void showWindow(android.app.Activity activity) throws Exception {
        Object root = activity.getWindow().getDecorView().getClass().getMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(root, "windowFocusChanged", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        idle(300);
    }

    /** Lays the screen that shows the view out at the screen's size (1080x1920), as its window would. */
    public static void layOut(View view) {
        View decor = view.getRootView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** Taps the item of the long-press menu that shows. */
    public static void choose(MenuItem item) throws Exception {
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i) == item) {
                Tap.assertShows(items.getChildAt(i));
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                idle(300);
                return;
            }
        }
        throw new AssertionError("the menu shows no " + item.getTitle());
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
        ShadowMxBinderSdkCoreWrapper.pushChange(type, part, data, false);
        idle(300);
    }

    /** As push, for every request of this type whose text holds the given part. */
    public static void pushAll(String type, String part, JSONObject data) throws Exception {
        ShadowMxBinderSdkCoreWrapper.pushChange(type, part, data, true);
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
