/*
 * Shows a capped, sorted list of general feeds as tiles, with a trailing "more" tile when there
 * are too many. The full list lives in feeds and is changed by setFeeds, mergeFeeds, addFeeds,
 * removeFeeds and removeFeedsFor. getItemCount rebuilds visibleFeeds from it, and getItemViewType
 * and onBindViewHolder then read visibleFeeds by position. Each holder tags its row view with the
 * bound feed, so clicks and late icon downloads can tell which feed the row shows now. Icons are
 * fetched asynchronously from a board resource or an organization resource, depending on the feed
 * kind.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.GeneralFeedsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.FeedViewHolder> {

    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_MORE = 1;

    /**
     * Past this many feeds, only the first four sorted ones are shown and MORE_ITEM is appended as
     * a fifth tile.
     */
    private final static int MAX_VIEW_COUNT = 4; // max feeds would display in your feeds
    /**
     * Sentinel tile compared by identity in getItemViewType and bind; it carries no feed data and
     * still reaches the click listener like any other feed.
     */
    static final GeneralFeedData MORE_ITEM = new GeneralFeedData(); // more view item
    public interface OnFeedClickListener {
        void onFeedClicked(GeneralFeedData feed);
    }

    /**
     * Full sorted list; visibleFeeds is derived from it and is cleared and refilled by every
     * getItemCount call, so edits go here.
     */
    private List<GeneralFeedData> feeds = new ArrayList<>();
    private List<GeneralFeedData> visibleFeeds = new ArrayList<>();
    private OnFeedClickListener listener;
    private Context context;

    class FeedViewHolder extends RecyclerView.ViewHolder {

        private final int tileHeight;
        private final int moreWidth;
        private ImageView linkIcon;
        private TextView titleView;
        private TextView postTime;
        private TextView infoView;

        public FeedViewHolder(View itemView) {
            super(itemView);

            // Sizes are read once per holder and reused by updateLayoutParams on every bind.
            tileHeight = context.getResources().getDimensionPixelSize(R.dimen.quick_links_tile_view_height);
            moreWidth = context.getResources().getDimensionPixelSize(R.dimen.your_feed_more_view_width);
            postTime = (TextView) itemView.findViewById(R.id.tv_post_time);
            linkIcon = (ImageView) itemView.findViewById(R.id.iv_link);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            // One listener per holder reads the feed from the view tag at click time, so it
            // reports whatever feed was bound last, MORE_ITEM included.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralFeedData generalFeed = (GeneralFeedData) v.getTag();
                    if (listener != null) {
                        listener.onFeedClicked(generalFeed);
                    }
                }
            });
        }

        /**
         * Uses the last path segment of the image value, without its query string, as the resource
         * name: for "a/b/icon.png?v=2", start is 3, end is 12 and the name is "icon.png". A value
         * with no slash makes start -1, so nothing loads and the placeholder stays.
         */
        private void loadIcon(GeneralFeedData feed) {
            String image = feed.getImage();
            if (!TextUtils.isEmpty(image)) {
                int start = image.lastIndexOf("/");
                int end = image.indexOf("?", start + 1);
                if (start < 0 || start >= image.length()) {
                    return;
                }
                if (end != -1) {
                    loadIconByType(feed, image.substring(start + 1, end));
                } else {
                    loadIconByType(feed, image.substring(start + 1));
                }
            }
        }

        /**
         * Board feeds with a source id fetch the named resource of that board, and group feeds
         * fetch an organization resource. Any other feed keeps the placeholder. Errors are
         * ignored, so a failed download also leaves the placeholder.
         */
        private void loadIconByType(final GeneralFeedData feed, String name) {
            if (GeneralFeedData.isBoardFeed(feed) && !TextUtils.isEmpty(feed.getSourceId())) {
                Log.d("GeneralFeedsAdapter", "loadIcon: board resource");
                ConversationUtils.downloadBinderResource(feed.getSourceId(), name, new Callback<String>() {
                    @Override
                    public void onCompleted(String imageUri) {
                        // Identity check against the current tag drops results for a feed this
                        // holder no longer shows.
                        if (itemView.getTag() == feed) {
                            loadImage(imageUri);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
            } else if (GeneralFeedData.isGroupFeed(feed)) {
                Log.d("GeneralFeedsAdapter", "loadIcon: group resource");
                MyProfileInteractorImpl.getInstance().getOrgResource(name,
                        new Callback<String>() {
                            @Override
                            public void onCompleted(String imageUri) {
                                if (itemView.getTag() == feed) {
                                    loadImage(imageUri);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {

                            }
                        });
            }
        }

        /**
         * The download can finish after this holder is rebound to another feed, in which case the
         * callers skip the image so it never lands on the newer row.
         */
        private void loadImage(String imageUri) {
            // Glide shows the placeholder while loading and on error; an empty uri leaves whatever
            // bind already set.
            if (!TextUtils.isEmpty(imageUri)) {
                Glide.with(BinderSdkController.getAppContext()).load(imageUri).error(R.drawable.general_feed_placeholder)
                        .placeholder(R.drawable.general_feed_placeholder).into(linkIcon);
            }
        }

        public void bind(GeneralFeedData feed) {
            // The tag must be set before loadIcon so the download callbacks compare against the
            // current feed.
            itemView.setTag(feed);

            // The more tile gets only its tag and layout params; its content views are not
            // touched.
            if (feed != MORE_ITEM) {
                // Reset first so a recycled holder doesn't keep the previous feed's icon while the
                // new one downloads.
                linkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.general_feed_placeholder));
                loadIcon(feed);
                titleView.setText(feed.getName());
                // Subtitle wins over description, and either is rendered from HTML to plain text.
                // With both empty the text is cleared so a recycled row shows nothing stale.
                if (!TextUtils.isEmpty(feed.getSubtitle())) {
                    infoView.setText(Html.fromHtml(feed.getSubtitle()).toString());
                } else if (!TextUtils.isEmpty(feed.getDescription())) {
                    infoView.setText(Html.fromHtml(feed.getDescription()).toString());
                } else {
                    infoView.setText("");
                }
                // Tint image
                Drawable[] drawables = titleView.getCompoundDrawables();
                // Index 0 of getCompoundDrawables is the left drawable, which is tinted with the
                // branding color.
                if (drawables != null && drawables.length > 0) {
                    Drawable compoundDrawable = drawables[0];
                    AppUiUtils.tintDrawable(compoundDrawable, BrandingManager.getInstance().getBrandingColor());
                }
                postTime.setVisibility(!TextUtils.isEmpty(feed.getCategory()) ? View.VISIBLE : View.VISIBLE);
                postTime.setText(feed.getCategory());
            }

            // Update layout parameter
            int position = getAdapterPosition();
            // The holder's current adapter position decides which edge margins the row gets.
            updateLayoutParams(position);
        }

        /**
         * Normal tiles are the screen width less two space_larger gaps wide, the more tile is
         * moreWidth wide, and both are tileHeight tall. The first row gets a left margin and the
         * last row a right margin; a lone row matches position 0 first, so it gets only the left
         * one. A fresh LayoutParams on each bind drops margins left over from an earlier position.
         */
        private void updateLayoutParams(int position) {
            int type = getItemViewType();
            // Update layout parameter first
            int screenWidth = ViewUtils.getScreenSize(context).width
                    - context.getResources().getDimensionPixelSize(R.dimen.space_larger) * 2;
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(type == ITEM_TYPE_MORE ? moreWidth : screenWidth, tileHeight);
            if (position == 0) {
                lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            } else if (position == getItemCount() - 1) {
                lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            }
            itemView.setLayoutParams(lp);
        }
    }

    public FeedsAdapter(Context context, OnFeedClickListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Merges the given feeds into the adapter's feeds: matching feeds are updated, the rest are added.
     */
    public void mergeFeeds(List<GeneralFeedData> feeds) {

        // Created lazily so a merge with no new feeds allocates nothing.
        List<GeneralFeedData> needAddFeeds = null;
        for (GeneralFeedData feed : feeds) {
            boolean isContainedOriginFeed = false;
            // Matching runs only against feeds present before the call, so two new entries in the
            // input that match each other are both added.
            for (GeneralFeedData originFeed : this.feeds) {
                if (feed.isSameFeed(originFeed)) {
                    isContainedOriginFeed = true;
                    // The list keeps the original object and copyFrom is applied to it, so its
                    // position and identity stay the same.
                    originFeed.copyFrom(feed);
                    break;
                }
            }

            if (!isContainedOriginFeed) {
                if (needAddFeeds == null) {
                    needAddFeeds = new ArrayList<>();
                }
                needAddFeeds.add(feed);
            }
        }

        // Update feeds
        if (needAddFeeds != null && !needAddFeeds.isEmpty()) {
            // Add new feed
            addFeeds(needAddFeeds);
        }
        // Called even when nothing changed; sorting happens only inside addFeeds, so updates alone
        // don't reorder the list.
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference and sorts it in place, so the caller's list is
     * reordered and later adds and removes change it too. No notifyDataSetChanged is called here.
     */
    public void setFeeds(List<GeneralFeedData> feeds) {
        this.feeds = feeds;
        // Sort feed
        Collections.sort(feeds, GeneralFeedsUtil.getFeedComparator());
    }

    @Override
    public FeedsAdapter.FeedViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        int layoutId = type == ITEM_TYPE_MORE ? R.layout.mep_ex_item_more : R.layout.mep_ex_item_your_feed;
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new FeedsAdapter.FeedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {

        // Reads visibleFeeds as last rebuilt by getItemCount.
        holder.bind(visibleFeeds.get(position));
    }

    /**
     * Each Feed removes at most one entry: the first whose source id equals its object id and
     * whose source key equals its id. A null list returns without notifying.
     */
    public void removeFeeds(List<Feed> feeds) {
        if (feeds == null) {
            return;
        }
        for (Feed feed : feeds) {
            Iterator<GeneralFeedData> iterator = this.feeds.iterator();
            while (iterator.hasNext()) {
                GeneralFeedData generalFeedData = iterator.next();
                // Match both the source id and the source key
                if (TextUtils.equals(feed.getObjectId(), generalFeedData.getSourceId())
                        && TextUtils.equals(feed.getId(), generalFeedData.getSourceKey())) {
                    iterator.remove();
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        visibleFeeds.remove(MORE_ITEM);
        // Rebuilt on every call: with 6 feeds, visibleFeeds becomes feeds 0 to 3 plus MORE_ITEM,
        // giving a count of 5. With 4 or fewer it mirrors feeds.
        if (feeds != null) {
            visibleFeeds.clear();
            if (feeds.size() > MAX_VIEW_COUNT) {
                visibleFeeds.addAll(feeds.subList(0, MAX_VIEW_COUNT));
                visibleFeeds.add(MORE_ITEM);
            } else {
                visibleFeeds.addAll(feeds);
            }
            return visibleFeeds.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Depends on visibleFeeds having been rebuilt by getItemCount for the current data.
        return visibleFeeds.get(position) == MORE_ITEM ? ITEM_TYPE_MORE : ITEM_TYPE_NORMAL;
    }

    /**
     * Appends, then re-sorts the whole list with the shared feed comparator; null or empty input
     * changes nothing. It does not notify, while mergeFeeds notifies after calling it.
     */
    public void addFeeds(List<GeneralFeedData> feeds) {
        // Add new feed
        if (feeds != null && !feeds.isEmpty()) {
            this.feeds.addAll(feeds);
            // Keep feeds sorted
            Collections.sort(this.feeds, GeneralFeedsUtil.getFeedComparator());
        }
    }

    /**
     * Removes every feed whose source id equals the binder's board id, and does not notify the
     * adapter.
     */
    public void removeFeedsFor(UserBinder ub) {
        Iterator<GeneralFeedData> feedIterator = feeds.iterator();
        while (feedIterator.hasNext()) {
            GeneralFeedData feed = feedIterator.next();
            // Check board feed.
            if (TextUtils.equals(feed.getSourceId(), ub.getBoardId())) {
                feedIterator.remove();
            }
        }
    }
}
