package com.belrazo.binder.ui.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The chat's emoji panel: a picked emoji replaces the selected text of the input, and the panel's
 * backspace key removes the character before the cursor. The screen is laid out with real text
 * widths: the open panel leaves the messages, the input and its send button on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiFragmentTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void aPickedEmojiReplacesTheSelectionAndBackspaceRemovesIt() throws Exception {
        ChatTestSupport.signIn();
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        EditText input = (EditText) chat.getView().findViewById(R.id.et_input);
        Tap.assertShows(input);
        input.setText("hello world");
        input.setSelection(6, 11);

        Tap.tap(chat.getView().findViewById(R.id.iv_emoji));
        ChatTestSupport.layOut(chat.getActivity().getWindow().getDecorView());
        Tap.assertShows(input);
        Tap.assertShows(chat.getView().findViewById(R.id.btn_send));
        assertTrue("the messages keep a part of the screen", chat.getView().findViewById(R.id.lv_chat_content_list).getHeight() > 0);
        ViewGroup panel = (ViewGroup) chat.getChildFragmentManager().findFragmentById(R.id.layout_emojicon).getView();
        Tap.tap(((GridView) panel.getChildAt(0)).getChildAt(0));
        String smile = new String(Character.toChars(0x1F600));
        assertEquals("hello " + smile, input.getText().toString());

        // the key below the grid
        Tap.tap(panel.getChildAt(1));
        assertEquals("hello ", input.getText().toString());
    }
}
