// Stand-in for a tooltip library (not served) under the name the code uses: a popup holding the
// content view, shown over an anchor rectangle of the window. c(gravity) picks the side,
// a(rect) the anchor, a(color)/b(colorRes) the background, a(outside) whether an outside touch
// dismisses it, and b(parent) shows it.
package com.coderhour.tooltip;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class a_2 extends PopupWindow {
    private final View content;
    private int gravity = Gravity.TOP;
    private RectF anchor = new RectF();

    public a_2(View contentView, int width, int height) {
        super(contentView, width, height);
        content = contentView;
    }

    public void c(int gravity) {
        this.gravity = gravity;
    }

    public void a(RectF anchor) {
        this.anchor = new RectF(anchor);
    }

    public void a(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    public void b(int colorRes) {
        a(ContextCompat.getColor(content.getContext(), colorRes));
    }

    public void a(boolean outsideTouchable) {
        setOutsideTouchable(outsideTouchable);
        setFocusable(outsideTouchable);
    }

    public void b(View parent) {
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (int) (anchor.centerX() - content.getMeasuredWidth() / 2f);
        int y = gravity == Gravity.TOP
                ? (int) (anchor.top - content.getMeasuredHeight())
                : (int) anchor.bottom;
        showAtLocation(parent, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }
}
