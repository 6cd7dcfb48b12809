/*
 * Feeds a RecyclerView with upcoming meetings held as UserBinder items. setMeetings, addMeetings,
 * removeMeetings and refreshMeetings pass through filterAndSort. That method drops expired
 * meetings from the held list, orders the rest by ConversationUtils timestamp with the earliest
 * first, and redraws. Each row shows two clock times. It then shows either a date box or, for a
 * meeting that can start as an instant meet, a highlighted title and a warning icon. Taps go to
 * OnMeetingClickListener.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MeetCalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class UpcomingMeetingsAdapter extends RecyclerView.Adapter<UpcomingMeetingsAdapter.UpcomingViewHolder> {

    private Context context;
    private OnMeetingClickListener listener;


    /**
     * Null until setMeetings, addMeetings or removeMeetings runs. setMeetings keeps the caller's
     * list itself, so expired meetings are removed from that list too.
     */
    private List<UserBinder> meetings;

    /**
     * Ascending by timestamp, earliest first: timestamps 100 and 200 compare as -1. Only the sign
     * of the difference is used.
     */
    private Comparator<UserBinder> meetingComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder o1, UserBinder o2) {
            long t1 = ConversationUtils.getTimestamp(o1);
            long t2 = ConversationUtils.getTimestamp(o2);


            if (t1 == t2) {
                return 0;
            } else {
                return t1 - t2 > 0 ? 1 : -1;
            }
        }
    };


    public UpcomingMeetingsAdapter(Context context, OnMeetingClickListener listener) {
        this.context = context;
        this.listener = listener;

    }

    /**
     * Removes equal items, creating an empty list first if none is held, then re-filters, re-sorts
     * and redraws.
     */
    public void removeMeetings(List<UserBinder> meetings) {
        if (this.meetings == null) {
            this.meetings = new ArrayList<>();
        }
        this.meetings.removeAll(meetings);
        filterAndSort();

    }

    interface OnMeetingClickListener {
        public void onMeetingClick(UserBinder userBinder);
    }


    public void setMeetings(List<UserBinder> meetings) {
        this.meetings = meetings;
        filterAndSort();
    }

    /**
     * Re-filters and re-sorts the list already held, so meetings that expired since the last pass
     * drop out; does nothing before a list is held.
     */
    public void refreshMeetings(List<UserBinder> meetings) {
        if (this.meetings == null) {
            return;
        }
        filterAndSort();
    }

    @Override
    public int getItemCount() {
        return meetings != null ? meetings.size() : 0;
    }

    @Override
    public void onBindViewHolder(UpcomingViewHolder holder, int position) {


        final UserBinder meeting = meetings.get(position);

        holder.titleView.setText(meeting.getName());

        // The info line formats the alternate start timestamp and the sort time as 12-hour clock
        // times without a date, joined by the x_dash_x template.
        long startTime = ConversationUtils.getAltStartTimestamp(meeting);
        long joinAndStartTime = ConversationUtils.getSortTime(meeting);


        String startTimeWithDate =
                DateUtils.formatDateTime(context, startTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);


        String joinTimeWithDate =
                DateUtils.formatDateTime(context, joinAndStartTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);


        holder.infoView.setText(BinderSdkController.getFormattedString(R.string.x_dash_x, startTimeWithDate, joinTimeWithDate));


        // INVISIBLE rather than GONE keeps the date box's space, so the title keeps its position
        // next to the warning icon.
        if (MeetCalendarUtils.canStartInstantMeet(meeting)) {
            holder.titleView.setTextColor(BinderSdkController.getColor2(R.color.mxDarkYellow));
            holder.dateLayout.setVisibility(View.INVISIBLE);
            holder.warningIcon.setVisibility(View.VISIBLE);

        } else {
            holder.titleView.setTextColor(BinderSdkController.getColor2(R.color.mxGrey90));
            holder.warningIcon.setVisibility(View.GONE);
            holder.dateLayout.setVisibility(View.VISIBLE);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startTime);

            // "%td" gives the two-digit day of month and "%tb" the abbreviated month name in the
            // default locale, e.g. 5 March gives "05" and "Mar" in English.
            holder.dateView.setText(String.format("%td", c));
            holder.monthView.setText(String.format("%tb", c));
            holder.dateLayout.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        }


        // Each card is as wide as the screen minus twice the larger spacing.
        int maxXSize = ViewUtils.getScreenSize(context).width - context.getResources().getDimensionPixelSize(R.dimen.space_larger) * 2;



        RecyclerView.LayoutParams params;

        params = new RecyclerView.LayoutParams(maxXSize, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Every row gets small top, bottom and right margins, except that the last one gets the
        // larger right margin.
        if (position == getItemCount() - 1) {
            int spaceSmall = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            int spaceLarger = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            params.setMargins(0, spaceSmall, spaceLarger, spaceSmall);
        } else {
            int spaceSmall = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            params.setMargins(0, spaceSmall, spaceSmall, spaceSmall);
        }


        holder.itemView.setLayoutParams(params);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meeting == null) {
                    return;
                }
                if (listener != null) {
                    listener.onMeetingClick(meeting);
                }
            }
        });

    }


    @Override
    public UpcomingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.mep_ex_item_upcoming_meet, parent, false);

        return new UpcomingViewHolder(v);
    }


    class UpcomingViewHolder extends RecyclerView.ViewHolder {


        private TextView monthView;
        private TextView dateView;
        private TextView titleView;
        private TextView infoView;
        private ImageView warningIcon;
        private ConstraintLayout dateLayout;


        public UpcomingViewHolder(View itemView) {
            super(itemView);
            monthView = (TextView) itemView.findViewById(R.id.tv_month);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            dateLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_date);
            warningIcon = (ImageView) itemView.findViewById(R.id.iv_meet_warning);


        }
    }


    /**
     * Removes expired meetings in place through the iterator, since removing from the list
     * directly while iterating it would throw, then sorts and redraws. Does nothing while no list
     * is held.
     */
    public void filterAndSort() {
        if (meetings == null) {
            return;
        }


        Iterator<UserBinder> iterator = meetings.iterator();

        while (iterator.hasNext()) {
            UserBinder ub = iterator.next();


            if (MeetCalendarUtils.isExpired(ub)) {
                iterator.remove();
            }

        }


        Collections.sort(meetings, meetingComparator);

        notifyDataSetChanged();
    }


    /**
     * Creates the list on first use, appends, then filters and sorts, so any expired meetings
     * among the new ones are dropped.
     */
    public void addMeetings(List<UserBinder> meets) {
        if (this.meetings == null) {
            this.meetings = new ArrayList<>();
        }
        this.meetings.addAll(meets);
        filterAndSort();
    }


}
