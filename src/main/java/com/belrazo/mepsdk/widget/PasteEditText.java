/*
 * An EditText that hands paste and autofill menu actions to a PasteListener instead of inserting
 * the text. It also wraps its input connection so a soft keyboard's one-character backward delete
 * reaches key listeners as a DEL key press. MXVerifyCodeView relies on both: paste fills all its
 * boxes, and backspace reaches its onKey.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class PasteEditText extends AppCompatEditText {
    public PasteListener getPasteListener() {
        return pasteListener;
    }

    public interface PasteListener {
        void onPaste();
    }
    private PasteListener pasteListener;

    public void setPasteListener(PasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    public interface DelKeyListener {
        void onDelKey();
    }
    private DelKeyListener delKeyListener;

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id != android.R.id.paste && id != android.R.id.autofill) {
            return super.onTextContextMenuItem(id);
        }
        // paste and autofill are handed to the listener instead of the default handling
        if(pasteListener != null)
            pasteListener.onPaste();
        // Returns true whether or not a listener is set, so a paste never inserts text into this
        // box itself.
        return true;
    }

    public PasteEditText(Context context) {
        super(context);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // When the superclass provides no connection, nothing is wrapped and null is returned.
        return connection != null ? new DelKeyInputConnection(connection, true) : null;
    }


    private class DelKeyInputConnection extends InputConnectionWrapper {
        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A request for exactly one character before the cursor becomes a DEL down and up
            // pair; any other request passes through unchanged.
            if (beforeLength == 1 && afterLength == 0) {
                // backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // The DelKeyListener hears only the press, so the pair sent above counts once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && delKeyListener != null) {
                    delKeyListener.onDelKey();
                }
            }
            return super.sendKeyEvent(event);
        }

    }

    public void setOnDelKeyEventListener(DelKeyListener listener) {
        this.delKeyListener = listener;
    }
}
