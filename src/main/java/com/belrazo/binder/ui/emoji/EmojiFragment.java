package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * The emoji panel below the chat input: a grid of emojis and a backspace key. Picks and
 * backspaces go to the parent fragment, or else the activity, that implements the listeners.
 */
public class EmojiFragment extends Fragment {

    public interface EmojiHelperListener {
        void onEmojiBackspace(View backspaceView);
    }

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    /**
     * Replaces the selection of the field with the emoji.
     */
    public static void input(EditText editText, Emojicon emoji) {
        if (editText == null || emoji == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Editable text = editText.getText();
        if (start < 0) {
            text.append(emoji.getEmoji());
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), emoji.getEmoji(), 0, emoji.getEmoji().length());
        }
    }

    /**
     * Deletes the character before the cursor, as the keyboard's delete key does.
     */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    private Object findListener(Class<?> type) {
        Fragment parent = getParentFragment();
        if (type.isInstance(parent)) {
            return parent;
        }
        Context context = getActivity();
        return type.isInstance(context) ? context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth((int) (48 * context.getResources().getDisplayMetrics().density));
        grid.setAdapter(new EmojiPicker((EmojiPicker.EmojiPickerListener) findListener(EmojiPicker.EmojiPickerListener.class)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button backspace = new Button(context);
        backspace.setText("\u232B");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojiHelperListener listener = (EmojiHelperListener) findListener(EmojiHelperListener.class);
                if (listener != null) {
                    listener.onEmojiBackspace(v);
                }
            }
        });
        root.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
