package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

/**
 * Callbacks of the dashboard screen.
 */
public interface DashboardView extends BaseView {

    void showPinnedFeeds(List<GeneralFeedData> feedList);

    void showChannels(List<BinderItem> channels);

    void showQuickLinks(List<QuickLinkData> quickLinkList);

    void showWorkspaces(List<Feed> workspaces);

    void showFeedList(List<GeneralFeedData> data);

    void showEmptyState();

    void showRecentBinders(List<UserBinder> binders);

    void showStarredBinders(List<UserBinder> binders);

    void showUnreadBinders(List<UserBinder> binders);

    void showSharedBinders(List<UserBinder> binders);

    void showPendingBinders(List<UserBinder> binders);

    void showLoadingIndicator();

    void showBadgeCount(int online);

    void showQuickLinksUpdate(List<QuickLinkData> quickLinkList);

    void showFeedsUpdate(List<GeneralFeedData> feeds);

    void showQuickLinksAdded(List<QuickLinkData> quickLinkList);

    void showArchivedBinders(List<UserBinder> binders);

    void showItemsPage(List<MemberItem> items, int currentCount, int unreadCount);

    void onItemsDeleted(Collection<UserBinder> binders);

    void onBindersUpdated(Collection<UserBinder> binders);

    void onInviteesUpdated(List<BinderItem> channels);

    void onBindersLoaded(Collection<UserBinder> binders);

    void onBinderRemoved(UserBinder meet);

    void showChannelsAdded(List<BinderItem> binderItems);

    void showChannelsRemoved(List<BinderItem> binderItems);

    void showBinderPage(List<UserBinder> binders, int currentCount, int unreadCount);

    void onFeedsRemoved(List<Feed> feeds);

    void onItemsCreated(Collection<UserBinder> binders);

    void onMeetStarted(String meetInfo);

    void showDashboard(DashboardSummary dashboard);

    void hideLoading();

    void updateCounts(int total, int successCount, int failedCount);

    void onBindersAdded(Collection<UserBinder> binders);
}
