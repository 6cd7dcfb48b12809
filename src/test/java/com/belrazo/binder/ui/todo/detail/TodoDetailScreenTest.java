package com.belrazo.binder.ui.todo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.search2.GlobalSearchTest;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * A to-do's details screen (view key 18), opened from the search's My To-Dos:
 * its Copy or Move offers its menu, its note is saved, a file picked in the conversation's folders is attached, its flag flags it,
 * its comments screen posts a comment and its check completes it; deleted after a turn of the screen, it closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailScreenTest {
    private static final String BOARD_ID = ChatTestSupport.BOARD_ID;

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    /** The list's row that the test looks for, on the 1080x1920 screen, scrolled down to as a user scrolls. */
    private static View row(ViewGroup list, Predicate<View> wanted) {
        for (int turn = 0; turn < 10; turn++) {
            Tap.assertShows(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (wanted.test(list.getChildAt(i))) {
                    return list.getChildAt(i);
                }
            }
            if (list instanceof ListView) {
                ((ListView) list).scrollListBy(list.getHeight() / 2);
            } else {
                list.scrollBy(0, list.getHeight() / 2);
            }
        }
        throw new AssertionError("no such row");
    }

    /** The row of the picker's list that shows this name. */
    private static View row(RecyclerView list, String name) {
        return row(list, r -> r.findViewById(R.id.tv_name) != null && name.contentEquals(((TextView) r.findViewById(R.id.tv_name)).getText()));
    }

    /** Signs in with the to-do T1 in the binder. */
    private static void signInWithToDo() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "", "access_type", 200);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "T1", "binder_id", BOARD_ID);
    }

    /** Opens T1 from the search's My To-Dos, as the program opens it. */
    @SuppressWarnings("unchecked")
    private static FragmentActivity openFromMyToDos() throws Exception {
        Intent intent = GlobalSearchTest.tapMyToDo(BOARD_ID, "Send the plan", "T1");
        FragmentActivity details = Robolectric.buildActivity((Class<FragmentActivity>) NavigationHelper.getActivityClass(18), intent).setup().get();
        ChatTestSupport.idle(500);
        return details;
    }

    @Test
    public void itsLatestActivityNamesWhomItWasAssignedTo() throws Exception {
        signInWithToDo();
        // Bob assigned the to-do to Ann
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "M1", "first_name", "Bob");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "M2", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "T1", "assignee", "M2");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "A1", "type", 604);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "A1", "actor", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "A1", "todo", "T1");
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "T1", "todo_activities", new JSONArray().put(new JSONObject().put("id", "A1")));
        FragmentActivity details = openFromMyToDos();

        TextView activity = (TextView) details.findViewById(R.id.tv_activity_description);
        Tap.assertShows(activity);
        assertEquals(details.getString(R.string.assigned_to, "Ann"), String.valueOf(activity.getText()));
    }

    @Test
    public void aToDoGetsItsNoteFileFlagCommentAndIsCompleted() throws Exception {
        signInWithToDo();
        FragmentActivity details = openFromMyToDos();

        // Copy or Move shows its word, and its tap offers Copy to
        ListView content = (ListView) details.findViewById(R.id.details_content);
        Tap.tap(row(content, r -> r.findViewById(R.id.tv_task_copy_or_move) != null).findViewById(R.id.tv_task_copy_or_move));
        ChatTestSupport.idle(300);
        ArrayList<View> copy = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(copy, details.getString(R.string.Copy_to), View.FIND_VIEWS_WITH_TEXT);
        Tap.assertShows(copy.get(0));
        ShadowDialog.getLatestDialog().dismiss();

        // the note is saved and its editor closes
        Tap.tap(row(content, r -> r.findViewById(R.id.tv_task_note) != null).findViewById(R.id.tv_task_note));
        ChatTestSupport.idle(300);
        MXStackActivity note = ChatTestSupport.start(shadowOf(details).getNextStartedActivity());
        Tap.assertShows(note.findViewById(R.id.et_comment));
        ((TextView) note.findViewById(R.id.et_comment)).setText("bring the slides");
        Tap.tap(note.findViewById(R.id.btn_right_text));
        ChatTestSupport.idle(300);
        JSONObject update = SdkRule.last("UPDATE_TODO");
        assertEquals("T1", update.getString("item_id"));
        assertEquals("bring the slides", update.getJSONObject("data").getString("note"));
        assertTrue(note.isFinishing());

        // a file picked in a folder of the conversation is attached
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "D1", "name", "Reports");
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "folders", new JSONArray().put(new JSONObject().put("id", "D1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F2", "name", "q1.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F2", "is_server_file", true);
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "D1", "files", new JSONArray().put(new JSONObject().put("id", "F2")));
        Tap.tap(row(content, r -> r.findViewById(R.id.add_file_text_view) != null));
        ChatTestSupport.idle(300);
        MXStackActivity picker = ChatTestSupport.start(shadowOf(details).getNextStartedActivity());
        RecyclerView files = (RecyclerView) picker.findViewById(R.id.recyclerView);
        Tap.tap(row(files, "Reports"));
        ChatTestSupport.idle(300);
        Tap.tap(row(files, "q1.pdf"));
        Tap.tap(picker.findViewById(R.id.btn_right_text));
        ChatTestSupport.idle(300);
        JSONObject reference = SdkRule.last("TODO_CREATE_REFERENCE");
        assertEquals("T1", reference.getString("item_id"));
        assertEquals("F2", reference.getJSONObject("data").getJSONArray("files").getString(0));

        Tap.tap(details.findViewById(R.id.chk_task_favorite));
        ChatTestSupport.idle(300);
        assertTrue(SdkRule.last("UPDATE_TODO").getJSONObject("data").getBoolean("is_favorite"));

        Tap.tap(details.findViewById(R.id.tv_add_comment));
        ChatTestSupport.idle(300);
        MXStackActivity comments = ChatTestSupport.start(shadowOf(details).getNextStartedActivity());
        Tap.assertShows(comments.findViewById(R.id.edt_send_comment));
        ((TextView) comments.findViewById(R.id.edt_send_comment)).setText("done by noon?");
        Tap.tap(comments.findViewById(R.id.btn_send));
        ChatTestSupport.idle(300);
        JSONObject comment = SdkRule.last(null);
        assertEquals("T1", comment.getString("item_id"));
        assertEquals("done by noon?", comment.getJSONObject("data").getString("text"));

        Tap.tap(details.findViewById(R.id.chk_task_completed));
        ChatTestSupport.idle(300);
        JSONObject complete = SdkRule.last("UPDATE_TODO");
        assertEquals("T1", complete.getString("item_id"));
        assertTrue(complete.getJSONObject("data").getBoolean("is_complete"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deletedAfterATurnItClosesTheScreenWithItsResult() throws Exception {
        signInWithToDo();
        Intent intent = GlobalSearchTest.tapMyToDo(BOARD_ID, "Send the plan", "T1");
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity((Class<FragmentActivity>) NavigationHelper.getActivityClass(18), intent).setup();
        ChatTestSupport.idle(500);
        // the user turns the phone
        FragmentActivity details = screen.recreate().get();
        ChatTestSupport.idle(500);

        ListView content = (ListView) details.findViewById(R.id.details_content);
        Tap.tap(row(content, r -> r.findViewById(R.id.delete_item) != null).findViewById(R.id.delete_item));
        ChatTestSupport.idle(300);
        Robolectric.buildActivity(MXAlertDialog.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ChatTestSupport.idle(300);
        Tap.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ChatTestSupport.idle(300);
        assertEquals("T1", SdkRule.last("DELETE_TODO").getJSONObject("data").getString("todo_id"));
        // the server tells that it is deleted
        ChatTestSupport.push("SUBSCRIBE_BOARD_TODO", "T1", new JSONObject().put("event",
                new JSONArray().put(new JSONObject().put("name", "TODO_DELETED"))));
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }
}
