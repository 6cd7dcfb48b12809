package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.belrazo.mepsdk.R;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void opensOnTheChatTabOnceTheBoardIsUpToDate() throws Exception {
        ChatTestSupport.signIn();
        ChatControllerImpl controller = new ChatControllerImpl(new ChatImpl(ChatTestSupport.board()));
        Fragment made = controller.createChatFragment();
        MXStackActivity activity = ChatTestSupport.open(BinderFragment.class, made.getArguments());
        BinderFragment fragment = (BinderFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
        // the board's subscription answers up to date: the chat tab opens first
        ChatTestSupport.boardUpToDate();
        assertTrue(((RadioButton) activity.findViewById(R.id.btn_chat)).isChecked());
        assertShown(fragment, ChatFragment.class);

        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("\"SUBSCRIBE_BOARD\",\"object_id\":\"" + ChatTestSupport.BOARD_ID));
    }

    @Test
    public void filesAndTodosTabsOpenInPlaceOfTheChat() throws Exception {
        ChatTestSupport.signIn();
        Fragment made = new ChatControllerImpl(new ChatImpl(ChatTestSupport.board())).createChatFragment();
        MXStackActivity activity = ChatTestSupport.open(BinderFragment.class, made.getArguments());
        BinderFragment fragment = (BinderFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
        ChatTestSupport.boardUpToDate();

        RadioButton files = (RadioButton) activity.findViewById(R.id.btn_files);
        assertEquals(android.view.View.VISIBLE, files.getVisibility());
        files.performClick();
        ChatTestSupport.idle(500);
        assertShown(fragment, FilesFragment.class);
        // the to-dos tab is there too (the chat's config allows to-dos)
        RadioButton todos = (RadioButton) activity.findViewById(R.id.btn_todo);
        assertEquals(android.view.View.VISIBLE, todos.getVisibility());
        todos.performClick();
        ChatTestSupport.idle(500);
        assertShown(fragment, TodoFragment.class);

        // back to the chat: the one chat fragment made at first is shown again
        ((RadioButton) activity.findViewById(R.id.btn_chat)).performClick();
        ChatTestSupport.idle(300);
        assertShown(fragment, ChatFragment.class);
        assertEquals(3, fragment.getChildFragmentManager().getFragments().size());
    }
}
