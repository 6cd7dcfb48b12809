package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A settings or profile row: the content its subclass inflates, framed by a top border, a bottom
 * border and an inset divider along the bottom edge, each hidden until a group of rows turns it on
 * (see MiscUtils.updateItemCorners).
 */
public class MXCommonItemLayout extends ConstraintLayout {
    private static final int LINE_COLOR = 0x1F000000;

    protected View topBorder;
    protected View bottomBorder;
    protected View divider;

    public MXCommonItemLayout(Context context) {
        super(context);
        initLines();
    }

    public MXCommonItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLines();
    }

    public MXCommonItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLines();
    }

    private void initLines() {
        topBorder = addLine(true);
        bottomBorder = addLine(false);
        divider = addLine(false);
        adjustDividerMargins();
    }

    private View addLine(boolean top) {
        View line = new View(getContext());
        line.setBackgroundColor(LINE_COLOR);
        line.setVisibility(View.GONE);
        int height = Math.max(1, Math.round(getResources().getDisplayMetrics().density / 2));
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, height);
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        if (top) {
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        addView(line, lp);
        return line;
    }

    /**
     * Subclasses move the divider's start so it lines up with their text.
     */
    protected void adjustDividerMargins() {
    }

    public void setTopBorderVisible(boolean visible) {
        topBorder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBottomBorderVisible(boolean visible) {
        bottomBorder.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            divider.setVisibility(View.GONE);
        }
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            bottomBorder.setVisibility(View.GONE);
        }
    }
}
