package com.belrazo.binder.ui.todo.detail.comments;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Static, so every adapter instance and all of their holders share one listener; each new
     * adapter replaces it.
     */
    private static View.OnLongClickListener itemLongClickListener;

    /**
     * Caches one row's child views. A view missing from the inflated layout leaves its field null,
     * which is why the bind methods check each view before using it.
     */
    public static class ViewHolder {

        private final ImageView indicatorView;
        public MXAvatarImageView senderAvatar;
        public TextView createDateView;
        public EmojiconTextView commentContent;
        public View lastCommentContainer;

        public ViewHolder(View view) {
            indicatorView = (ImageView) view.findViewById(R.id.iv_indicator);
            senderAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
            createDateView = (TextView) view.findViewById(R.id.tv_create_date);
            commentContent = (EmojiconTextView) view.findViewById(R.id.tv_comment_content);
            lastCommentContainer = (View) view.findViewById(R.id.last_comment_container);
        }

        /**
         * Renders a non-comment feed as the bold actor name followed by the action text, a full
         * date-time built from the feed timestamp, and an icon chosen by feed type.
         */
        void bindActivity(Feed activity) {
            if (activity == null) {
                return;
            }
            String actorName = NameUtils.getActorName(activity);
            String actionDescription = ConversationUtils.getActivityText(activity);
            if (commentContent != null) {
                // The actor name is HTML-escaped before it is wrapped in <b>; a null name is shown
                // as the text "null".
                commentContent.setText(Html.fromHtml(String.format("<b>%s</b> %s",
                        TextUtils.htmlEncode(actorName != null ? actorName : String.valueOf((Object) null)),
                        actionDescription)));
            }
            if (createDateView != null) {
                String dateStr = AppUiUtils.formatDateTimeFull(BinderSdkController.getAppContext(), activity
                        .getTimestamp());
                createDateView.setText(dateStr);
            }
            int imageRes = ActivityAdapter.getActivityIcon(activity);
            if (indicatorView != null) {
                indicatorView.setImageResource(imageRes);
            }

        }


        /**
         * Renders a comment feed: the avatar, the escaped name and text, the comment's update
         * time, and whether the row can be long-pressed.
         */
        void bindComment(Feed activity) {
            if (activity == null) {
                return;
            }
            BinderItem2 comment = activity.getTodoComment();
            if (comment != null) {
                String avatarPath = null;
                BoardMember u = comment.getActor();
                if (u != null) {
                    avatarPath = AvatarUtils.getSmallAvatar(u);
                }
                if (senderAvatar != null) {
                    // The avatar path comes from the comment's actor, while the contact info comes
                    // from the feed's actor.
                    senderAvatar.showAvatar(avatarPath, ContactInfo.fromBoardMember(activity.getActor()));
                }
                String content = comment.getText();
                String name = NameUtils.getActorName(activity);
                // Both name and text are HTML-escaped, so markup typed into a comment is shown
                // literally rather than rendered.
                if (commentContent != null && !TextUtils.isEmpty(content) && !TextUtils.isEmpty
                        (name)) {
                    commentContent.setText(Html.fromHtml(String.format("<b>%s</b> %s",
                                                                               TextUtils.htmlEncode(name),
                                                                               TextUtils.htmlEncode(content))));
                }
                if (createDateView != null) {
                    // The shown date is the comment's updated time, while the 30-minute check
                    // below uses its created time.
                    String dateStr = AppUiUtils.formatDateTimeFull(BinderSdkController.getAppContext(), comment
                            .getUpdatedTime());
                    createDateView.setText(dateStr);
                }
                // long press is only offered for comments posted within the last 30 minutes
                long currentMillis = System.currentTimeMillis();
                // Example: 1000 * 60 * 30 is 1,800,000 ms, so a comment created 29 minutes ago
                // becomes long-clickable and one created 31 minutes ago does not.
                if ((currentMillis - comment.getCreatedTime()) <= 1000 * 60 * 30) {
                    // The long-click listener reads this tag back as the comment to edit or
                    // delete.
                    lastCommentContainer.setTag(comment);
                    lastCommentContainer.setLongClickable(true);
                    lastCommentContainer.setOnLongClickListener(itemLongClickListener);
                } else {
                    lastCommentContainer.setLongClickable(false);
                }
            }
        }
    }

    /**
     * Owned by the adapter. The constructor and updateItems copy the given feeds into it, so later
     * changes to the caller's list do not show until updateItems runs again.
     */
    private List<Feed> items = new ArrayList<>();

    public ActivityAdapter(List<Feed> feeds, Context context, View.OnLongClickListener longClickListener) {
        this.context = context;
        // Copied in the order given; unlike updateItems, the constructor does not sort.
        this.items.addAll(feeds);
        itemLongClickListener = longClickListener;
    }


    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        if (position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }


    /**
     * Two row layouts: type 0 for activity rows and type 1 for comment rows. ListView recycles a
     * row only into a position of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns null past the end, and anything that is not a Feed falls through to
        // comment type 1.
        Object obj = getItem(position);
        if(obj instanceof Feed) {
            // feed type 605 is a comment and uses the comment row
            if(((Feed)obj).getType() == 605)
                return 1;
            else
                return 0;
        } else {
            return 1;
        }

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A convertView without a ViewHolder tag is inflated fresh. One with a tag is reused as
        // is, because per-type recycling means it already has the layout this position needs.
        if (null == v || !(v.getTag() instanceof ViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if(getItemViewType(position) == 0)
                v = inflater.inflate(R.layout.row_todo_activity, null);
            else
                v = inflater.inflate(R.layout.row_todo_comment, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        bindView(holder, position);
        return v;
    }

    /**
     * Maps feed types to activity icons; 605 (comments) and any type not listed return 0, which
     * bindActivity then passes to setImageResource.
     */
    static int getActivityIcon(Feed activity) {
        switch (activity.getType()) {
            case 600:
            case 601:
            case 609:
                return R.drawable.todo_activity_create;
            case 602:
                return R.drawable.todo_activity_annotation;
            case 604:
                return R.drawable.todo_activity_assign;
            case 606:
                return R.drawable.todo_activity_attachment;
            case 607:
                return R.drawable.todo_activity_due;
            case 608:
                return R.drawable.todo_activity_completed;
        }
        return 0;
    }


    /**
     * Replaces the contents with the new feeds, sorts them oldest first by creation time, then
     * redraws. Example: feeds created at 300, 100 and 200 end up in the order 100, 200, 300.
     */
    public void updateItems(List<Feed> feeds) {
        items.clear();
        items.addAll(feeds);
        // the feeds are flagged only while they are being sorted
        for(Feed feed: feeds) {
            feed.setSorting(true);
        }
        Collections.sort(items, timeComparator);
        for(Feed feed: feeds) {
            feed.setSorting(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Routes by feed type the same way getItemViewType chose the layout, so a comment feed is
     * bound with a comment row's holder.
     */
    private void bindView(ViewHolder holder, int position) {
        Feed feed = items.get(position);
        if (feed != null) {
            if(feed.getType() == 605) {
                holder.bindComment(feed);
            } else {
                holder.bindActivity(feed);
            }
        }


    }


    private Comparator<Feed> timeComparator = new Comparator<Feed>() {

        @Override
        public int compare(Feed lhs, Feed rhs) {
            // Equal times return 0, and earlier sorts before later. If either side is null the
            // comparator returns 1.
            if (lhs != null && rhs != null) {
                long leftTime = lhs.getCreatedTime();
                long rightTime = rhs.getCreatedTime();
                if (leftTime == rightTime)
                    return 0;
                if (leftTime < rightTime)
                    return -1;
                else
                    return 1;

            }
            return 1;

        }

    };
}
