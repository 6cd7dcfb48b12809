package com.belrazo.binder.ui.pageview.sign.dragrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipe.SwipeMenu;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipe.SwipeMenuCreator;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipe.SwipeMenuItem;

/**
 * A RecyclerView whose rows can be dragged to another place after a long press, and swiped to the
 * left, which shows the menu the creator fills and, once the swipe completes, clicks its first
 * item (direction 0). The drag listener hears the row's start position and where it now stands;
 * the adapter's data is left to the listener.
 */
public class DragableRecyclerView extends RecyclerView {

    public interface OnItemDragListener {
        void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

        void onItemMoved(RecyclerView parent, RecyclerView.ViewHolder dragViewHolder, int from,
                         RecyclerView.ViewHolder toViewHolder, int to, int x, int y);

        void onItemDragEnd(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        /**
         * True stops drags from starting.
         */
        boolean interceptDrag();
    }

    public interface OnSwipedMenuItemClickListener {
        void onItemClick(int adapterPosition, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
                         SwipeMenu menu, int direction);
    }

    private SwipeMenuCreator menuCreator;
    private OnItemDragListener dragListener;
    private OnSwipedMenuItemClickListener menuItemClickListener;
    private boolean swipeEnabled;
    private boolean longPressDragEnabled;
    private int dragFrom = NO_POSITION;
    private RecyclerView.ViewHolder dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DragableRecyclerView(Context context) {
        this(context, null);
    }

    public DragableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new TouchCallback()).attachToRecyclerView(this);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeEnable(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        dragListener = listener;
    }

    public void setOnSwipedMenuItemClickListener(OnSwipedMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    private SwipeMenu createMenu() {
        SwipeMenu menu = new SwipeMenu();
        if (menuCreator != null) {
            menuCreator.onCreateMenu(menu);
        }
        return menu;
    }

    private class TouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = swipeEnabled && menuCreator != null ? ItemTouchHelper.LEFT : 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDragEnabled && (dragListener == null || !dragListener.interceptDrag());
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled && menuCreator != null;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
                            RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            if (dragListener != null) {
                dragListener.onItemMoved(recyclerView, viewHolder, dragFrom, target, toPos, x, y);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                dragging = viewHolder;
                dragFrom = viewHolder.getAdapterPosition();
                if (dragListener != null) {
                    dragListener.onItemDragStart(viewHolder, dragFrom);
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder == dragging) {
                dragging = null;
                dragFrom = NO_POSITION;
                if (dragListener != null) {
                    dragListener.onItemDragEnd(recyclerView, viewHolder);
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            if (menuItemClickListener != null) {
                menuItemClickListener.onItemClick(position, (RecyclerView.Adapter<RecyclerView.ViewHolder>) getAdapter(), createMenu(), 0);
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
                View item = viewHolder.itemView;
                float right = item.getRight();
                for (SwipeMenuItem menuItem : createMenu().getMenuItems()) {
                    float left = Math.max(right + dX, right - (menuItem.getWidth() > 0 ? menuItem.getWidth() : item.getHeight()));
                    paint.setColor(menuItem.getBackgroundColor());
                    c.drawRect(right + dX, item.getTop(), right, item.getBottom(), paint);
                    if (menuItem.getText() != null) {
                        paint.setColor(menuItem.getTextColor());
                        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, menuItem.getTextSize(), getResources().getDisplayMetrics()));
                        paint.setTextAlign(Paint.Align.CENTER);
                        c.drawText(menuItem.getText(), (left + right) / 2, (item.getTop() + item.getBottom()) / 2f - (paint.descent() + paint.ascent()) / 2, paint);
                    }
                    break;
                }
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
