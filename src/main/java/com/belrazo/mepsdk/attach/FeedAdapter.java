/*
 * Renders feed entries as rows with the actor's avatar, name and time, and then either an
 * attachment label or comment text, depending on the feed type. The backing list is changed
 * through addFeeds, removeFeeds and replaceFeeds, none of which notify the adapter, so callers
 * must trigger a redraw themselves. A tap on the attachment label is passed to the FeedListener
 * set through setListener, which is read only at click time.
 */
package com.belrazo.mepsdk.attach;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {
    /**
     * Starts empty so getItemCount is 0 until feeds are added or replaced.
     */
    private List<Feed> feeds = new ArrayList<>();
    private FeedListener listener;

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sr_feed_item_layout, parent, false);
        FeedViewHolder viewHolder = new FeedViewHolder(view);
        return viewHolder;
    }

    public void addFeeds(List<Feed> feeds) {
        // Appends without notifying; the RecyclerView shows the new rows only after the caller
        // calls a notify method.
        this.feeds.addAll(feeds);
    }

    public void removeFeeds(List<Feed> feeds) {
        // Removes by equals() and does not notify.
        this.feeds.removeAll(feeds);
    }

    public void replaceFeeds(List<Feed> feeds) {
        // Keeps the caller's list by reference instead of copying into the current one.
        this.feeds = feeds;
    }

    public void setListener(FeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        final Feed feed = feeds.get(position);

        User2 u2 = feed.getActor();
        if (u2 != null) {
            String photoUrl = AvatarUtils.getLargeAvatar(u2);
            holder.avatarView.showAvatar(photoUrl, NameUtils.getAvatarName(u2));

            // Only when there is no photo URL is the avatar view tagged with
            // "objectId/feedId/pictureSequence", for example "B1/F9/3".
            if (TextUtils.isEmpty(photoUrl)) {
                String tag = String.format("%s/%s/%s", feed.getObjectId(), feed.getId(), u2.getPictureSequence());
                holder.avatarView.setTag(com.belrazo.common.framework.R.id.glide_image_view_tag, tag);
            }
        } else {
            // With no actor, the avatar gets an empty URL and the avatar name for a null entity.
            holder.avatarView.showAvatar("", NameUtils.getEntityAvatarName(null));
        }

        holder.nameAndTimeView.setNameAndTime(FeedMessageText.getUserName(feed),
                DateTimeUtil.formatTodayOrDateTime(feed.getTimestamp()));

        // Type 200 shows the attachment label and hides the comment, and type 102 does the
        // reverse. Any other type changes neither view.
        if (feed.getType() == 200) {
            holder.commentView.setVisibility(View.GONE);
            holder.attachmentView.setVisibility(View.VISIBLE);
            holder.attachmentView.setTextColor(BrandingManager.getInstance().getBrandingColor());

            Page2 page = feed.getFirstPage();
            String attachment = null;
            BinderFileResource resource = feed.getResource();
            // The label text is taken first from the resource name, then the first page's file
            // name, then the page name. If there is no resource name and no first page, the text
            // is left as it was.
            if (resource != null) attachment = resource.getName();
            if (holder.attachmentView != null) {
                if (!TextUtils.isEmpty(attachment)) {
                    holder.attachmentView.setText(attachment);
                } else {
                    if (page != null) {
                        BoardFile boardFile = page.getFile();
                        if (boardFile != null) {
                            holder.attachmentView.setText(boardFile.getName());
                        } else {
                            holder.attachmentView.setText(page.getName());
                        }
                    }
                }
            }
            holder.attachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so a listener set after binding
                    // still receives it.
                    if (listener != null) listener.onFeedClicked(feed);
                }
            });

        } else if (feed.getType() == 102) {
            holder.attachmentView.setVisibility(View.GONE);
            holder.commentView.setVisibility(View.VISIBLE);
            String displayName = EntityUtils.getDisplayName(feed.getBoardComment());
            holder.commentView.setText(displayName);
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    class FeedViewHolder extends RecyclerView.ViewHolder {
        private MXAvatarImageView avatarView;
        private NameAndTimeTextView nameAndTimeView;
        private FlexibleRichTextView commentView;
        private TextView attachmentView;

        public FeedViewHolder(View view) {
            super(view);
            avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            nameAndTimeView = (NameAndTimeTextView) view.findViewById(R.id.tv_name_and_time);
            commentView = (FlexibleRichTextView) view.findViewById(R.id.tv_comment);
            attachmentView = (TextView) view.findViewById(R.id.tv_attachment);
        }
    }

    /**
     * Receives the feed whose attachment label was tapped.
     */
    interface FeedListener {
        void onFeedClicked(Feed feed);
    }
}
