package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belrazo.binder.ui.emoji.EmojiFragment;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.List;

/** A message's long-press menu: copy, edit (with an emoji), reply in its thread and forward. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageActionsTest {

    private static String sentAfter(int before) {
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        return all.subList(before, all.size()).toString();
    }

    @Test
    public void copyEditReplyAndForwardAMessage() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        // my own sent message (type 102) holding comment C1, in thread FL1
        ChatTestSupport.textMessage("F1", "C1", "text", "see you at noon");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "actor", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "flow", "FL1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M1", "is_myself", true);
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F1")));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        EditText input = (EditText) chat.getView().findViewById(R.id.et_input);

        // copy
        ChatTestSupport.choose(ChatTestSupport.longPress(list, 0).get(100));
        ClipboardManager clipboard = (ClipboardManager) chat.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // the message as the feed reads it ("<actor> said <text>")
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(EntityUtils.toPlainText(FeedMessageText.getMessageText(chat.messageAdapter.getItem(0).getFeed())), copied);
        assertTrue(copied, copied.endsWith(" said see you at noon"));

        // edit: the text comes into the input, an emoji is added from the panel, save sends it
        ChatTestSupport.choose(ChatTestSupport.longPress(list, 0).get(111));
        assertEquals("see you at noon", input.getText().toString());
        Tap.tap(chat.getView().findViewById(R.id.iv_emoji));
        EmojiFragment emoji = (EmojiFragment) chat.getChildFragmentManager().findFragmentById(R.id.layout_emojicon);
        GridView grid = (GridView) ((android.view.ViewGroup) emoji.getView()).getChildAt(0);
        ChatFragmentTest.shownRows(chat.getActivity(), list);
        Tap.tap(grid.getChildAt(0));
        String edited = "see you at noon" + new String(Character.toChars(0x1F600));
        assertEquals(edited, input.getText().toString());
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(chat.getView().findViewById(R.id.tv_save));
        ChatTestSupport.idle(300);
        String sent = sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"UPDATE_COMMENT\"") && sent.contains("\"comment_id\":\"C1\"") && sent.contains(edited));
        // the saved words leave the input, so the next send does not post them again
        assertEquals("", input.getText().toString());

        // reply: the message's thread opens with the keyboard up
        ChatTestSupport.choose(ChatTestSupport.longPress(list, 0).get(102));
        Intent thread = shadowOf(chat.getActivity()).getNextStartedActivity();
        assertNotNull(thread);
        assertTrue(String.valueOf(thread.getExtras()), thread.getExtras().toString().contains("arg_flow_detail_show_keyboard=true"));

        // forward ("copy to"): the conversation picker opens with the message's text
        ChatTestSupport.choose(ChatTestSupport.longPress(list, 0).get(103));
        Intent forward = shadowOf(chat.getActivity()).getNextStartedActivity();
        assertNotNull(forward);
        String extras = String.valueOf(forward.getExtras());
        assertTrue(extras, extras.contains("ForwardBinderFragment") && extras.contains("see you at noon"));
    }

    @Test
    public void mentionAMemberPickedFromTheList() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "first_name", "Bob");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putList(board, "users", new JSONArray().put(new JSONObject().put("id", "M2")));
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());

        // "@" and the start of a name typed offer the matching members; tapping one writes "@name"
        AutoCompleteTextView input = (AutoCompleteTextView) chat.getView().findViewById(R.id.et_input);
        // the tap on the field focuses it, in the window shown
        ChatTestSupport.showWindow(chat.getActivity());
        Tap.tap(input);
        input.requestFocus();
        input.append("hi @Bo");
        for (int i = 0; i < 20 && !input.isPopupShowing(); i++) {
            ChatTestSupport.idle(50);
        }
        // the member's row of the list that drops down is tapped
        ListView members = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertEquals(1, members.getCount());
        Tap.assertShows(members);
        Tap.assertShows(members.getChildAt(0));
        members.performItemClick(members.getChildAt(0), 0, members.getItemIdAtPosition(0));
        assertEquals("hi @Bob ", input.getText().toString());
        input.append("see you");

        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(chat.getView().findViewById(R.id.btn_send));
        ChatTestSupport.idle(300);
        String sent = sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"CREATE_COMMENT\"") && sent.contains("\"mentioned_user_ids\":[\"U2\"]"));
    }
}
