package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.todo.detail.assignee.AssigneeResultFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A to-do's detail (opened from the chat) sends the due date, reminder and assignee picked there, and
 * its changed description; opened from My To-Dos it names its conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoFlowFieldsTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    /** Taps OK on the date or time picker shown under this tag. */
    private static void ok(Activity activity, String tag) throws Exception {
        android.app.DialogFragment picker = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        Tap.tap(picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
        ChatTestSupport.idle(300);
    }

    @Test
    public void dueDateReminderAndAssigneeAreSent() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FLT", "is_created", true);
        // the board's other member, to be assigned
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putList(board, "users", new JSONArray().put(new JSONObject().put("id", "M2")));
        MXStackActivity activity = FlowScreens.openItem("FLT", 0);
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();

        Tap.tap(activity.findViewById(R.id.layout_due_date));
        ChatTestSupport.idle(300);
        ok(activity, "Datepickerdialog");
        String sent = FlowScreens.sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"FLOW_SET_DUE_DATE\"") && sent.contains("\"due_time\""));

        // the reminder takes a day, then a time of day
        Tap.tap(activity.findViewById(R.id.layout_remind_me));
        ChatTestSupport.idle(300);
        ok(activity, "Datepickerdialog");
        ok(activity, "Timepickerdialog");
        sent = FlowScreens.sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"FLOW_REQUEST_SET_REMINDER\"") && sent.contains("\"reminder_time\""));

        // the members' list opens; the member picked there is assigned
        Tap.tap(activity.findViewById(R.id.layout_assign));
        ChatTestSupport.idle(300);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AssigneeResultFragment.class.getName(), pick.intent.getStringExtra("primary_fragment_clazz"));
        MXStackActivity members = ChatTestSupport.start(pick.intent);
        ListView list = (ListView) members.findViewById(android.R.id.list);
        Tap.assertShows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && title.getText().toString().contains("Ann")) {
                FilesTestSupport.tapItem(list, list.getFirstVisiblePosition() + i);
            }
        }
        shadowOf(activity).receiveResult(pick.intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        ChatTestSupport.idle(300);
        sent = FlowScreens.sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"BOARD_REQUEST_ASSIGN_FLOW\"") && sent.contains("M2"));
    }

    @Test
    public void changedDescriptionIsSent() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "FLT", "is_created", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "FLT", "flow_is_todo", true);
        MXStackActivity activity = FlowScreens.openItem("FLT", 0);
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();

        // a tap on the description opens its edit box; a touch on the message box takes the focus from it
        Tap.tap(activity.findViewById(R.id.tv_todo_des));
        EditText edit = (EditText) activity.findViewById(R.id.ed_todo_des);
        Tap.assertShows(edit);
        edit.setText("Bring the slides");
        View input = activity.findViewById(R.id.et_input);
        long t = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        ChatTestSupport.idle(300);
        String sent = FlowScreens.sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"FLOW_REQUEST_UPDATE_FLOW_INFO\"") && sent.contains("\"note\":\"Bring the slides\""));
    }

    @Test
    public void aDueDateChangeShowsInTheToDosActivity() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        // the to-do's activity holds a change of its due date, a row whose icon takes no tint
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "A1", "type", 607);
        ShadowMxBinderSdkCoreWrapper.putList(board, "FLT", "activities",
                new JSONArray().put(new JSONObject().put("id", "A1").put("operation", "ADD")));
        MXStackActivity activity = FlowScreens.openItem("FLT", 0);
        ChatTestSupport.idle(300);
        RecyclerView feeds = (RecyclerView) activity.findViewById(R.id.flow_feed_list);
        Tap.assertShows(feeds.getChildAt(feeds.getChildCount() - 1).findViewById(R.id.iv_operation));
    }

    @Test
    public void aMessagesToDoDescriptionOpensAFieldThatSaysWhatGoesIn() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "FLM", "is_created", true);
        MXStackActivity activity = FlowScreens.openItem("FLM", 10);
        Tap.tap(activity.findViewById(R.id.tv_todo_des));
        Tap.assertShows(activity.findViewById(R.id.ed_todo_des));
    }

    /**
     * My To-Dos and the search open a flow's to-do with its conversation's name over it (no list
     * holds one today, so the test starts from the call their taps make).
     */
    @Test
    public void openedFromMyToDosItsConversationShows() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "", "name", "Team plan");
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "FLT", "base_object_type", 0);
        ActionItem2 todo = new ActionItem2();
        todo.setObjectId(ChatTestSupport.BOARD_ID);
        todo.setEntityId("FLT");
        NavigationHelper.navigateToFlowWithBinderName(RuntimeEnvironment.getApplication(), todo, false, false, true);
        MXStackActivity details = ChatTestSupport.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView name = (TextView) details.findViewById(R.id.tv_binder_name);
        Tap.assertShows(name);
        assertEquals("Team plan", name.getText().toString());
    }
}
