/*
 * Holds the binder list for a selection screen, filters it by the adapter's search text, and
 * orders it: the current binder first, then by most recent activity, then by name. The first
 * filtering pass copies the inherited items into allItems under lock. Each later pass builds a
 * fresh list from that snapshot, and publishResults swaps the new list into items. sort and
 * positionOf work on that same items list.
 */
package com.belrazo.binder.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.base.BaseListAdapter;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BinderFilterAdapter extends BaseListAdapter<UserBinder> {

    /**
     * Board id compared with each binder's getBoardId to pin that binder to the top of the sort; a
     * null or empty value pins nothing.
     */
    private String currentBinderId;

    private OnFilterListener filterListener;
    /**
     * When true, which is the default, an empty filter prefix restores every snapshotted binder;
     * when false it yields an empty list.
     */
    private boolean showAllOnEmpty = true;
    private Filter filter;

    public BinderFilterAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every getFilter call returns the same Filter instance.
        if (filter == null) {
            filter = new BinderFilter();
        }
        return filter;
    }

    public static class ItemViewHolder {

        public TextView title;
        public MXCoverView cover;
        public ImageView accessory;
        public ImageView externalIndicator;

    }

    private class BinderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Initiate our results object
            FilterResults results = new FilterResults();

            // Take a snapshot of all items before the first filtering
            if (allItems == null) {
                // The snapshot is taken only while allItems is null; otherwise the existing
                // allItems is reused as the source for filtering.
                synchronized (lock) {
                    allItems = new ArrayList<UserBinder>(items);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                List<UserBinder> list;
                synchronized (lock) {
                    if (isShowAllOnEmpty()) {
                        list = new ArrayList<>(allItems);
                    } else {
                        list = new ArrayList<>();
                    }
                }
                results.values = list;
                results.count = list.size();
            } else {
                List<UserBinder> allList;
                synchronized (lock) {
                    // The prefix only chooses this branch. Each binder is then tested by
                    // matchesFilter against the adapter's searchText, not against prefix. Copying
                    // the list first keeps the loop outside the lock.
                    allList = new ArrayList<>(allItems);
                }
                final int count = allList.size();
                final List<UserBinder> newValues = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    final UserBinder binder = allList.get(i);
                    if (matchesFilter(binder)) {
                        newValues.add(binder);
                    }
                }
                // Assign the data to the FilterResults
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // items is replaced even when the result is empty. A non-empty result refreshes the
            // list and notifies the listener; an empty one invalidates the data set, and the
            // listener is not called.
            items = (List<UserBinder>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
                if (filterListener != null) {
                    filterListener.onFiltered();
                }
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows split into two types: 1 for a conversation, and 0 for anything else, including a
        // null item.
        final UserBinder binder = super.getItem(position);
        if (binder == null)
            return 0;

        return  binder.isConversation() ? 1 : 0;
    }

    public void setCurrentBinderId(String currentBinderId) {
        this.currentBinderId = currentBinderId;
    }

    private Comparator<UserBinder> binderComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            // The current binder is checked on lhs first, so it sorts ahead of any other.
            // Otherwise each side's time is getLastFeedTimestamp when positive, else
            // getUpdatedTime, and the newer one sorts first. Example: lhs with feed 0 and updated
            // 500 against rhs with feed 300 gives 500 > 300, so the result is -1 and lhs comes
            // first.
            if (isCurrentBinder(lhs)) {
                return -1;
            }
            if (isCurrentBinder(rhs)) {
                return 1;
            }
            long lhsFeedTime = 0;
            if (lhs.getLastFeedTimestamp() > 0) {
                lhsFeedTime = lhs.getLastFeedTimestamp();
            } else {
                lhsFeedTime = lhs.getUpdatedTime();
            }
            long rhsFeedTime = 0;
            if (rhs.getLastFeedTimestamp() > 0) {
                rhsFeedTime = rhs.getLastFeedTimestamp();
            } else {
                rhsFeedTime = rhs.getUpdatedTime();
            }

            if (lhsFeedTime > rhsFeedTime) {
                return -1;
            } else if (lhsFeedTime < rhsFeedTime) {
                return 1;
            }
            // Compare the name as is
            final String lhsName = ConversationUtils.getConversationName(lhs);
            final String rhsName = ConversationUtils.getConversationName(rhs);

            // Equal times fall back to a case-insensitive name order; if either name is null, the
            // pair counts as equal.
            if (lhsName == null || rhsName == null) {
                return 0;
            }

            return lhsName.compareToIgnoreCase(rhsName);
        }

    };

    /**
     * Both row-view methods throw unless overridden, so any concrete use must subclass this
     * adapter with its own newView and bindView.
     */
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        throw new AbstractMethodError();
    }

    protected void bindView(View view, Context context, int position) {
        throw new AbstractMethodError();
    }

    public void sort() {
        super.sortItems(binderComparator);
    }

    /**
     * A binder with no conversation name never matches. With an empty searchText every named
     * binder matches; otherwise the name is tested by AppUiUtils.matchesSearch.
     */
    protected boolean matchesFilter(final UserBinder binder) {
        final String name = ConversationUtils.getConversationName(binder);
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        if (TextUtils.isEmpty(searchText)) {
            return true;
        }

        return AppUiUtils.matchesSearch(name, searchText.toString());
    }

    /**
     * Called by the list's scroll listener; this adapter ignores the flag.
     */
    public void setFastScrolling(boolean fastScrolling) {
        // Do nothing here
    }

    protected boolean isShowAllOnEmpty() {
        return showAllOnEmpty;
    }

    private boolean isCurrentBinder(UserBinder binder) {
        if (TextUtils.isEmpty(currentBinderId)) {
            return false;
        }
        return TextUtils.equals(currentBinderId, binder.getBoardId());
    }

    public void setOnFilterListener(OnFilterListener listener) {
        filterListener = listener;
    }

    public int positionOf(UserBinder binder) {
        // Searches the currently shown, possibly filtered, items, so a binder that has been
        // filtered out gives -1.
        return items.indexOf(binder);
    }

    public void setShowAllOnEmpty(boolean showAllOnEmpty) {
        this.showAllOnEmpty = showAllOnEmpty;
    }

    public interface OnFilterListener {
        void onFiltered();
    }

}
