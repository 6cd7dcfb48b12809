/*
 * Feeds an ExpandableListView with mentions grouped by day. Each group is a Date from the dates
 * list, and its children are the DecoratedFeed entries stored under that same Date key in
 * feedsByDate. Both collections arrive together through setData, which also triggers a refresh.
 * The adapter keeps the references it is given, so removeFeed edits the caller's map and list
 * directly. Group rows show the day as text, and child rows reuse a ViewHolder whose avatar, title
 * and content are filled from the feed's actor, owner, time and message.
 */
package com.belrazo.binder.pinfavorite;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionedMeAdapter extends BaseExpandableListAdapter {
    /**
     * SimpleDateFormat keeps mutable state; this shared instance is only called from getGroupView.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * A child is found by looking up dates.get(groupPosition) here, so a date needs a matching key
     * for its group to have rows.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate;
    private List<Date> dates;

    /**
     * Fills only the avatar and returns early when the row layout has no avatar view. The feed is
     * stored as the avatar's tag. The branding indicator is shown only when the actor has one and
     * branding is enabled.
     */
    private void bindRow(ViewHolder holder, DecoratedFeed feed) {
        if (holder.avatar == null) return;
        holder.avatar.setTag(feed);

        Feed f = feed.getFeed();
        BoardMember actor = (f != null) ? f.getActor() : null;

        String actorAvatarUrl = null;
        if (actor != null) {
            actorAvatarUrl = AvatarUtils.getLargeAvatar(actor);
        }
        holder.avatar.showAvatar(actorAvatarUrl, NameUtils.getDisplayName(actor));

        if (actor != null) {
            holder.avatar.setIndicatorVisible(actor.hasIndicator() && MeetFeatures.isBrandingEnabled());
        }
    }

    @Override
    public int getGroupCount() {
        // Zero until setData has run.
        return (dates == null) ? 0 : dates.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Null arguments become empty collections, so later lookups need no null checks on the fields;
     * notifyDataSetChanged makes the list redraw with the new groups.
     */
    public void setData(Map<Date, List<DecoratedFeed>> feedsByDate, List<Date> dates) {
        this.feedsByDate = feedsByDate;
        if (this.feedsByDate == null) {
            this.feedsByDate = new HashMap<>();
        }

        this.dates = dates;
        if (this.dates == null) {
            this.dates = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int position) {
        return (dates == null) ? null : dates.get(position);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (dates == null || feedsByDate == null) return 0;

        // Date keys match by their millisecond value, so the list entry and the map key must be
        // the same instant.
        Date date = dates.get(groupPosition);
        if (date == null) return 0;

        List<DecoratedFeed> feeds = feedsByDate.get(date);
        return feeds == null ? 0 : feeds.size();

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (dates == null || feedsByDate == null) return null;

        Date date = dates.get(groupPosition);
        if (date == null) return null;

        List<DecoratedFeed> feeds = feedsByDate.get(date);
        return feeds == null ? null : feeds.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(parent.getContext());
            // The layout root is cast to TextView below, so mentioned_me_section_view must be a
            // single TextView.
            convertView = infalInflater.inflate(R.layout.mentioned_me_section_view, null);
        }
        Date sectionDate = (Date) getGroup(groupPosition);
        if (sectionDate != null) {
            TextView tv = (TextView) convertView;
            tv.setText(dateFormat.format(sectionDate));
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows get a ViewHolder stored as the view's tag; recycled rows reuse it through
        // getTag below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_mentioned_me, null);

            holder = new ViewHolder();
            holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);

            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        DecoratedFeed decoratedFeed = (DecoratedFeed) getChild(groupPosition, childPosition);
        if (decoratedFeed == null) {
            return convertView;
        }

        bindRow(holder, decoratedFeed);

        Feed feed = decoratedFeed.getFeed();
        if (feed != null) {
            BinderItem2 contentItem = FeedMessageText.getContentItem(feed);
            String messageText = (contentItem != null) ? contentItem.getText() : null;
            // A missing content item or text clears the field, so a recycled row does not keep the
            // previous message.
            messageText = (messageText == null) ? "" : messageText;
            holder.content.setText(messageText);

            if (holder.title != null) {
                String userName = FeedMessageText.getOwnerName(feed);
                long timestamp = feed.getTimestamp();
                // The app's time-format flag is OR-ed with FORMAT_SHOW_TIME and FORMAT_CAP_AMPM,
                // so the time of day is shown and any AM/PM marker is capitalised.
                String date = DateUtils.formatDateTime(parent.getContext(), timestamp,
                        AppUiUtils.getTimeFormatFlag(parent.getContext())
                                | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM);
                String action = ConversationUtils.getActivityText(feed);
                // Joins owner, time and activity text with spaced bullets, as in "name  •  time  •
                // action".
                String title = String.format("%s  •  %s  •  %s", userName, date, action);
                holder.title.setText(title);
            }
        }

        return convertView;
    }


    /**
     * Caches a child row's subviews so findViewById runs once per inflated row.
     */
    public static class ViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView content;
    }

    /**
     * Drops the feed from every day list that holds it; List.remove takes the first equal entry in
     * each. When a day becomes empty, both its map key and its Date are removed, so no empty
     * section remains. The Iterator lets dates shrink during the loop without a
     * ConcurrentModificationException. Nothing is refreshed here, so the caller must call
     * notifyDataSetChanged. Because the collections are shared with the presenter, its collections
     * shrink too.
     */
    public void removeFeed(DecoratedFeed feed) {
        if (feedsByDate == null || dates == null) return;

        Iterator<Date> it = dates.iterator();
        while (it.hasNext()) {
            Date d = it.next();
            if (d == null) continue;

            List<DecoratedFeed> feeds = feedsByDate.get(d);
            if (feeds != null && feeds.remove(feed)) {
                if (feeds.isEmpty()) {
                    // Remove the empty date
                    feedsByDate.remove(d);
                    it.remove();
                }
            }
        }
    }
}
