package com.belrazo.binder.ui.emoji;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel: a picked emoji replaces the selection of the input, backspace removes the
 * character before the cursor, and a tap on the grid reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiFragmentTest {

    @Test
    public void inputBackspaceAndPick() {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setText("hello world");
        input.setSelection(6, 11);
        EmojiFragment.input(input, new Emojicon("\uD83D\uDE00"));
        assertEquals("hello \uD83D\uDE00", input.getText().toString());

        input.setText("abc");
        input.setSelection(3);
        EmojiFragment.backspace(input);
        assertEquals("ab", input.getText().toString());

        final List<String> picked = new ArrayList<>();
        EmojiPicker picker = new EmojiPicker(new EmojiPicker.EmojiPickerListener() {
            @Override
            public void insertEmoji(Emojicon emoji) {
                picked.add(emoji.getEmoji());
            }
        });
        picker.pick(0);
        picker.pick(picker.getCount());
        assertEquals(1, picked.size());
        assertEquals(new String(Character.toChars(0x1F600)), picked.get(0));
    }
}
