package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox2;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class TaskListAdapter extends BaseAdapter2<TodoItem> implements Filterable {
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Rows actually shown: the sorted items list, with completed tasks dropped unless
     * completedExpanded is true, and empty whenever showTasks is false. Its order matches items,
     * so an index here also points at the same open task in items.
     */
    private final List<TodoItem> visibleItems;

    /**
     * Header rows keyed by list-view position, each holding the display title and a tag of OPEN or
     * COMPLETED; bindView reads the tag to decide whether the header toggles the completed
     * section.
     */
    private TreeMap<Integer, Pair<String, String>> headers;

    /**
     * When false, refreshVisibleItems and buildHeaders both produce nothing, so getCount returns
     * 0.
     */
    private boolean showTasks;
    private boolean editable = false;
    private boolean selectable = false;
    private TodoListFragment.SortType sortType = TodoListFragment.SortType.CUSTOMIZE;
    private boolean locked = false;

    /**
     * List-view position, headers included, to highlight in bindView; -1 means no row is
     * highlighted.
     */
    private int selectedPosition = -1;

    /**
     * Attached only to the COMPLETED header. After the flag flips, notifyDataSetChanged rebuilds
     * visibleItems so the completed tasks appear or disappear before the list redraws.
     */
    private final View.OnClickListener toggleCompletedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggle the expanded state
            completedExpanded = !completedExpanded;

            // Regenerate list
            notifyDataSetChanged();
            // Reported only when expanding, and the value is the whole visibleItems size, open
            // tasks included; for example 3 open plus 2 completed gives 5.
            if (completedExpanded && listener != null) {
                listener.onCompletedCountChanged(visibleItems.size());
            }
        }
    };

    private TaskListListener listener = null;
    /**
     * Number of completed tasks in items rather than visibleItems, so it is the same whether the
     * section is collapsed or expanded.
     */
    private int completedCount;

    /** Whether completed tasks are shown */
    private boolean completedExpanded = false;

    private final View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isChecked = ((CompoundButton) v).isChecked();
            // The tag holds the data position set in bindView. It can index items directly because
            // open tasks take the same leading indexes in items and visibleItems, and when
            // expanded the two lists are identical.
            int dataPosition = (Integer) v.getTag();
            if (listener != null) {
                // A tag left over from before the list shrank, for example through filtering, is
                // ignored.
                if (dataPosition >= 0 && dataPosition < items.size()) {
                    listener.onItemChecked(items.get(dataPosition), isChecked);
                }
                // Checking a task clears the row highlight, but nothing is redrawn here; the
                // change shows on the next bind.
                if (isChecked) {
                    selectedPosition = -1;
                }
            }
        }
    };

    private final View.OnClickListener starListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isChecked = ((CompoundButton) v).isChecked();
            // Same tag scheme as the check listener; an out-of-range position is ignored.
            int dataPosition = (Integer) v.getTag();
            if (listener != null && dataPosition >= 0 && dataPosition < items.size()) {
                listener.onItemStarred(items.get(dataPosition), isChecked);
            }
        }
    };

    /**
     * Puts every completed task after every open one, then orders by sortType and breaks ties by
     * creation time. buildHeaders and the position math rely on the completed tasks forming one
     * run at the end.
     */
    private Comparator<TodoItem> sortComparator = new Comparator<TodoItem>() {

        // Oldest first; equal creation times return 0.
        private int compareByCreated(TodoItem t1, TodoItem t2) {
            if (t1.getCreatedTime() == t2.getCreatedTime()) {
                return 0;
            }
            return t1.getCreatedTime() > t2.getCreatedTime() ? 1 : -1;
        }

        @Override
        public int compare(TodoItem t1, TodoItem t2) {
            // Put any completed tasks on the bottom
            if (t1.isCompleted() != t2.isCompleted()) {
                return t1.isCompleted() ? 1 : -1;

            }

            switch (sortType) {
                case ALPHABETICALLY: {
                    // Names are compared ignoring case, and names that differ only in case, such
                    // as "Buy" and "buy", fall through to creation time.
                    if (!t1.getName().equalsIgnoreCase(t2.getName())) {
                        return t1.getName().compareToIgnoreCase(t2.getName());
                    } else {
                        return compareByCreated(t1, t2);
                    }
                }
                case PRIORITY: {
                    // Marked tasks, the ones shown with a checked star, come first.
                    if (t1.isMarked() != t2.isMarked()) {
                        return t1.isMarked() ? -1 : 1;
                    } else {
                        return compareByCreated(t1, t2);
                    }
                }
                case DUE_DATE: {
                    // A due time of 0 counts as no due date and sorts after any set date; two
                    // tasks both at 0 take the else branch and fall back to creation time.
                    if (t1.getDueTime() != t2.getDueTime()) {
                        long dueTime1 = t1.getDueTime();
                        long dueTime2 = t2.getDueTime();
                        // We cannot return 0 in case the first one has no due date!
                        if (dueTime1 == 0) {
                            return 1;
                        } else if (dueTime2 == 0) {
                            return -1;
                        }

                        if (dueTime1 == dueTime2) {
                            return 0;
                        }
                        return dueTime1 > dueTime2 ? 1 : -1;
                    } else {
                        return compareByCreated(t1, t2);
                    }

                }
                case ASSIGNEE: {
                    // Assignees are compared by reference first, so a shared object falls to
                    // creation time. A null assignee sorts last; otherwise names are compared
                    // ignoring case, which gives 0 for two different members whose names match
                    // ignoring case.
                    if (t1.getAssignee() != t2.getAssignee()) {
                        // We cannot return 0 in case the first one has no assign
                        if (t1.getAssignee() == null) {
                            return 1;
                        } else if (t2.getAssignee() == null) {
                            return -1;
                        }

                        return t1.getAssignee().getName().compareToIgnoreCase(
                                t2.getAssignee().getName());
                    } else {
                        return compareByCreated(t1, t2);
                    }
                }
                case CUSTOMIZE: {
                    if (t1.getOrderNumber() != t2.getOrderNumber()) {
                        // Manual order numbers are doubles, compared in ascending order.
                        return Double.compare(t1.getOrderNumber(), t2.getOrderNumber());
                    } else {
                        return compareByCreated(t1, t2);
                    }
                }
            }
            // Reached only for a sort type that no case above handles, since every case returns;
            // marked tasks first, then creation time.
            if (t1.isMarked() != t2.isMarked()) {
                return t1.isMarked() ? -1 : 1;
            } else {
                return compareByCreated(t1, t2);
            }
        }
    };

    public TaskListAdapter(Context context, boolean showTasks, int visibleRowCount,
            TaskListListener listener) {
        // Fall back to the application context for the parent when none is given.
        super(context != null ? context : BinderSdkController.getAppContext());
        this.context = mContext;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.visibleItems = new ArrayList<TodoItem>();
        this.showTasks = showTasks;
        this.listener = listener;
        this.completedCount = 0;
        headers = new TreeMap<Integer, Pair<String, String>>();
        // Order matters: headers are derived from the sorted items, and visibleItems must be
        // filled before getCount is called.
        refreshItems();
        refreshVisibleItems();
        buildHeaders();
    }

    /** ------------------------------------------------------------------------------------------
     * Filterable
     --------------------------------------------------------------------------------------------- */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Android runs performFiltering on a worker thread, so items is rebuilt under the same
            // lock that notifyDataSetChanged takes. Matching tasks are copied from allItems in
            // their current order and resorted on publish.
            synchronized (items) {
                items.clear();

                for (int i = 0; i < allItems.size(); i++) {
                    TodoItem item = allItems.get(i);
                    // A null constraint is treated as an empty filter string.
                    if (matchesFilter(item, constraint == null ? "" : constraint.toString())) {
                        items.add(item);
                    }
                }

                results.count = items.size();
                // The result values are the live items list itself, not a copy; publishResults
                // does not read them.
                results.values = items;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Sorting, visibleItems and headers all follow from this call, so the filtered items
            // reach the screen through the normal rebuild.
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    /** ------------------------------------------------------------------------------------------
     * BaseAdapter
     --------------------------------------------------------------------------------------------- */

    @Override
    public int getCount() {
        // Each header adds one row; for example 3 open tasks, 2 collapsed completed tasks and 2
        // headers give 3 + 2 = 5 rows.
        return visibleItems.size() + headers.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Only 0 for a task row and 2 for a header row are returned; newView and bindView branch
        // on these values.
        int type = 0;
        if (headers.containsKey(position)) {
            type = 2;
        }
        return type;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty while allItems holds any task, even if the filter left no rows.
        if (allItems != null && allItems.size() > 0) {
            return false;
        }
        return super.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        // Sort, visible list and headers are rebuilt together under the items lock so a filter
        // pass cannot change items between these steps; the base notification runs after the lock
        // is released.
        synchronized (items) {
            refreshItems();
            refreshVisibleItems();
            buildHeaders();
        }
        super.notifyDataSetChanged();
    }

    @Override
    protected Comparator<? super TodoItem> getComparator() {
        return sortComparator;
    }

    public void setSelectedPosition(int position) {
        // Takes a list-view position, header rows included.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void refreshVisibleItems() {
        // Hide completed tasks unless they are expanded
        visibleItems.clear();
        if (!showTasks) {
            return;
        }

        // When expanded, visibleItems equals items; when collapsed, null and completed tasks are
        // skipped.
        if (completedExpanded) {
            visibleItems.addAll(items);
        } else {
            for (TodoItem item : items) {
                if (item == null || item.isCompleted()) {
                    continue;
                }
                visibleItems.add(item);
            }
        }
    }

    @Override
    public TodoItem getItem(int position) {
        // Header rows have no task behind them.
        if (headers.containsKey(position)) {
            return null;
        }

        return visibleItems.get(toDataPosition(position));
    }

    public List<TodoItem> getItems() {
        // Returns the live filtered and sorted list held by the adapter, not a copy.
        return items;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    /**
     * Keeps the shown items in sort order, which buildHeaders relies on.
     */
    private void refreshItems() {
        Collections.sort(items, sortComparator);
    }

    public void sortItems() {
        synchronized (items) {
            // Sorts the full list as well, so the next filter pass copies tasks in sorted order;
            // no redraw is triggered here.
            Collections.sort(allItems, sortComparator);
            refreshItems();
        }
    }

    public void filterItems(String text) {
        // Hands the text to the inherited filter method.
        filter(text);
    }

    public int getTodoCount() {
        // Counts every task, ignoring the current filter.
        return allItems.size();
    }

    public int getOpenCount() {
        // Gives the number of rows from the top through the last open task, open header included.
        // With 3 open and 2 completed tasks, collapsed getCount is 5 and the result is 5 - 1 = 4;
        // expanded it is 7 - 2 - 1 = 4; with no completed tasks it is 3 + 1 header = 4.
        if (getCompletedCount() == 0) {
            return getCount();
        } else {
            return (completedExpanded ? (getCount() - getCompletedCount()) : getCount()) - 1;
        }
    }

    public void buildHeaders() {

        headers.clear();
        completedCount = 0;

        // No tasks are counted when showTasks is false, so no headers are built.
        int numbers = showTasks ? items.size() : 0;
        // Completed tasks form one run at the end of items, so the index of the first completed
        // one gives their count; for example 5 items with the first completed at index 3 give 5 -
        // 3 = 2.
        for (int i = 0; i < numbers; i++) {
            TodoItem item = items.get(i);
            if (item.isCompleted()) {
                completedCount = numbers - i;
                break;
            }
        }

        int openCount = numbers - completedCount;
        String title = null;
        if (openCount > 0) {
            // Plural strings come from the application context's resources, not the adapter's
            // context.
            title = BinderSdkController.getAppContext().getResources().getQuantityString(
                    R.plurals.open_todos,
                    openCount,
                    openCount);
            // The open header always sits at row 0.
            headers.put(0, new Pair<String, String>(title, "OPEN"));

        }

        if (completedCount > 0) {
            title = BinderSdkController.getAppContext().getResources().getQuantityString(
                    R.plurals.completed_todos,
                    completedCount,
                    completedCount);

            // The completed header follows the open header and all open rows, so 3 open tasks put
            // it at 3 + 1 = 4; with no open tasks it takes row 0.
            int pos = openCount > 0 ? openCount + 1 : openCount;
            headers.put(pos, new Pair<String, String>(title, "COMPLETED"));

        }
    }

    /**
     * Change sort order.
     *
     * @param st Selected sort option.
     */
    public void sortBy(TodoListFragment.SortType st) {
        // Stores the type, then resorts and rebuilds the rows through notifyDataSetChanged.
        setSortType(st);
        notifyDataSetChanged();
    }

    public void setLocked(boolean locked) {
        // Read in bindView, so it takes effect only on the next rebind.
        this.locked = locked;
    }

    public void setSelectable(boolean selectable) {
        // Read by isDraggable at the time it is called.
        this.selectable = selectable;
    }

    @Override
    public boolean matchesFilter(TodoItem item, String filter) {
        // Only the task name is matched against the search text.
        return AppUiUtils.matchesSearch(item.getName(), filter);
    }

    public boolean isDraggable(int viewPosition) {
        // Header rows return null and are never draggable; neither are completed tasks, nor any
        // row while editable is set or selectable is not.
        TodoItem item = getItem(viewPosition);
        return item != null && selectable && !item.isCompleted() && !editable;
    }

    public int toDataPosition(int ListviewPosition) {
        // Subtracts the number of header rows at or above the position. With headers at 0 and 4,
        // position 5 becomes 5 - 2 = 3, the first completed task when expanded, and position 2
        // becomes 2 - 1 = 1. The result indexes visibleItems.
        int count = 0;
        if (headers.size() > 0) {
            Iterator<Integer> iter = headers.keySet().iterator();
            while (iter.hasNext()) {
                if (iter.next() <= ListviewPosition) {
                    count++;
                }
            }
        }
        return ListviewPosition - count;
    }

    @Override
    protected void bindView(View v, Context context, int position) {
        int type = getItemViewType(position);
        // Headers keep their own background. Task rows get the highlight or are reset to
        // transparent, which clears a highlight left on a recycled view.
        if (type != 2) {
            if (position == selectedPosition) {
                v.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (type == 0) {
            // A view without a TaskViewHolder tag is left untouched.
            TaskViewHolder holder = (v.getTag() instanceof TaskViewHolder) ? (TaskViewHolder) v
                    .getTag() : null;
            if (holder == null) {
                return;
            }
            TodoItem item = getItem(position);
            if (item != null) {
                int dataPosition = toDataPosition(position);
                // Per-row data reaches the shared click listeners through these tags.
                holder.checkBox.setTag(dataPosition);
                holder.starCheckBox.setTag(dataPosition);

                boolean isCompleted = item.isCompleted();
                holder.checkBox.setChecked(isCompleted);
                // A completed task's star cannot be clicked, and a locked list disables the star
                // on every row.
                holder.starCheckBox.setClickable(!isCompleted);
                if (locked) {
                    holder.starCheckBox.setEnabled(false);
                } else {
                    holder.starCheckBox.setEnabled(!isCompleted);
                }
                holder.starCheckBox.setChecked(item.isMarked());
                holder.checkBox.setEnabled(!locked);

                // Must do below because when enable the Checkbox, system will restore Checkbox to
                // original state.
                if (locked) {
                    holder.checkBox.setEnabled(false);
                } else {
                    if (isCompleted) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setEnabled(true);
                    }
                }

                String title = item.getName();
                if (TextUtils.isEmpty(title)) {
                    holder.titleView.setText(R.string.Unknown);
                } else {
                    holder.titleView.setText(title);
                }

                if (isCompleted) {
                    holder.titleView.setTextColor(BinderSdkController.getColor2(
                            R.color.textview_text_disabled));
                } else {
                    holder.titleView.setTextColor(BinderSdkController.getColor2(
                            R.color.text_tasklist_title));
                }

                // Hidden here when there is no due date; the due-date block below repeats the
                // check and, when a date is set, fills in the text and color.
                if (item.getDueTime() == 0) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                }

                // The comment icon is shown only when the priority is above 0.
                if (item.getPriority() <= 0) {
                    holder.commentIcon.setVisibility(View.GONE);
                } else {
                    holder.commentIcon.setVisibility(View.VISIBLE);
                }

                long dueTime = item.getDueTime();
                if (dueTime == 0) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setText(AppUiUtils.formatDuration(dueTime));

                    // The color depends on whether the date is today or earlier and whether the
                    // task is completed.
                    int textColor = getDueColor(item);
                    holder.subtitleView.setTextColor(textColor);
                }

                if (!item.getAttachments().isEmpty()) {
                    holder.attachmentIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.attachmentIcon.setVisibility(View.GONE);
                }

                BoardMember member = item.getAssignee();
                // An assignee needs a non-empty id for an avatar to be shown.
                if (member != null && !TextUtils.isEmpty(member.getId())) {

                    // Update the contact photo
                    String avatarURL;
                    // Internal-type members get the team avatar resource instead of a fetched
                    // picture.
                    if (member.isInternalType()) {
                        holder.assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);

                    } else {
                        avatarURL = AvatarUtils.getSmallAvatar(member);
                        holder.assigneeAvatar.showAvatar(avatarURL, ContactInfo.fromBoardMember(member));

                    }
                    holder.assigneeAvatar.setVisibility(View.VISIBLE);

                } else {
                    // Clearing the picture stops a recycled row from keeping the previous
                    // assignee's avatar.
                    holder.assigneeAvatar.setAvatarPictureResource(0);
                    holder.assigneeAvatar.setVisibility(View.GONE);

                }

                // Strike out the text if this item is completed
                if (isCompleted) {
                    holder.commentIcon.setEnabled(false);
                    holder.attachmentIcon.setEnabled(false);
                    // The strike flag is added or removed with bit operations so the other paint
                    // flags on the recycled TextView are kept.
                    holder.titleView.setPaintFlags(
                            holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.commentIcon.setEnabled(true);
                    holder.attachmentIcon.setEnabled(true);
                    holder.titleView.setPaintFlags(
                            holder.titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Completed rows are disabled as a whole.
                v.setEnabled(!isCompleted);
            }
        } else if (type == 2) {
            LabelViewHolder labelViewHolder = (v.getTag() instanceof LabelViewHolder) ? (LabelViewHolder) v
                    .getTag() : null;
            // A missing header entry or holder leaves the view as it is.
            if (headers.get(position) == null || labelViewHolder == null) {
                return;
            }
            labelViewHolder.labelView.setText(headers.get(position).first);
            if (TextUtils.equals(headers.get(position).second, "OPEN")) {
                // OPEN
                labelViewHolder.sectionView.setOnClickListener(null);
                // The OPEN header is not clickable; INVISIBLE keeps the indicator's space in the
                // layout.
                labelViewHolder.indicatorCheckBox.setVisibility(View.INVISIBLE);
            } else if (showTasks) {
                // COMPLETED
                labelViewHolder.sectionView.setOnClickListener(toggleCompletedListener);
                // The indicator mirrors completedExpanded, and tapping the section flips it
                // through toggleCompletedListener.
                labelViewHolder.indicatorCheckBox.setVisibility(View.VISIBLE);
                labelViewHolder.indicatorCheckBox.setChecked(completedExpanded);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        int itemType = getItemViewType(position);
        View view = null;
        if (itemType == 0) {
            // Task rows are inflated without a parent and keep their holder in the view tag, so
            // bindView reaches the children without lookups; each view is also registered with
            // ImageRecycler.
            view = inflater.inflate(R.layout.task_listitem, null);
            view.setTag(new TaskViewHolder(view, checkListener, starListener));
            ImageRecycler.registerView(this, view);
        } else if (itemType == 2) {
            view = inflater
                    .inflate(R.layout.task_label_listitem, parent, false);
            // Header rows take layout params from the parent without being attached to it.
            view.setTag(new LabelViewHolder(view));
        }
        return view;
    }

    private int getDueColor(TodoItem item) {
        long time = item.getDueTime();
        // Due today or earlier shows red for an open task and blue for a completed one; future due
        // dates are always blue.
        if (DateUtils.isToday(time) || DateTimeUtil.isBeforeToday(time)) {
            if (item.isCompleted()) {
                return context.getResources().getColor(R.color.text_taskdetails_blue_text);
            } else {
                return context.getResources().getColor(R.color.text_overdue_red);
            }
        } else {
            return context.getResources().getColor(R.color.text_taskdetails_blue_text);
        }
    }

    public void setSortType(TodoListFragment.SortType st) {
        sortType = st;
    }

    @Override
    public void setSearchText(String searchText) {
        super.setSearchText(searchText);
    }

    public void moveItem(int oldPosition, int newPosition) {
        TodoItem dragItem = null;

        // Any drag switches to the manual order, though nothing is resorted here.
        sortType = TodoListFragment.SortType.CUSTOMIZE;

        // Both positions must fall among the open tasks: getOpenCount() - 1 equals the open task
        // count, so 4 open tasks allow 0 to 3. These positions index items directly because the
        // open tasks lead it.
        if (items.size() > 0 && oldPosition >= 0 && oldPosition < getOpenCount() - 1 && newPosition >= 0 && newPosition < getOpenCount() - 1) {
            dragItem = items.get(oldPosition);
            TodoItem sourceItem = null;
            // If moving up the order
            if (newPosition <= oldPosition) {
                // When moving up, the task now at the target slot will follow the dragged one.
                sourceItem = items.get(newPosition);
            } else {
                // When moving down, the follower is the task after the target slot; with 4 open
                // tasks, moving 0 to 2 picks index 3, and dropping at index 3 leaves sourceItem
                // null.
                if (newPosition < getOpenCount() - 2) {
                    sourceItem = items.get(newPosition + 1);
                }
            }
            if (listener != null) {
                // The listener gets the dragged task and the task it should land before, or null
                // when it lands last among the open tasks.
                listener.onItemMoved(dragItem, sourceItem);
            }

        }
    }

    public interface TaskListListener {
        /**
         * Receives the visibleItems size right after the completed section is expanded.
         */
        void onCompletedCountChanged(int numberOfTasks);

        /**
         * Called with the task from items when its checkbox is tapped, and only if the row's
         * position is still in range.
         */
        void onItemChecked(TodoItem item, boolean isChecked);

        void onItemStarred(TodoItem item, boolean isStarred);

        /**
         * when item dragged to a new order
         */
        void onItemMoved(TodoItem dragItem, TodoItem sourceItem);
    }

    /**
     * ------------------------------------------------------------------------------------------
     * Record the todo view.
     * ---------------------------------------------------------------------------------------------
     */
    static class TaskViewHolder {
        public BrandingCheckBox checkBox;
        public BrandingCheckBox2 starCheckBox;
        public TextView titleView;
        public TextView subtitleView;
        public BrandingStateImageView commentIcon;
        public BrandingStateImageView attachmentIcon;
        public MXAvatarImageView assigneeAvatar;
        public ImageView dragHandle;
        public RelativeLayout container;

        public TaskViewHolder(View v, View.OnClickListener checkListener,
                View.OnClickListener starListener) {
            // Each child is looked up by id once, so rebinding a recycled row needs no further
            // lookups.
            checkBox = (BrandingCheckBox) v.findViewById(R.id.task_checkbox);
            starCheckBox = (BrandingCheckBox2) v.findViewById(R.id.task_starred_checkbox);
            titleView = (TextView) v.findViewById(R.id.task_title_textview);
            subtitleView = (TextView) v.findViewById(R.id.task_subtitle_textview);
            attachmentIcon = (BrandingStateImageView) v
                    .findViewById(R.id.task_attachment_imageview);
            commentIcon = (BrandingStateImageView) v.findViewById(R.id.task_comment_imageview);
            assigneeAvatar = (MXAvatarImageView) v.findViewById(R.id.task_assign_placeholder);

            // Listeners are attached once here; the row's data position travels in the checkbox
            // tags set by bindView.
            checkBox.setOnClickListener(checkListener);
            starCheckBox.setOnClickListener(starListener);
            dragHandle = (ImageView) v.findViewById(R.id.drag_move_imageview);
            container = (RelativeLayout) v.findViewById(R.id.main_relative_layout);

        }
    }

    static class LabelViewHolder {
        public View sectionView;
        public TextView labelView;
        public CheckBox indicatorCheckBox;

        public LabelViewHolder(View v) {
            // Views of a header row: the clickable section, its title and the expand indicator.
            sectionView = (View) v.findViewById(R.id.task_label_section);
            labelView = (TextView) v.findViewById(R.id.task_label);
            indicatorCheckBox = (CheckBox) v.findViewById(R.id.task_label_indicator);
        }
    }
}
