package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation's To-dos tab, opened as the SDK host opens a conversation: its to-dos are listed and
 * one is completed and one flagged, and a new one is added with its description, priority and due date.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoTabTest {
    private static final String BOARD_ID = ChatTestSupport.BOARD_ID;
    private MXStackActivity activity;

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    private View openTodos() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "", "access_type", 200);
        // a social conversation, whose to-dos tab offers "Add a To Do"
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.user(), "UB1", "social_type", 10);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "T1", "name", "Send the plan");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "T2", "name", "Book the room");
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "todos", new JSONArray().put(new JSONObject().put("id", "T1")).put(new JSONObject().put("id", "T2")));
        Fragment made = new ChatControllerImpl(new ChatImpl(ChatTestSupport.board())).createChatFragment();
        activity = ChatTestSupport.open(BinderFragment.class, made.getArguments());
        ChatTestSupport.boardUpToDate();
        Tap.tap(activity.findViewById(R.id.btn_todo));
        ChatTestSupport.idle(1000);
        return activity.findViewById(R.id.btn_todo).getRootView();
    }

    /** The to-do list as it shows on the screen. */
    private static ListView list(View root) {
        ListView list = (ListView) root.findViewById(android.R.id.list);
        Tap.assertShows(list);
        return list;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the subject field shows only if the rows' real text widths leave it room
    public void aToDoIsAddedWithItsDescriptionPriorityAndDueDate() throws Exception {
        View root = openTodos();
        Tap.tap(root.findViewById(R.id.tv_add_todo));
        ChatTestSupport.idle(300);
        MXStackActivity add = ChatTestSupport.start(shadowOf(activity).getNextStartedActivity());
        // typing goes into the subject and description fields as they show
        EditText subject = (EditText) add.findViewById(R.id.tv_todo_title);
        Tap.assertShows(subject);
        subject.setText("Print the agenda");
        EditText description = (EditText) add.findViewById(R.id.ed_todo_des);
        Tap.assertShows(description);
        description.setText("two copies");
        Tap.tap(add.findViewById(R.id.layout_priority));
        Tap.tap(add.findViewById(R.id.layout_due_date));
        ChatTestSupport.idle(300);
        android.app.DialogFragment picker = (android.app.DialogFragment) add.getFragmentManager().findFragmentByTag("FLOW_DUE_DATE_DLG");
        Tap.tap(picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
        ChatTestSupport.idle(300);
        Tap.tap(add.findViewById(R.id.btn_right_text));
        ChatTestSupport.idle(1000);
        assertEquals("Print the agenda", SdkRule.last("CREATE_TODO").getJSONObject("data").getString("name"));
        // the new to-do gets its description, priority and due date, and the screen closes
        JSONObject details = new JSONObject();
        String todo = null;
        for (JSONObject update : SdkRule.requests("UPDATE_TODO")) {
            todo = update.getString("item_id");
            for (java.util.Iterator<String> keys = update.getJSONObject("data").keys(); keys.hasNext(); ) {
                String key = keys.next();
                details.put(key, update.getJSONObject("data").get(key));
            }
        }
        assertTrue(todo.startsWith("T"));
        assertEquals("two copies", details.getString("note"));
        assertTrue(details.getBoolean("is_favorite"));
        assertTrue(details.getLong("due_time") > 0);
        assertTrue(add.isFinishing());
    }

    @Test
    public void theToDosAreListedAndOneIsCompletedAndOneFlagged() throws Exception {
        ListView list = list(openTodos());
        List<String> titles = new ArrayList<>();
        View plan = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.task_title_textview);
            if (title != null && title.getText().length() > 0) {
                titles.add(String.valueOf(title.getText()));
                if ("Send the plan".contentEquals(title.getText())) {
                    plan = list.getChildAt(i);
                }
            }
        }
        assertEquals(java.util.Arrays.asList("Send the plan", "Book the room"), titles);
        Tap.tap(plan.findViewById(R.id.task_checkbox));
        ChatTestSupport.idle(500);
        JSONObject done = SdkRule.last("UPDATE_TODO");
        assertEquals("T1", done.getString("item_id"));
        assertTrue(done.getJSONObject("data").getBoolean("is_complete"));
        // its star flags it
        list = list(activity.findViewById(R.id.btn_todo).getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.task_title_textview);
            if (title != null && "Book the room".contentEquals(title.getText())) {
                Tap.tap(list.getChildAt(i).findViewById(R.id.task_starred_checkbox));
            }
        }
        ChatTestSupport.idle(500);
        JSONObject flagged = SdkRule.last("UPDATE_TODO");
        assertEquals("T2", flagged.getString("item_id"));
        assertTrue(flagged.getJSONObject("data").getBoolean("is_favorite"));
    }
}
