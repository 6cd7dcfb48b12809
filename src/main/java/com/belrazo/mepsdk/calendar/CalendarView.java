/*
 * A horizontal calendar strip: a RelativeLayout holding one RecyclerView with a horizontal
 * LinearLayoutManager and an inner adapter that binds entries of a shared DateState list through
 * view holders made by a caller-supplied factory. Callers fill the list with setDatas, addDatas or
 * addData, then move it with scrollToDate or the position methods. Each of those scroll paths
 * computes a pixel offset from the first visible child and records a current position, which the
 * adapter passes to every bind. When a user drag comes to rest, the scroll listener snaps the
 * strip to the first visible item the same way.
 */
package com.belrazo.mepsdk.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.ui.util.DateUtils2;
import com.belrazo.binder.ui.vo.DateState;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CalendarView extends RelativeLayout {
    private static final String TAG = CalendarView.class.getSimpleName();

    private RecyclerView recyclerView;
    private CalendarAdapter adapter;
    private List<DateState> dataList;
    private ViewHolderFactory viewHolderFactory;

    /**
     * Package-private; it is the same instance installed in initView, and
     * computeScrollOffsetForPosition reads it directly instead of asking the RecyclerView.
     */
    LinearLayoutManager layoutManager;

    public interface ViewHolderFactory {
        ItemClickViewHolder createViewHolder(ViewGroup parent, int viewType);
    }

    public interface OnCalendarListener {
        void onTouch(View v, MotionEvent event);

        void onPositionChanged(int position);
    }

    private OnCalendarListener listener;

    /**
     * currentPosition is handed to every bindItem call; previousPosition remembers the last one so
     * both old and new items get rebound when the position moves.
     */
    private int previousPosition = 0;
    private int currentPosition = 0;
    /**
     * Set on any ACTION_MOVE and cleared once scrolling goes idle, so only drags, not programmatic
     * scrolls, trigger the snap in the scroll listener.
     */
    private boolean scrolledByUser = false;

    public CalendarView(Context context) {
        super(context);
        initView(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalendarView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    /**
     * Returns the live list, so a caller's changes show only after notifyDataChanged.
     */
    public List<DateState> getDataList() {
        return this.dataList;
    }

    private void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (layout != null && recyclerView != null) {
            recyclerView.setLayoutManager(layout);
        }
    }

    private void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Yields 0 when there is no LinearLayoutManager; with an empty list the manager itself reports
     * RecyclerView.NO_POSITION (-1).
     */
    public int getFirstItemPosition() {
        RecyclerView.LayoutManager layoutManager = null;
        int pos = 0;
        if (recyclerView != null) {
            layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                pos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
        }
        return pos;
    }

    public int getLastItemPosition() {
        RecyclerView.LayoutManager layoutManager = null;
        int pos = 0;
        if (recyclerView != null) {
            layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                pos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
        return pos;
    }

    /**
     * The list is kept by reference and every later add, remove or sort works on it.
     */
    public void setDatas(List<DateState> list) {
        this.dataList = list;
        notifyDataChanged();
    }

    public void setListener(OnCalendarListener listener) {
        this.listener = listener;
    }

    public void setViewHolderInterface(ViewHolderFactory factory)
    {
        this.viewHolderFactory = factory;
    }

    /**
     * Entries that are null or have a null date sort to the end; otherwise the sign of the long
     * difference is returned, so t1=100, t2=200 gives -1 without casting the difference to int.
     */
    private Comparator<DateState> dateComparator = new Comparator<DateState>() {
        public int compare(DateState m1, DateState m2) {
            if (m1 == null || m1.getDate() == null) {
                return 1;
            } else if (m2 == null || m2.getDate() == null) {
                return -1;
            } else {
                long t1 = m1.getDate().getTime();
                long t2 = m2.getDate().getTime();
                if (t1 == t2) {
                    return 0;
                } else {
                    long d = t1 - t2;
                    return (d <= 0) ? -1 : 1;
                }
            }
        }
    };

    /**
     * Returns the horizontal distance that would put pos at the left edge, with side effects: sets
     * currentPosition, notifies the listener and rebinds the old and new items.
     */
    private int computeScrollOffsetForPosition(int pos) {
        final int firstItemPos = layoutManager.findFirstVisibleItemPosition();
        final View v = recyclerView.getChildAt(0);
        int childLeft = 0;
        // The dimension is only a fallback width when no child is attached.
        int width = getResources().getDimensionPixelSize(R.dimen.calendar_list_item_width);
        if (v != null) {
            childLeft = v.getLeft();
            width = v.getWidth();
            // A first child starting one or more widths to the right is folded back, e.g. left 250
            // with width 100 becomes 50.
            if(childLeft >= width) {
                childLeft = childLeft % width;
            }
        }
        int targetPos = pos;
        // If the first child is more than half scrolled out, the next item is targeted instead,
        // e.g. width 100, childLeft -60, pos 5, first visible 3: childLeft becomes 40, target 6, x
        // = (5-3)*100+40 = 240.
        if(Math.abs(childLeft) > width / 2) {
            childLeft += width;
            targetPos++;
        }
        Log.d(TAG, "getScrollX position = " + pos + " width = " + width + " childLeft = " + childLeft);
        Log.d(TAG, "getScrollX FirstVisibleItem = " + firstItemPos);
        // x uses pos, not targetPos; the width already added to childLeft carries the step to the
        // next item.
        int x = (pos - firstItemPos) * width + childLeft;
        currentPosition = targetPos;
        if(listener != null) {
            listener.onPositionChanged(currentPosition);
        }
        adapter.notifyItemChanged(previousPosition);
        adapter.notifyItemChanged(currentPosition);
        previousPosition = currentPosition;
        Log.d(TAG, "getScrollX x = " + x);
        return x;
    }

    /**
     * Sorts the held list in place and then refreshes all items.
     */
    public void sortDatas() {
        if (this.dataList != null) {
            Collections.sort(this.dataList, dateComparator);
            notifyDataChanged();
        }
    }

    public void smoothScrollByOffset(int offset) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(offset, 0);
        }
    }

    /**
     * The offset is taken from the layout as it is now, before any movement starts.
     */
    public void smoothScrollToPosition(int pos) {
        Log.d(TAG, "smoothScrollToPosition position = " + pos + " mAdapter = " + adapter.getItemCount());
        if (recyclerView != null) {
            smoothScrollByOffset(computeScrollOffsetForPosition(pos));
        }
    }

    private void initView(Context context) {
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Stable ids are enabled but getItemId returns the position, so ids follow positions, not
        // dates.
        recyclerView.setHasFixedSize(true);
        adapter = new CalendarAdapter();
        adapter.setHasStableIds(true);
        setAdapter(adapter);

        addView(recyclerView);
        this.recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the RecyclerView still handle every touch; the listener
                // only observes.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    scrolledByUser = true;
                }
                if (listener != null) {
                    listener.onTouch(v, event);
                }
                return false;
            }
        });

        this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // After a user drag settles, the first visible item is snapped into place, which
                // may step to the next item if it is mostly hidden.
                if (scrolledByUser && (newState == RecyclerView.SCROLL_STATE_IDLE)) {

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int pos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        currentPosition = pos;
                        smoothScrollToPosition(pos);
                    }
                    scrolledByUser = false;
                }
            }
        });
    }

    public void scrollToPosition(int pos) {
        Log.d(TAG, "scrollToPosition position = " + pos + " mAdapter = " + adapter.getItemCount());
        if (recyclerView != null) {
            scrollByDistance(computeScrollOffsetForPosition(pos));
        }
    }

    /**
     * position must lie between 0 and the list size, as List.addAll requires.
     */
    public void addDatas(List<DateState> list, int position) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<DateState>();
        }
        this.dataList.addAll(position, list);
        notifyDataChanged();
    }

    /**
     * Entries are matched by comparing DateUtils2.formatDate strings, so matching is only as
     * precise as that format; with no match pos ends equal to the list size.
     */
    public void scrollToDate(Date date) {
        if (date == null) {
            return;
        }
        if(this.dataList != null) {
            int pos = 0;
            for (DateState state : this.dataList) {
                final Date d = state.getDate();
                if (d == null) {
                    continue;
                }
                final String date1 = DateUtils2.formatDate(d.getTime());
                final String date2 = DateUtils2.formatDate(date.getTime());
                if (TextUtils.equals(date2, date1)) {
                    break;
                }
                pos++;
            }
            int firstItem = getFirstItemPosition();
            int lastItem = getLastItemPosition();
            // A target already on screen is scrolled to smoothly; anything else jumps there at
            // once.
            if (pos >= firstItem && pos <= lastItem) {
                Log.d(TAG, "onGlobalLayout smoothScrollToPosition pos = " + pos);
                smoothScrollToPosition(pos);
            } else {
                Log.d(TAG, "onGlobalLayout scrollToPosition pos = " + pos);
                scrollToPosition(pos);
            }
        }
    }

    /**
     * Passing refresh as false lets callers add many entries and refresh once.
     */
    public void addData(DateState state, boolean refresh) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<DateState>();
        }
        this.dataList.add(state);
        if (refresh) {
            notifyDataChanged();
        }
    }

    /**
     * id is compared with the formatted date of each entry; a match dated today or later is only
     * deselected, while a past match is removed.
     */
    public void removeDataByDate(String id, boolean refresh) {
        if(this.dataList != null) {
            for (DateState state : this.dataList) {
                final Date d = state.getDate();
                if (d == null) {
                    continue;
                }
                final String date1 = DateUtils2.formatDate(d.getTime());
                if (TextUtils.equals(id, date1)) {
                    final Date now = new Date();
                    if (d.after(now) || DateUtils.isToday(d.getTime())) {
                        state.setSelected(false);
                    } else {
                        this.dataList.remove(state);
                    }
                    // Leaving the loop right after the removal keeps the for-each iterator from
                    // being advanced over a modified list.
                    break;
                }
            }
        }

        if (refresh) {
            notifyDataChanged();
        }
    }

    /**
     * Moves immediately by x pixels without animation.
     */
    public void scrollByDistance(int x) {
        if (recyclerView != null) {
            recyclerView.scrollBy(x, 0);
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer dataList and currentPosition directly, so it always reflects the view's
     * current fields.
     */
    class CalendarAdapter extends RecyclerView.Adapter<ItemClickViewHolder> {

        @Override
        public void onBindViewHolder(ItemClickViewHolder holder, int position) {
            if (holder != null) {
                // position indexes straight into dataList, which getItemCount keeps in range.
                holder.bindItem(dataList.get(position), position, currentPosition);
            }
        }

        @Override
        public int getItemCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public ItemClickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View holders come only from the factory given to setViewHolderInterface; without one
            // this returns null.
            if (viewHolderFactory != null)
            {
                return viewHolderFactory.createViewHolder(parent, viewType);
            }
            return null;
        }
    }


}
