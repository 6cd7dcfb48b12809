package com.belrazo.binder.ui.todo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A to-do's details: completing, flagging, a due date and a reminder each update that to-do on the
 * server; a due date or reminder left as it was sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailPresenterImplTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    private final TodoDetailPresenterImpl presenter = new TodoDetailPresenterImpl();

    @After
    public void tearDown() {
        presenter.cleanup();
    }

    @Test
    public void changesToTheTodoReachTheServer() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "T1", "due_date", 1700000000L);
        Task todo = new Task();
        todo.setObjectId("B1");
        todo.setEntityId("T1");
        presenter.bindModel(todo);
        presenter.attachView(SdkRule.recorder(TodoDetailView.class, new ArrayList<String>()));
        shadowOf(Looper.getMainLooper()).idle();

        presenter.completeTodo(true);
        JSONObject complete = SdkRule.last(null);
        assertEquals("UPDATE_TODO", complete.getString("type"));
        assertEquals("T1", complete.getString("item_id"));
        assertTrue(complete.getJSONObject("data").getBoolean("is_complete"));

        presenter.flagTodo(true);
        assertTrue(SdkRule.last(null).getJSONObject("data").getBoolean("is_favorite"));

        presenter.setDueDate(1800000000L);
        assertEquals(1800000000L, SdkRule.last(null).getJSONObject("data").getLong("due_time"));

        presenter.setRemindMe(1750000000L);
        assertEquals("TODO_SET_REMINDER", SdkRule.last(null).getString("type"));
        assertEquals(1750000000L, SdkRule.last(null).getJSONObject("data").getLong("reminder_time"));

        int sent = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        presenter.setDueDate(1700000000L);
        presenter.setRemindMe(0L);
        assertEquals(sent, ShadowMxBinderSdkCoreWrapper.getRequests().size());
    }
}
