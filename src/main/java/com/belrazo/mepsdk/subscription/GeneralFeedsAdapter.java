/*
 * Backs the feed list. It keeps every known feed in one list sorted by GeneralFeedsUtil's
 * comparator, and shows either all of them or only those whose source id equals the selected
 * board. Callers add, merge, replace or remove feeds; only mergeFeeds, setFilter and removeEntries
 * notify the RecyclerView themselves, so the hosting fragment notifies after the others.
 * getItemCount rebuilds the displayed list on each call, and onBindViewHolder reads from that
 * list. Each row shows the name, the subtitle or description as plain text, the category, and an
 * icon resolved asynchronously from the image URL.
 */
package com.belrazo.mepsdk.subscription;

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
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;
import com.belrazo.mepsdk.util.GeneralFeedsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The Feeds Adapter for feed UI
 */

public class GeneralFeedsAdapter extends RecyclerView.Adapter<GeneralFeedsAdapter.FeedViewHolder> {

    /**
     * Master list of all feeds, kept sorted; it starts empty so addFeeds and mergeFeeds work
     * before any setFeeds.
     */
    private List<GeneralFeedData> feeds = new ArrayList<>();
    /**
     * Either the very same list object as feeds when no filter is set, or a filtered copy; rebuilt
     * in getItemCount.
     */
    private List<GeneralFeedData> displayedFeeds;
    private OnFeedClickListener listener;
    private Context context;
    /**
     * Board id compared with each feed's source id; null or empty means all feeds are shown.
     */
    private String categoryFilter;

    /**
     * Updates held feeds in place via copyFrom when isSameFeed matches, and collects the rest. For
     * example, holding A and B and receiving [B', C], B takes B' values and C is added. Only the
     * first held match per incoming feed is updated, and two incoming copies of a feed not yet
     * held are both added. Sorting only happens inside addFeeds, that is when something new is
     * added.
     */
    public void mergeFeeds(List<GeneralFeedData> feeds) {
        List<GeneralFeedData> addList = null;
        for (GeneralFeedData newFeed : feeds) {
            boolean found = false;
            for (GeneralFeedData feed : this.feeds) {
                if (newFeed.isSameFeed(feed)) {
                    found = true;
                    feed.copyFrom(newFeed);
                    break;
                }
            }
            if (!found) {
                if (addList == null) {
                    addList = new ArrayList<>();
                }
                addList.add(newFeed);
            }
        }

        if (addList != null && !addList.isEmpty()) {
            addFeeds(addList);
        }

        notifyDataSetChanged();
    }

    /**
     * Adopts the caller's list object itself and sorts it in place, so later adapter changes act
     * on that list; no notify.
     */
    public void setFeeds(List<GeneralFeedData> feeds) {
        this.feeds = feeds;
        Collections.sort(feeds, GeneralFeedsUtil.getFeedComparator());
    }

    @Override
    public int getItemCount() {
        // Without a filter the displayed list is the master list; otherwise a new list of matching
        // feeds is built in master order.
        if (TextUtils.isEmpty(categoryFilter)) {
            displayedFeeds = feeds;
        } else {
            if (feeds != null) {
                displayedFeeds = new ArrayList<>();
                Iterator<GeneralFeedData> iterator = feeds.iterator();
                while (iterator.hasNext()) {
                    GeneralFeedData data = iterator.next();
                    if (TextUtils.equals(data.getSourceId(), categoryFilter)) {
                        displayedFeeds.add(data);
                    }
                }
            }
        }
        return displayedFeeds != null ? displayedFeeds.size() : 0;
    }

    /**
     * The parameter is a board id; getItemCount matches it against feed source ids.
     */
    void setFilter(String boardId) {
        this.categoryFilter = boardId;
        notifyDataSetChanged();
    }

    /**
     * A feed matches when its source id equals the entry's object id and its source key equals the
     * entry's id. For each entry only the first match is removed, and a null list changes nothing
     * and skips the notify.
     */
    public void removeEntries(List<Feed> entries) {
        if (entries != null) {
            for (Feed entry : entries) {
                Iterator<GeneralFeedData> iterator = feeds.iterator();
                while (iterator.hasNext()) {
                    GeneralFeedData data = iterator.next();
                    if (TextUtils.equals(entry.getObjectId(), data.getSourceId())
                            && TextUtils.equals(entry.getId(), data.getSourceKey())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public interface OnFeedClickListener {
        void onFeedClick(GeneralFeedData feed);
    }

    public GeneralFeedsAdapter(Context context, OnFeedClickListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.mep_ex_item_your_feed, parent, false);
        return new FeedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        // The position indexes displayedFeeds, which getItemCount filled, so it is relative to the
        // filtered list, not the master list.
        holder.bind(displayedFeeds.get(position));
    }

    class FeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * Resolved once per holder and used as the fixed row height in applyMargins.
         */
        private final int itemHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.quick_links_tile_view_height);
        private TextView title;
        private ImageView icon;
        private TextView info;
        private TextView time;

        public FeedViewHolder(View itemView) {
            super(itemView);
            this.time = (TextView) itemView.findViewById(R.id.tv_post_time);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_link);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.info = (TextView) itemView.findViewById(R.id.tv_info);

            // The feed comes from the row tag set in bind, so a recycled holder reports the feed
            // it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralFeedData data = (GeneralFeedData) v.getTag();
                    if (listener != null) {
                        listener.onFeedClick(data);
                    }
                }
            });
        }

        // The resource id is the last path segment of the image URL, without its query.
        private void bindIconFromUrl(GeneralFeedData data) {
            String url = data.getImage();
            if (!TextUtils.isEmpty(url)) {
                // For a/b/res42?x=1 the id is res42, for a/b/res42 it is also res42, and a URL
                // with no slash starts no lookup.
                int lastSlash = url.lastIndexOf("/");
                int queryIndex = url.indexOf("?", lastSlash + 1);
                if (lastSlash >= 0 && lastSlash < url.length()) {
                    if (queryIndex != -1) {
                        bindIcon(data, url.substring(lastSlash + 1, queryIndex));
                    } else {
                        bindIcon(data, url.substring(lastSlash + 1));
                    }
                }
            }
        }

        /**
         * The icon is reset to the placeholder before the async lookup starts, so a recycled row
         * never shows the previous feed's image while the new one loads.
         */
        public void bind(GeneralFeedData data) {
            // The tag serves both the click listener and the stale-result check in bindIcon.
            itemView.setTag(data);
            this.icon.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.general_feed_placeholder));
            bindIconFromUrl(data);
            title.setText(data.getName());
            // The subtitle wins over the description; either one is parsed as HTML and reduced to
            // plain text, so <b>Hi</b> shows as Hi.
            if (!TextUtils.isEmpty(data.getSubtitle())) {
                this.info.setText(Html.fromHtml(data.getSubtitle()).toString());
            } else {
                if (!TextUtils.isEmpty(data.getDescription())) {
                    this.info.setText(Html.fromHtml(data.getDescription()).toString());
                } else {
                    this.info.setText("");
                }
            }
            // Index 0 is the left compound drawable; it is tinted with the branding color.
            Drawable[] drawables = title.getCompoundDrawables();
            if (drawables != null && drawables.length > 0) {
                AppUiUtils.tintDrawable(drawables[0],
                        BrandingManager.getInstance().getBrandingColor());
            }
            time.setVisibility(TextUtils.isEmpty(data.getCategory()) ? View.VISIBLE : View.VISIBLE);
            // The time view shows the feed's category text.
            time.setText(data.getCategory());
            applyMargins(getAdapterPosition());
        }

        /**
         * Board feeds with a non-empty source id download from that board, group feeds fetch the
         * organization resource, and other feeds keep the placeholder. Errors are ignored.
         */
        private void bindIcon(final GeneralFeedData data, String resId) {
            if (GeneralFeedData.isBoardFeed(data) && !TextUtils.isEmpty(data.getSourceId())) {
                Log.d("GeneralFeedsAdapter", "loadIcon: board resource");
                ConversationUtils
                        .downloadBinderResource(data.getSourceId(), resId, new Callback<String>() {
                            @Override
                            public void onCompleted(String param) {
                                // The identity check against the row tag drops results that arrive
                                // after the holder was rebound to another feed.
                                if (itemView.getTag() == data) {
                                    loadImage(param);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {

                            }
                        });
            } else if (GeneralFeedData.isGroupFeed(data)) {
                Log.d("GeneralFeedsAdapter", "loadIcon: group resource");
                MyProfileInteractorImpl.getInstance().getOrgResource(resId, new Callback<String>() {
                    @Override
                    public void onCompleted(String param) {
                        if (itemView.getTag() == data) {
                            loadImage(param);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            }
        }

        private void loadImage(String param) {
            // The application context keeps the request apart from any activity lifecycle; on
            // failure the placeholder stays.
            Glide.with(BinderSdkController
                    .getAppContext())
                    .load(param)
                    .error(R.drawable.general_feed_placeholder)
                    .placeholder(R.drawable.general_feed_placeholder)
                    .into(icon);
        }

        /**
         * New layout params are built on each bind because margins depend on position: every row
         * gets side margins, and only position 0 gets a top margin.
         */
        private void applyMargins(int position) {
            RecyclerView.LayoutParams lp =
                    new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                            itemHeight);
            lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);

            if (position == 0) {
                lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            }

            itemView.setLayoutParams(lp);
        }
    }

    /**
     * Appends the feeds and re-sorts the master list without notifying; a null or empty list does
     * nothing.
     */
    public void addFeeds(List<GeneralFeedData> feeds) {
        if (feeds != null && !feeds.isEmpty()) {
            this.feeds.addAll(feeds);
            Collections.sort(this.feeds, GeneralFeedsUtil.getFeedComparator());
        }
    }

    /**
     * Removes every feed from the board, not just the first one, and does not notify.
     */
    public void removeFeedsOfBinder(final UserBinder board) {
        Iterator<GeneralFeedData> iterator = feeds.iterator();
        while (iterator.hasNext()) {
            GeneralFeedData data = iterator.next();
            if (TextUtils.equals(data.getSourceId(), board.getBoardId())) {
                iterator.remove();
            }
        }
    }
}
