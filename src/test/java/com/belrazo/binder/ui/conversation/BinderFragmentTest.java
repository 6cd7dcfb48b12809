package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;

import com.belrazo.mepsdk.R;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinderFragmentTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    private static void assertShown(BinderFragment binder, Class<?> tab) {
        int shown = 0;
        for (Fragment f : binder.getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown++;
                assertEquals(tab, f.getClass());
            }
        }
        assertEquals(1, shown);
    }

    /** The conversation that MEPClient.openChat opens. */
    private static BinderFragment open() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(OpenChat.ChatActivity.class, ChatTestSupport.chatIntent()).setup().get();
        ChatTestSupport.idle(500);
        return (BinderFragment) activity.getSupportFragmentManager().findFragmentByTag(BinderFragment.class.getSimpleName());
    }

    @Test
    public void opensOnTheChatTabOnceTheBoardIsUpToDate() throws Exception {
        ChatTestSupport.signIn();
        BinderFragment fragment = open();
        FragmentActivity activity = fragment.getActivity();
        // the board's subscription answers up to date: the chat tab opens first; loading showed a
        // spinner, now gone, and no import message
        ChatTestSupport.boardUpToDate();
        String importing = activity.getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation);
        // (the import message is an alert screen of its own)
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(importing.equals(started.getStringExtra(MXAlertDialog.EXTRA_MESSAGE)));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((RadioButton) activity.findViewById(R.id.btn_chat)).isChecked());
        assertShown(fragment, ChatFragment.class);

        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("\"SUBSCRIBE_BOARD\",\"object_id\":\"" + ChatTestSupport.BOARD_ID));
    }

    @Test
    public void filesAndTodosTabsOpenInPlaceOfTheChat() throws Exception {
        ChatTestSupport.signIn();
        BinderFragment fragment = open();
        FragmentActivity activity = fragment.getActivity();
        ChatTestSupport.boardUpToDate();

        RadioButton files = (RadioButton) activity.findViewById(R.id.btn_files);
        assertEquals(android.view.View.VISIBLE, files.getVisibility());
        Tap.tap(files);
        ChatTestSupport.idle(500);
        assertShown(fragment, FilesFragment.class);
        // the to-dos tab is there too (the chat's config allows to-dos)
        RadioButton todos = (RadioButton) activity.findViewById(R.id.btn_todo);
        assertEquals(android.view.View.VISIBLE, todos.getVisibility());
        Tap.tap(todos);
        ChatTestSupport.idle(500);
        assertShown(fragment, TodoFragment.class);

        // back to the chat: the one chat fragment made at first is shown again
        Tap.tap(activity.findViewById(R.id.btn_chat));
        ChatTestSupport.idle(300);
        assertShown(fragment, ChatFragment.class);
        assertEquals(3, fragment.getChildFragmentManager().getFragments().size());
    }
}
