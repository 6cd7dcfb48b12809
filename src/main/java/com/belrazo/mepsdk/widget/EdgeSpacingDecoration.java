/*
 * Adds horizontal gaps around the items of a RecyclerView. For each child, getItemOffsets uses
 * isFirstItem and isLastItem to read its adapter position. The first item gets a fixed left offset
 * and every other item a fixed right gap. The last item gets a right offset that
 * lastItemRightOffset works out from measured widths and then keeps.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int firstItemLeft;
    private final int spacing;
    /**
     * Holds the resolved dimension. While it stays 0 it is recomputed from measured widths, and
     * the first non-zero result is reused for all later calls even if widths change.
     */
    private int lastItemRight;

    public EdgeSpacingDecoration(final Context context,
                                 final int firstItemLeftId, final int lastItemRightId,
                                 final int spacingId) {
        firstItemLeft = context.getResources().getDimensionPixelOffset(firstItemLeftId);
        spacing = context.getResources().getDimensionPixelOffset(spacingId);
        lastItemRight = context.getResources().getDimensionPixelOffset(lastItemRightId);
    }

    /**
     * Example: a 1080 px parent, a 300 px last child and 20 px spacing give (1080 - 300 + 20) / 2
     * = 400 px. If the dimension resource resolved to a non-zero value, that value is returned
     * unchanged.
     */
    private int lastItemRightOffset(View view, RecyclerView parent) {
        if (lastItemRight == 0) {
            int parentWidth = parent.getMeasuredWidth();
            int lastChildWidth = view.getMeasuredWidth();

            // skip until the view has been measured
            if (lastChildWidth != 0) {
                // right padding that lets the last item scroll to the middle of the list
                lastItemRight = (parentWidth - lastChildWidth + spacing) / 2;
            }
        }

        return lastItemRight;
    }

    private boolean isFirstItem(View view, RecyclerView parent) {
        int pos = parent.getChildAdapterPosition(view);
        return pos == 0;
    }

    private boolean isLastItem(View view, RecyclerView parent) {
        int pos = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        return pos == itemCount - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if(isFirstItem(view, parent))
            outRect.left = firstItemLeft;

        // The last item takes the computed offset in place of the ordinary spacing. Its left
        // offset still comes from the first-item check, so a one-item list gets both.
        if(isLastItem(view, parent)) {
            outRect.right = lastItemRightOffset(view, parent);
        } else {
            outRect.right = spacing;
        }
    }
}
