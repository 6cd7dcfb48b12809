package com.belrazo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.todo.add.AddTodoFragment;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.common.framework.R;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new to-do's due date picker shows the Remove button its dialog listens for, once a due date
 * is set, and removing it clears the date on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTodoDueDatePickerTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void dueDatePickerRemovesTheDueDateItSet() throws Exception {
        ChatTestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ToastUtil.startStackActivityWithTag(app, MXStackActivity.class, AddTodoFragment.class.getName(),
                ChatTestSupport.boardArgs(ChatTestSupport.board()), AddTodoFragment.TAG);
        MXStackActivity activity = ChatTestSupport.start(shadowOf(app).getNextStartedActivity());
        TextView due = activity.findViewById(R.id.tv_due_date);

        Tap.tap(activity.findViewById(R.id.layout_due_date));
        ChatTestSupport.idle(300);
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("FLOW_DUE_DATE_DLG");
        Tap.tap(picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
        ChatTestSupport.idle(300);
        assertTrue(due.getText().toString(), due.getText().toString().startsWith("Due "));

        Tap.tap(activity.findViewById(R.id.layout_due_date));
        ChatTestSupport.idle(300);
        picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("FLOW_DUE_DATE_DLG");
        TextView remove = picker.getView().findViewById(R.id.custom);
        assertEquals(activity.getString(R.string.Remove), remove.getText().toString());
        Tap.tap(remove);
        ChatTestSupport.idle(300);
        assertEquals("", due.getText().toString());
    }
}
