package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The chat screen in its host activity: the feed loads from the board, and what is typed is sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    /** Lays the screen out at the screen's size (1080x1920) and reads the first text of each row the list shows. */
    static List<String> shownRows(Activity activity, ListView list) {
        ChatTestSupport.layOut(activity.getWindow().getDecorView());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = firstText(list.getChildAt(i));
            if (list.getChildAt(i).getHeight() > 0 && text != null) {
                texts.add(text);
            }
        }
        return texts;
    }

    private static String firstText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void readsTheBoardsFeedAndSendsAMessage() throws Exception {
        ChatTestSupport.signIn();
        ChatTestSupport.textMessage("F1", "C1", "text", "first note");
        ChatTestSupport.textMessage("F2", "C2", "text", "second note");
        ChatFragment chat = ChatTestSupport.openChat(
                new JSONArray().put(new JSONObject().put("id", "F1")).put(new JSONObject().put("id", "F2")));
        Activity activity = chat.getActivity();
        assertEquals(2, chat.messageAdapter.getCount());
        ListView list = (ListView) activity.findViewById(R.id.lv_chat_content_list);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        // laid out at phone size, the list shows the messages as its rows
        assertEquals("[first note, second note]", shownRows(activity, list).toString());
        // no pending client's bar in a chat without one, nor a banner of tasks, join requests or files to sign
        for (int bar : new int[]{R.id.layout_pending_client, R.id.transaction_holder, R.id.pending_invites_holder, R.id.pending_documents_holder}) {
            assertEquals(View.GONE, activity.findViewById(bar).getVisibility());
        }

        // later changes of the board's feed reach the shown rows: a new message, an edit, a delete
        ChatTestSupport.textMessage("F3", "C3", "text", "third note");
        ChatTestSupport.pushAll("RETRIEVE_LIST", "delegate_feeds", new JSONObject().put("delegate_feeds",
                new JSONArray().put(new JSONObject().put("id", "F3").put("operation", "ADD"))));
        assertEquals("[first note, second note, third note]", shownRows(activity, list).toString());
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "C2", "text", "second note, edited");
        ChatTestSupport.pushAll("RETRIEVE_LIST", "delegate_feeds", new JSONObject().put("delegate_feeds",
                new JSONArray().put(new JSONObject().put("id", "F2").put("operation", "UPDATE"))));
        assertEquals("[first note, second note, edited, third note]", shownRows(activity, list).toString());
        ChatTestSupport.pushAll("RETRIEVE_LIST", "delegate_feeds", new JSONObject().put("delegate_feeds",
                new JSONArray().put(new JSONObject().put("id", "F1").put("operation", "DELETE"))));
        assertEquals("[second note, edited, third note]", shownRows(activity, list).toString());

        // type and send a message
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        ((EditText) activity.findViewById(R.id.et_input)).setText("hello team");
        Tap.tap(activity.findViewById(R.id.btn_send));
        ChatTestSupport.idle(300);
        List<String> sent = ShadowMxBinderSdkCoreWrapper.getRequests();
        assertTrue(sent.subList(before, sent.size()).toString(), sent.subList(before, sent.size()).toString()
                .contains("\"type\":\"CREATE_COMMENT\",\"request_id\"") && sent.toString().contains("\"data\":{\"text\":\"hello team\"}"));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void theBeginningShowsTheDescriptionAndEditsIt() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        // the conversation's beginning (feed type 100), in a board with its description
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F0", "type", 100);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F0", "is_server_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "", "user_board", "UB1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "", "description", "Launch plans for Q3");
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F0")));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        shownRows(chat.getActivity(), list);
        TextView description = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_description);
        assertEquals("Launch plans for Q3", description.getText().toString());

        // a tap opens the editor with the description; saving sends the new one
        Tap.tap(description);
        ChatTestSupport.idle(300);
        DescriptionEditorFragment editor = (DescriptionEditorFragment) chat.getFragmentManager().findFragmentByTag("descriptionEditor");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) editor.getDialog();
        EditText input = firstEdit(dialog.getWindow().getDecorView());
        assertEquals("Launch plans for Q3", input.getText().toString());
        input.setText("Launch plans for Q4");
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        ChatTestSupport.idle(300);
        List<String> sent = ShadowMxBinderSdkCoreWrapper.getRequests();
        String after = sent.subList(before, sent.size()).toString();
        assertTrue(after, after.contains("\"type\":\"UPDATE_BOARD\"") && after.contains("\"description\":\"Launch plans for Q4\""));
    }

    @Test
    public void aMeetScheduledByAnotherMemberShowsInTheFeed() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        // Bob (M2) scheduled a meet in the conversation (a meet feed of type 800)
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "first_name", "Bob");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "type", 800);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "is_meet_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "is_server_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "actor", "M2");
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F1")));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        // the meet's row shows, from Bob, with its Join button
        assertEquals("[Join]", shownRows(chat.getActivity(), list).toString());
        View row = list.getChildAt(list.getHeaderViewsCount());
        String sender = ((TextView) row.findViewById(R.id.tv_actor_name)).getText().toString();
        assertTrue(sender, sender.startsWith("Bob"));
    }

    private static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
