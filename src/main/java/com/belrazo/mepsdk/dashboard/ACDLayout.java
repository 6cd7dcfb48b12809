/*
 * Dashboard panel for channel items. It keeps its own list sorted by numeric order number and
 * shows the first three through AcdChannelAdapter. Any further channels are summed up in a "more"
 * card with their count and total unread feed count. setACDData replaces the list, while
 * addChannels and removeChannels edit it; each one re-sorts and then refreshes. The whole panel is
 * hidden unless the current group has ACD enabled and at least one channel is held. Tapping a
 * channel opens live chat, and tapping the more card opens the full AcdChannelListFragment.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.support.design.card.MaterialCardView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.cards.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ACDLayout extends FrameLayout implements AcdChannelAdapter.ChannelClickListener {

    private View container;

    private RecyclerView channelList;
    private MaterialCardView moreCard;
    private BrandingTextView moreCountView;
    private ExUnreadBadgeTextView unreadCountView;

    private AcdChannelAdapter adapter;

    /**
     * The layout owns this list; setACDData copies items into it rather than keeping the caller's
     * list.
     */
    private List<BinderItem> channels = new ArrayList<>();

    public ACDLayout(Context context) {
        super(context);
        initView(context);
    }

    public ACDLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ACDLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        container = LayoutInflater.from(context).inflate(R.layout.dashboard_support_layout, this);
        channelList = (RecyclerView) container.findViewById(R.id.recyclerView_acd);
        channelList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        adapter = new AcdChannelAdapter(context);
        adapter.setChannelClickListener(this);
        channelList.setAdapter(adapter);

        moreCard = (MaterialCardView) container.findViewById(R.id.layout_channel_more);
        moreCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full channel list in a stacked activity, tagged so it can be found by
                // AcdChannelListFragment.TAG.
                ViewUtils.startStackActivityWithTag(context, NavigationHelper.getActivityClass(8),
                        AcdChannelListFragment.class.getName(), null, AcdChannelListFragment.TAG);
            }
        });
        moreCountView = (BrandingTextView) container.findViewById(R.id.tv_channel_more_count);
        unreadCountView = (ExUnreadBadgeTextView) container.findViewById(R.id.tv_channel_unread_count);
    }

    /**
     * Orders by order number parsed as an int, e.g. "2" versus "10" gives -8 so "2" comes first,
     * unlike string order; a null or non-numeric value makes the pair compare equal, and the
     * stable sort keeps their existing order.
     */
    private final Comparator<BinderItem> channelComparator = new Comparator<BinderItem>() {
        @Override
        public int compare(BinderItem lhs, BinderItem rhs) {
            try {
                return Integer.valueOf(lhs.getOrderNum()) - Integer.valueOf(rhs.getOrderNum());
            } catch (NumberFormatException ignore) {
            }
            return 0;
        }
    };
    public void removeChannels(List<BinderItem> changedChannel) {
        // Matching uses BinderItem equality, so only items equal to ones held are dropped.
        channels.removeAll(changedChannel);
        sortChannels();
        refreshChannels();
    }

    /**
     * The argument's items are not merged in; a non-null list only triggers a re-sort, so the
     * changes must already be in the objects this layout holds.
     */
    public void onChannelsChanged(List<BinderItem> changedChannel){
        if (changedChannel != null){
            sortChannels();
        }
        refreshChannels();
    }

    public void setACDData(List<BinderItem> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        sortChannels();
        refreshChannels();
    }

    private void sortChannels() {
        Collections.sort(channels, channelComparator);
    }

    // Shows at most three channels; the rest are summed up in the "more" card.
    private void refreshChannels() {
        // Visibility is recomputed first, so emptying the list also hides the whole panel.
        updateVisibility();
        // Example: with 5 channels the adapter gets items 0 to 2, the card reads "2 more", and the
        // badge sums the unread counts of items 3 and 4.
        if (channels.size() > 3) {
            int unreadCount = 0;
            adapter.replaceChannels(channels.subList(0, 3));
            adapter.notifyDataSetChanged();
            moreCard.setVisibility(View.VISIBLE);
            // The count picks the plural form and also fills the number in the text.
            moreCountView.setText(String.format(getResources().getQuantityString(R.plurals.x_more_channels,
                    channels.size() - 3, channels.size() - 3)));
            for (int i = 3; i < channels.size(); i++) {
                BinderItem channel = channels.get(i);
                UserBinder binder = channel.getBinderRef();
                // Channels without a binder reference add nothing to the badge.
                if (binder != null)
                    unreadCount += binder.getUnreadFeedCount();
            }
            unreadCountView.setUnreadCount(unreadCount);
        } else {
            // With three or fewer channels the more card is hidden and its badge is left as it
            // was.
            adapter.replaceChannels(channels);
            adapter.notifyDataSetChanged();
            moreCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChannelSelected(BinderItem channel) {
        MEPClientInternal.openLiveChat(channel, null);
    }

    public void addChannels(List<BinderItem> addedChannel) {
        channels.addAll(addedChannel);
        sortChannels();
        refreshChannels();
    }

    private void updateVisibility() {
        if(container != null) {
            // Reads the group's ACD flag on each refresh, so the panel follows changes to it.
            container.setVisibility(SessionManager.getInstance().getBinderStore().getCurrentGroup().isAcdEnabled() && channels.size() > 0 ? VISIBLE : GONE);
        }
    }
}
