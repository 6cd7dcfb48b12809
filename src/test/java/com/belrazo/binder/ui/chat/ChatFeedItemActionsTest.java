package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The long-press menu of one's own message: favourite, pin, show text and delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatFeedItemActionsTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    private static String sentAfter(int before) {
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        return all.subList(before, all.size()).toString();
    }

    @Test
    public void favouritePinShowAndDeleteAMessage() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        // my own message, holding comment C1, in thread FL1
        ChatTestSupport.textMessage("F1", "C1", "text", "the plan for monday");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "actor", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "flow", "FL1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M1", "is_myself", true);
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F1")));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);

        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Map<Integer, MenuItem> menu = ChatTestSupport.longPress(list, 0);
        assertTrue(menu.get(110).getTitle().toString(), chat.getString(R.string.Favorite).equals(menu.get(110).getTitle().toString()));
        ChatTestSupport.choose(menu.get(110));
        String favourite = sentAfter(before);
        assertTrue(favourite, favourite.contains("\"type\":\"FEED_SET_FAVORITE\"") && favourite.contains("\"item_id\":\"F1\""));

        // pin: the message's thread is bookmarked in the conversation
        before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        ChatTestSupport.choose(ChatTestSupport.longPress(list, 0).get(109));
        String pin = sentAfter(before);
        assertTrue(pin, pin.contains("\"type\":\"FLOW_BOOKMARK\"") && pin.contains("\"item_id\":\"FL1\"")
                && pin.contains("\"is_bookmarked\":true"));

        // show text: the message's text opens on its own screen
        ChatTestSupport.choose(ChatTestSupport.longPress(list, 0).get(112));
        Intent shown = shadowOf(chat.getActivity()).getNextStartedActivity();
        String extras = String.valueOf(shown.getExtras());
        assertTrue(extras, extras.contains(ChatInfoFragment.class.getName()) && extras.contains("the plan for monday"));

        before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        ChatTestSupport.choose(ChatTestSupport.longPress(list, 0).get(101));
        // the delete is confirmed in a dialog first
        AlertDialog confirm = (AlertDialog) chat.getChildFragmentManager().findFragmentByTag("delete_chat_message_dlg");
        assertFalse(sentAfter(before), sentAfter(before).contains("DELETE_COMMENT"));
        Tap.tap(((android.support.v7.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        ChatTestSupport.idle(300);
        String delete = sentAfter(before);
        assertTrue(delete, delete.contains("\"type\":\"DELETE_COMMENT\"") && delete.contains("\"comment_id\":\"C1\""));
    }
}
