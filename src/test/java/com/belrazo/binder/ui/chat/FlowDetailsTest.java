package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.message.TextMessageFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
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

/**
 * An item's screen opens from a message of its thread in the chat ("Write a reply"), each type in its own screen;
 * a to-do's row in the chat shows the to-do's title and opens the to-do's screen with it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowDetailsTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    /** A message (feed "F" + item) in the thread of the board's item of this base object type. */
    private static JSONObject messageInItem(String id, int type) throws Exception {
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(board, id, "base_object_type", type);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, id, "base_object", "BO" + id);
        ChatTestSupport.textMessage("F" + id, "C" + id, "text", "about " + id);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F" + id, "flow", id);
        return new JSONObject().put("id", "F" + id);
    }

    /** Long-presses the chat's row at this position, takes "Write a reply" and opens what it starts. */
    private static MXStackActivity reply(ChatFragment chat, int position) throws Exception {
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        ChatTestSupport.choose(ChatTestSupport.longPress(list, position).get(102));
        return ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
    }

    @Test
    public void messageThreadTakesACommentAndClosesWhenItsMessageGoes() throws Exception {
        ChatTestSupport.signIn();
        // the thread of message F1 (type 10), whose base object is that message
        JSONObject message = messageInItem("FL1", 10);
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "FL1", "base_object_feed", "FFL1");
        ShadowMxBinderSdkCoreWrapper.putList(ChatTestSupport.BOARD_ID, "feeds", new JSONArray().put(message));
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(message));
        MXStackActivity activity = reply(chat, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary") instanceof TextMessageFragment);

        // comment in the thread
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        ((EditText) activity.findViewById(R.id.et_input)).setText("looks good");
        Tap.tap(activity.findViewById(R.id.btn_send));
        ChatTestSupport.idle(300);
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        assertTrue(all.subList(before, all.size()).toString().contains("\"type\":\"CREATE_COMMENT\"")
                && all.subList(before, all.size()).toString().contains("\"text\":\"looks good\""));

        // once the thread's flow is synced it follows the board's feeds, and the message deleted
        // elsewhere closes the thread
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(), ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("RETRIEVE_BOARD_FEEDS_V1"));
        assertFalse(activity.isFinishing());
        ChatTestSupport.push("RETRIEVE_BOARD_FEEDS_V1", new JSONObject().put("feeds",
                new JSONArray().put(new JSONObject().put("id", "FFL1").put("operation", "DELETE"))));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPagesThreadOverTheViewerPostsANewComment() throws Exception {
        PagesTestSupport.putFile();
        // the thread of the file's first page P1 (base object type 20)
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "F1", "flow", "FL1");
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "FL1", "base_object_type", 20);
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "FL1", "base_object", "P1");
        PagerActivity viewer = PagesTestSupport.openViewer();
        Tap.tap(viewer.findViewById(R.id.page_comments));
        ChatTestSupport.idle(1000);
        HalfFlowDetailActivity thread = PagesTestSupport.open(HalfFlowDetailActivity.class, shadowOf(viewer).getNextStartedActivity());

        // a new comment, typed and sent
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        ((EditText) thread.findViewById(R.id.et_input)).setText("looks good");
        Tap.tap(thread.findViewById(R.id.btn_send));
        ChatTestSupport.idle(300);
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        String sent = all.subList(before, all.size()).toString();
        assertTrue(sent, sent.contains("\"type\":\"CREATE_PAGE_COMMENT\"") && sent.contains("\"item_id\":\"P1\"")
                && sent.contains("\"text\":\"looks good\""));
    }

    @Test
    public void eachItemTypeOpensItsScreen() throws Exception {
        ChatTestSupport.signIn();
        // to-dos, position comments and requests open their detail screens; a signature's and a
        // file's thread open in the page viewer
        Object[][] screens = {
                {0, com.belrazo.binder.ui.flow.todo.TodoDetailsFragment.class},
                {30, com.belrazo.binder.ui.flow.comment.PositionCommentFragment.class},
                {40, com.belrazo.binder.ui.flow.request.RequestDetailsFragment.class},
                {50, com.belrazo.binder.ui.pageview.PagerActivity.class},
                {70, com.belrazo.binder.ui.pageview.PagerActivity.class},
        };
        JSONArray feeds = new JSONArray();
        for (Object[] screen : screens) {
            feeds.put(messageInItem("FL" + screen[0], (Integer) screen[0]));
        }
        ChatFragment chat = ChatTestSupport.openChat(feeds);
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        for (int i = 0; i < screens.length; i++) {
            ChatTestSupport.choose(ChatTestSupport.longPress(list, i).get(102));
            Intent next = shadowOf(chat.getActivity()).getNextStartedActivity();
            if (screens[i][1] == com.belrazo.binder.ui.pageview.PagerActivity.class) {
                assertEquals(((Class<?>) screens[i][1]).getName(), next.getComponent().getClassName());
                continue;
            }
            Fragment shown = ChatTestSupport.start(next).getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
            assertEquals(screens[i][1], shown.getClass());
        }
    }

    @Test
    public void aMessageInAFilesThreadTellsWhoUploadedTheFile() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        // a message in the thread of file plan.pdf (first page P1), which member M2, Ann, uploaded
        JSONObject message = messageInItem("FL1", 70);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FFL1", "is_flow_reply", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "BOFL1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "BOFL1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "BOFL1", "original_resource", "RS1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "RS1", "creator", "M2");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "first_name", "Ann");
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(message));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        ChatTestSupport.layOut(list);
        android.widget.TextView uploader = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_base_object_owner);
        Tap.assertShows(uploader);
        assertEquals("Uploaded by Ann", uploader.getText().toString());
    }

    @Test
    public void aTodosRowInTheChatOpensTheTodo() throws Exception {
        ChatTestSupport.signIn();
        // the chat's row that tells of to-do T1 (feed type 600)
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "type", 600);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "is_server_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "is_todo_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "todo", "T1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "T1", "name", "Buy milk");
        JSONArray feeds = new JSONArray().put(new JSONObject().put("id", "F1"));
        // in the conversation (MEPClient.openChat), and in the chat alone as the conversation's settings open it
        ChatFragment conversation = ChatTestSupport.openChat(feeds);
        ChatFragment alone = ChatTestSupport.openAlone(feeds);
        for (ChatFragment chat : new ChatFragment[]{conversation, alone}) {
            ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
            ChatTestSupport.layOut(list);
            while (shadowOf(chat.getActivity()).getNextStartedActivity() != null) {
                // what the chat started on opening
            }
            // the row shows the to-do's title
            android.view.View row = list.getChildAt(list.getHeaderViewsCount());
            assertEquals("Buy milk", ((android.widget.TextView) row.findViewById(R.id.tv_todo_title)).getText().toString());
            Tap.tap(row.findViewById(R.id.layout_info_container));
            ChatTestSupport.idle(300);
            // the to-do's screen opens with its title
            MXStackActivity todo = ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
            assertEquals(com.belrazo.binder.ui.flow.attachments.TodoDetailsFragment.class,
                    todo.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary").getClass());
            assertEquals("Buy milk", ((android.widget.TextView) todo.findViewById(R.id.tv_todo_title)).getText().toString());
        }
    }
}
