/*
 * Shows all feeds in a list, with a tab strip that filters it by board. GeneralFeedsPresenter
 * drives it through the GeneralFeedsView callbacks. Feed callbacks forward to GeneralFeedsAdapter
 * and add a notify where the adapter method lacks one, and board callbacks add or remove tabs
 * tagged with their UserBinder. Selecting a tab sets the adapter filter to that board's id, or
 * clears it for the untagged All tab. The presenter lives from onCreate to onDestroy and is
 * attached only after the adapter exists.
 */
package com.belrazo.mepsdk.subscription;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;

import java.util.Collection;
import java.util.List;

/**
 * UI to display all General feeds.
 */

public class GeneralFeedsFragment extends BaseFragment implements GeneralFeedsView,
        GeneralFeedsAdapter.OnFeedClickListener,
        TabLayout.BaseOnTabSelectedListener {

    private GeneralFeedsPresenter presenter;
    private GeneralFeedsAdapter adapter;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;

    @Override
    public void onFeedsAdded(List<GeneralFeedData> feeds) {
        // The adapter exists only once onViewCreated has run; addFeeds does not notify, hence the
        // explicit call.
        if (adapter != null) {
            adapter.addFeeds(feeds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFeedsUpdated(List<GeneralFeedData> feeds) {
        if (adapter != null) {
            // mergeFeeds notifies by itself.
            adapter.mergeFeeds(feeds);
        }
    }

    @Override
    public void onFeedsReplaced(List<GeneralFeedData> feeds) {
        if (adapter != null) {
            // The adapter keeps this list object and sorts it in place.
            adapter.setFeeds(feeds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEntitiesRemoved(List<Feed> entry) {
        if (adapter != null) {
            // removeEntries notifies by itself.
            adapter.removeEntries(entry);
        }
    }

    @Override
    public void onFeedClick(GeneralFeedData feed) {
        startActivity(GeneralFeedDetailActivity.newIntent(getContext(), feed));
    }

    @Override
    public void onBoardsLoaded(List<UserBinder> boards) {
        addTabs(boards);
    }

    @Override
    public void onBoardsRemoved(Collection<UserBinder> boards) {
        // For each board, both its tab and all its feeds are removed; a single notify and one
        // width pass follow the loop.
        if (boards != null) {
            for (UserBinder board : boards) {
                removeTab(board);
                adapter.removeFeedsOfBinder(board);
            }
            adapter.notifyDataSetChanged();
            updateTabWidths();
        }
    }

    @Override
    public void onBoardsAdded(Collection<UserBinder> boards) {
        addTabs(boards);
    }

    /**
     * TabLayout is a HorizontalScrollView whose first child holds the tab views. Each tab gets a
     * minimum width of the screen width divided by the tab count, so 1080 px over 3 tabs gives 360
     * px each. The strip is hidden with two or fewer tabs, meaning All plus at most one board.
     */
    private void updateTabWidths() {
        HorizontalScrollView scrollView = tabLayout;
        ViewGroup viewGroup = (ViewGroup) scrollView.getChildAt(0);
        int count = viewGroup.getChildCount();
        if (count != 0 && getContext() != null) {
            int width = getContext().getResources().getDisplayMetrics().widthPixels / count;

            for (int i = 0; i < count; i++) {
                View tabView = viewGroup.getChildAt(i);
                tabView.setMinimumWidth(width);
            }
        }
        tabLayout.setVisibility(tabLayout.getTabCount() <= 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Each tab carries its UserBinder as tag, which onTabSelected and removeTab read back.
     */
    private void addTabs(Collection<UserBinder> boards) {
        if (boards == null || boards.isEmpty()) {
            return;
        }
        for (UserBinder board : boards) {
            TabLayout.Tab tab =
                    tabLayout.newTab().setTag(board).setText(board.getName());
            tabLayout.addTab(tab);
        }
        updateTabWidths();
    }

    /**
     * Removes only the first tab whose tag equals the board by UserBinder.equals; the All tab's
     * null tag never matches. Returns whether a tab was removed.
     */
    private boolean removeTab(UserBinder board) {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            UserBinder tagObj = (UserBinder) tab.getTag();
            if (tagObj != null && tagObj.equals(board)) {
                tabLayout.removeTabAt(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GeneralFeedsPresenter();
        // No input model is passed; this screen takes no arguments.
        presenter.bindModel(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_general_feeds, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the tab layout of the view being destroyed; onViewCreated registers
        // again on the new one.
        tabLayout.removeOnTabSelectedListener(this);
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // The null tag marks All: onTabSelected maps it to clearing the filter, and removeTab
        // never matches it.
        TabLayout.Tab allTab = tabLayout.newTab().setText(R.string.All).setTag(null);
        tabLayout.addTab(allTab);
        tabLayout.addOnTabSelectedListener(this);

        int brandingColor = BrandingManager.getInstance().getNewBrandingColor();
        // The selected state uses the branding color; the empty state set matches every other
        // state, so unselected tabs are grey. The first matching state set wins, so the order
        // matters.
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        brandingColor,
                        getResources().getColor(R.color.mxGrey60)
                }
        );

        tabLayout.setTabTextColors(csl);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration
                .setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.general_feed_divider_vert));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Created before attachView so the presenter's first callbacks already have a list to
        // fill.
        adapter = new GeneralFeedsAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        presenter.attachView(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A UserBinder for board tabs and null for All.
        UserBinder feedBoard = (UserBinder) tab.getTag();
        if (feedBoard != null) {
            adapter.setFilter(feedBoard.getBoardId());
        } else {
            adapter.setFilter(null);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
