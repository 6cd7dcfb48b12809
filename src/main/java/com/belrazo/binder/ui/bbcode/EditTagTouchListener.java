/*
 * Touch listener shared through one lazily created instance that makes ClickableSpans in a
 * TextView respond to taps. On down or up it maps the touch point to a character offset and looks
 * for a span there, using a copy of the widget's text. On down it selects the span range in that
 * copy; on up it runs the span's onClick unless the suppress flag is set. A set flag blocks one
 * click and is then cleared.
 */
package com.belrazo.binder.ui.bbcode;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class EditTagTouchListener implements View.OnTouchListener {
    private static EditTagTouchListener instance;

    private boolean suppressClick = false;

    /**
     * Creation is not synchronized, so it relies on being called from one thread.
     */
    public static EditTagTouchListener getInstance() {
        if (instance == null) {
            instance = new EditTagTouchListener();
        }
        return instance;
    }

    public boolean getSuppressClick() {
        return this.suppressClick;
    }

    public void setSuppressClick(final boolean suppressClick) {
        this.suppressClick = suppressClick;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getAction();

        // The listener must be attached to a TextView, or this cast throws.
        final TextView widget = (TextView) v;
        final Spannable buffer = new SpannableString(widget.getText());

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves the touch point from view coordinates into layout coordinates by removing
            // padding and adding the scroll offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            final Layout layout = widget.getLayout();
            final int line = layout.getLineForVertical(y);
            final int off = layout.getOffsetForHorizontal(line, x);

            final ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (!getSuppressClick()) {
                        link[0].onClick(widget);
                        return true;
                    } else {
                        // Suppression is one-shot: the blocked up event clears the flag, so the
                        // next tap clicks normally.
                        this.suppressClick = false;
                    }

                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                           buffer.getSpanEnd(link[0])
                    );
                }

                // Returning false lets the view keep handling the event after a down on a span or
                // a suppressed up.
                return false;
            }

            Selection.removeSelection(buffer);
        }

        return false;
    }
}
