// Stand-in for the bubble-view library's BubblePopupWindow (not served): a PopupWindow that shows its
// content next to an anchor view; a(b) = setCancelOnTouchOutside, b(b) = setCancelOnTouch.
package com.cpiz.android.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {
    private final View content;

    public BubblePopupWindow(View contentView, BubbleLinearLayout bubble) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.content = contentView;
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void a(boolean cancelOnTouchOutside) {
        setOutsideTouchable(cancelOnTouchOutside);
        setFocusable(cancelOnTouchOutside);
    }

    public void b(boolean cancelOnTouch) {
        if (cancelOnTouch) {
            content.setOnClickListener(v -> dismiss());
        }
    }

    public void showArrowTo(View anchor, RelativePos pos, int marginH, int marginV) {
        showAsDropDown(anchor, marginH, marginV);
    }
}
