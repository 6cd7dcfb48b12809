// Stand-in for the DragRecyclerView library (not served): a RecyclerView whose items the user can
// drag to another place (long press) or swipe away, as its a_2 adapter allows.
package com.wonshinhyo.dragrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

public class DragRecyclerView extends RecyclerView {
    public DragRecyclerView(Context context) {
        this(context, null);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            private a_2<?> dragAdapter() {
                return getAdapter() instanceof a_2 ? (a_2<?>) getAdapter() : null;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                a_2<?> adapter = dragAdapter();
                if (adapter == null) {
                    return 0;
                }
                int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                int swipe = adapter.swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
                return makeMovementFlags(drag, swipe);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                a_2<?> adapter = dragAdapter();
                return adapter != null && adapter.longPressDragEnabled;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                a_2<?> adapter = dragAdapter();
                return adapter != null && adapter.swipeEnabled;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
                a_2<?> adapter = dragAdapter();
                if (adapter == null) {
                    return false;
                }
                adapter.move(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
                a_2<?> adapter = dragAdapter();
                if (adapter != null) {
                    adapter.swipe(viewHolder.getAdapterPosition());
                }
            }
        }).attachToRecyclerView(this);
    }
}
