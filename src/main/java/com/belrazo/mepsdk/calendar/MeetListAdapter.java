/*
 * Backs a RecyclerView of date-stamped entries. An entry with an owning meet is a meet row (view
 * type 100, bound by MeetViewHolder), and an owner-less entry such as the today header uses view
 * type 101, inflated from the empty layout and never bound. Entries are grouped by day by
 * comparing DateUtils2.formatDate strings, and meets are ordered by their ConversationUtils
 * timestamp. addItems and addTodayHeader never notify, and addItem, removeMeet and updateMeetDate
 * notify only when asked, so callers follow edits with sortAndNotify or a notify call.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DateUtils2;
import com.belrazo.binder.ui.vo.DateStampedEntry;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MeetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from setItems, so edits here also change the caller's list; it stays null
     * until setItems, addItem or addItems supplies one.
     */
    private List<DateStampedEntry> items;
    private Context context;
    private View.OnClickListener clickListener;

    /**
     * Orders ascending by the meet's timestamp, or by the entry date for owner-less entries;
     * returning a sign instead of the difference avoids truncating the long to int, so 5000
     * against 3000 returns 1.
     */
    private Comparator<DateStampedEntry> dateComparator = new Comparator<DateStampedEntry>() {
        @Override
        public int compare(DateStampedEntry u1, DateStampedEntry u2) {
            UserBinder binder1 = u1.getOwner();
            UserBinder binder2 = u2.getOwner();
            long date1 = 0, date2 = 0;
            if (binder1 != null) {
                date1 = ConversationUtils.getTimestamp(binder1);
            } else {
                date1 = u1.getDate().getTime();
            }
            if (binder2 != null) {
                date2 = ConversationUtils.getTimestamp(binder2);
            } else {
                date2 = u2.getDate().getTime();
            }
            if (date1 == date2) {
                return 0;
            }
            return date1 - date2 > 0 ? 1 : -1;
        }
    };

    public MeetListAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setItems(List<DateStampedEntry> items) {
        this.items = items;
    }

    /**
     * Moves a meet's entry to the meet's current timestamp. It returns the entry's former day
     * string when the entry was alone on that day, otherwise an empty string.
     */
    public String updateMeetDate(UserBinder item, boolean sort) {
        String todayString = "";
        if (item == null) {
            return todayString;
        }
        if (items != null) {
            DateStampedEntry entry = null;
            HashMap<String, Integer> countMap = new HashMap<>();
            // Counts every entry per day, owner-less ones included, so a day holding one meet and
            // one header counts 2 and returns no day; when several entries match item, the last
            // one wins.
            for (DateStampedEntry model : items) {
                EntityBase meet = model.getOwner();
                String itemTime = DateUtils2.formatDate(model.getDate().getTime());
                int count = 0;
                if (countMap.containsKey(itemTime)) {
                    count = countMap.get(itemTime);
                }
                countMap.put(itemTime, ++count);
                if (meet != null && meet.equals(item)) {
                    entry = model;
                }
            }
            if (entry != null) {
                String entryTime = DateUtils2.formatDate(entry.getDate().getTime());
                if (countMap.get(entryTime) <= 1) {
                    todayString = entryTime;
                }
                String sortTime = DateUtils2.formatDate(ConversationUtils.getTimestamp(item));
                // The stored date comes from parsing the formatted string rather than from the raw
                // timestamp, and the same string becomes the entry's text.
                entry.setDate(DateUtils2.parseDate(sortTime));
                entry.setText(sortTime);
            }
        }
        if (sort) {
            sortAndNotify();
        }
        return todayString;
    }

    public DateStampedEntry getItem(int position) {
        if (items != null && position > -1 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * True for an empty list or for one holding only owner-less entries.
     */
    public boolean hasNoMeets() {
        if (getItemCount() == 0) {
            return true;
        } else {
            for (int i = 0; i < getItemCount(); i++) {
                if (getItemViewType(i) == 100) {
                    return false;
                }
            }
        }
        return true;
    }

    public void sortAndNotify() {
        // Sorts in place, so a list handed to setItems is reordered for its owner too.
        Collections.sort(items, dateComparator);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 100 marks entries with an owning meet, and 101 marks everything else, including out-of-range
     * positions.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) != null && getItem(position).getOwner() != null) {
            return 100;
        }
        return 101;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, int position) {
        // Type 101 rows are left as inflated.
        if (getItemViewType(position) == 100) {
            final MeetViewHolder holder = (MeetViewHolder) viewholder;
            holder.bindMeet(items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      int position) {
        // inflate view
        final View v;
        // The parameter named position actually receives the view type from getItemViewType.
        if (position == 100) {
            v = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item, parent, false);
            MeetViewHolder holder = new MeetViewHolder(context, v, clickListener);
            return holder;
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item_empty, parent, false);
            EmptyViewHolder holder = new EmptyViewHolder(v);
            return holder;
        }
    }

    public void addItems(List<DateStampedEntry> newItems, int index) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Inserts without notifying; index must lie between 0 and the current size, or List.addAll
        // throws.
        items.addAll(index, newItems);
    }

    /**
     * Removes today's owner-less entries. When no meet falls on today and the list isn't empty, it
     * appends a new today entry at the end without sorting, and nothing is notified.
     */
    public void addTodayHeader() {
        if (items != null) {
            //remove other 'today' header
            int count = 0;
            boolean removed = false;
            Iterator<DateStampedEntry> iterator = items.iterator();
            // Once a header has been removed, the first meet found on today stops the scan, so for
            // [header, meet, header] all on today only the first header is removed.
            while (iterator.hasNext()) {
                DateStampedEntry model = iterator.next();
                String todayString = DateUtils2.formatDate(new Date().getTime());
                String itemTime = DateUtils2.formatDate(model.getDate().getTime());

                if (TextUtils.equals(todayString, itemTime)) {
                    if(model.getOwner() == null) {
                        iterator.remove();
                        removed = true;
                    } else {
                        count++;
                        if (removed)
                            break;
                    }
                }
            }

            // An empty list gets no header.
            if (count == 0 && !items.isEmpty()) {
                // no meet today: append a header for today
                Date todayDate = new Date();
                String todayString = DateUtils2.formatDate(todayDate.getTime());
                DateStampedEntry todayHeader = new DateStampedEntry(todayDate, todayString, null);
                items.add(todayHeader);
            }
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Appends without sorting; sort set to true only triggers notifyDataSetChanged.
     */
    public void addItem(DateStampedEntry item, boolean sort) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
        if (sort) {
            notifyDataSetChanged();
        }
    }

    /**
     * Counts entries per day as updateMeetDate does, and returns the removed entry's day string
     * when nothing else shares that day, else an empty string.
     */
    public String removeMeet(UserBinder item, boolean sort) {
        String removeHeader = "";
        if (item == null) {
            return removeHeader;
        }
        if (items != null) {
            DateStampedEntry removeEntry = null;
            HashMap<String, Integer> countMap = new HashMap<>();
            for (DateStampedEntry model : items) {
                EntityBase meet = model.getOwner();
                String itemTime = DateUtils2.formatDate(model.getDate().getTime());
                int count = 0;
                if (countMap.containsKey(itemTime)) {
                    count = countMap.get(itemTime);
                }
                countMap.put(itemTime, ++count);
                if (meet != null && meet.equals(item)) {
                    removeEntry = model;
                }
            }
            if (removeEntry != null) {
                String removeTime = DateUtils2.formatDate(removeEntry.getDate().getTime());
                //remove header only if it's not other meets need display
                if (countMap.get(removeTime) <= 1) {
                    removeHeader = removeTime;
                }
                // Only the last matching entry is removed.
                items.remove(removeEntry);
            }
        }
        if (sort) {
            notifyDataSetChanged();
        }
        return removeHeader;
    }

    /**
     * Find index of the first element on the given day or later than the given date.
     *
     * @return index of first element found or last index if none found
     */
    public int indexOfDate(Date date) {
        // Stays -1 when items is null, and becomes size minus one when nothing qualifies, which is
        // also -1 for an empty list.
        int itemCount = -1;
        if (items != null) {
            for (int idx = 0; idx < items.size(); ++idx) {
                DateStampedEntry entry = items.get(idx);
                String searchTime = DateUtils2.formatDate(date.getTime());
                String itemTime = DateUtils2.formatDate(entry.getDate().getTime());

                // An entry qualifies when it falls on the same formatted day or strictly later; in
                // a sorted list, searching a day with no entries returns the first entry on a
                // later day.
                if (TextUtils.equals(searchTime, itemTime) || entry.getDate().getTime() > date.getTime()) {
                    itemCount = idx;
                    break;
                }
            }
            if (itemCount == -1) {
                itemCount = items.size() - 1; // last element
            }
        }
        return itemCount;
    }

    /**
     * Positions double as ids, so an entry's id changes whenever the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
