package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A to-do's detail screen opens its checklist, where tasks are added. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    @Test
    public void aTodosChecklistOpensFromItsDetailAndTakesTasks() throws Exception {
        ChatTestSupport.signIn();
        // an open to-do (type 0) of the board
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "FLT", "is_created", true);
        MXStackActivity activity = FlowScreens.openItem("FLT", 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary") instanceof TodoDetailsFragment);

        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(activity.findViewById(R.id.layout_add_checklist));
        ChatTestSupport.idle(500);
        ChecklistFragment checklist = (ChecklistFragment) activity.getSupportFragmentManager().findFragmentByTag("checklist");

        String opened = FlowScreens.sentAfter(before);
        assertTrue(opened, opened.contains("\"item_id\":\"FLT\"") && opened.contains("\"property\":\"checklists\""));

        // none yet: an existing checklist can be picked, which fills in the new one
        Tap.tap(checklist.getView().findViewById(R.id.tv_see_existing));
        ChatTestSupport.idle(300);
        ExistCheckListFragment existing = (ExistCheckListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.layout_stack);
        ShadowMxBinderSdkCoreWrapper.putProperty("", "TPL1", "name", "Launch kit");
        ChatTestSupport.push("RETRIEVE_LIST", "checklist_templates", new org.json.JSONObject().put("checklist_templates",
                new org.json.JSONArray().put(new org.json.JSONObject().put("id", "TPL1"))));
        android.support.v7.widget.RecyclerView templates = (android.support.v7.widget.RecyclerView) existing.getView().findViewById(R.id.recyclerView);
        assertEquals(1, templates.getAdapter().getItemCount());
        templates.measure(0, 0);
        templates.layout(0, 0, 400, 800);
        Tap.tap(templates.getChildAt(0));
        ChatTestSupport.idle(300);
        assertEquals("Launch kit", ((TextView) checklist.getView().findViewById(R.id.ed_checklist_name)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack) == checklist);

        // the to-do's checklist arrives: the screen shows it
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "CL1", "name", "Launch");
        ChatTestSupport.push("RETRIEVE_LIST", "\"checklists\"", new org.json.JSONObject().put("checklists",
                new org.json.JSONArray().put(new org.json.JSONObject().put("id", "CL1").put("operation", "ADD"))));
        ChatTestSupport.idle(300);
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "T1", "name", "Call the caterer");
        ChatTestSupport.push("RETRIEVE_LIST", "checklist_tasks", new org.json.JSONObject().put("checklist_tasks",
                new org.json.JSONArray().put(new org.json.JSONObject().put("id", "T1"))));
        TextView right = (TextView) activity.findViewById(R.id.action_bar).findViewById(R.id.btn_right_text);
        assertEquals("Launch", ((TextView) activity.findViewById(R.id.action_bar).findViewById(R.id.tv_title)).getText().toString());
        // the to-do is open: its checklist can be edited
        assertEquals(activity.getString(R.string.Edit), right.getText().toString());

        // a task typed and confirmed is added to it at once
        before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        TextView task = (TextView) checklist.getView().findViewById(R.id.ed_add_task);
        task.setText("Book the room");
        task.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ChatTestSupport.idle(300);
        assertEquals("", task.getText().toString());
        String sent = FlowScreens.sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"CREATE_FLOW_CHECKLIST_TASK\"") && sent.contains("\"item_id\":\"CL1\"")
                && sent.contains("\"name\":\"Book the room\""));

        // the task already there is checked off: the task, not the to-do, is marked completed
        before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        android.support.v7.widget.RecyclerView tasks = (android.support.v7.widget.RecyclerView) checklist.getView().findViewById(R.id.recyclerView);
        tasks.measure(0, 0);
        tasks.layout(0, 0, 400, 800);
        Tap.tap(tasks.getChildAt(0).findViewById(R.id.chk_task));
        ChatTestSupport.idle(300);
        sent = FlowScreens.sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"UPDATE_FLOW_CHECKLIST_TASK\"") && sent.contains("\"item_id\":\"T1\"")
                && sent.contains("\"is_completed\":true"));
    }
}
