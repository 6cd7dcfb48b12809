package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Text field in which "@" starts a mention: while the cursor is in a word that begins with "@",
 * the listener gets the text typed after it to filter the mention adapter, and picking an item
 * replaces the word.
 */
public class AutoMentionedTextView extends AppCompatMultiAutoCompleteTextView {

    public interface OnAutoMentionedListener {
        void onMention(CharSequence filter);
    }

    private OnAutoMentionedListener listener;

    public AutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTokenizer(new MentionTokenizer());
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CharSequence filter = findMentionFilter(s, getSelectionEnd());
                if (filter != null && listener != null) {
                    listener.onMention(filter);
                }
            }
        });
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.listener = listener;
    }

    /**
     * The text between the "@" that starts the word at cursor and the cursor, or null when that
     * word is not a mention.
     */
    static CharSequence findMentionFilter(CharSequence text, int cursor) {
        if (text == null || cursor < 0 || cursor > text.length()) {
            return null;
        }
        int i = cursor;
        while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) {
            i--;
            if (text.charAt(i) == '@') {
                return text.subSequence(i + 1, cursor);
            }
        }
        return null;
    }

    /**
     * A mention runs from after its "@" to the cursor (the text that filters the members); the
     * chosen item, followed by a space, replaces it.
     */
    static class MentionTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != '@' && !Character.isWhitespace(text.charAt(i - 1))) {
                i--;
            }
            return (i > 0 && text.charAt(i - 1) == '@') ? i : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text + " ";
        }
    }
}
