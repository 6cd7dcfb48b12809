package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line under the rows of a vertical list; the filter, when set, decides row by row whether the
 * row gets one. Without a drawable a 1px light grey line is drawn.
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    public interface DividerFilter {
        boolean shouldDrawDivider(RecyclerView parent, int position, long id);
    }

    private final Drawable divider;
    private DividerFilter filter;

    public DividerItemDecoration2(Drawable divider) {
        this.divider = divider != null ? divider : new ColorDrawable(Color.rgb(0xE3, 0xE6, 0xEA));
    }

    public DividerItemDecoration2(Context context, Drawable divider) {
        this(divider);
    }

    public void setDividerFilter(DividerFilter filter) {
        this.filter = filter;
    }

    public void setFilter(DividerFilter filter) {
        setDividerFilter(filter);
    }

    private int height() {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return filter == null || filter.shouldDrawDivider(parent, position, parent.getChildItemId(child));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(parent, view) ? height() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent, child)) {
                int top = child.getBottom();
                divider.setBounds(left, top, right, top + height());
                divider.draw(c);
            }
        }
    }
}
