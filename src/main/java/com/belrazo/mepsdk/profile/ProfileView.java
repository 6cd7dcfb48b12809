/*
 * Callbacks a ProfilePresenter uses to drive a profile screen: member info, quick link changes,
 * recent feed items, contacts and clearing data. An implementing fragment may leave some of them
 * empty; both shown fragments implement clearData by resetting the SSO login flag.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.dashboard.QuickLinkData;

import java.util.Collection;
import java.util.List;

public interface ProfileView extends ProfileDetailView {
    void clearData();

    void addQuickLinks(List<QuickLinkData> links);

    void showQuickLinks(List<QuickLinkData> links);

    void updateQuickLinks(List<QuickLinkData> links);

    void setRecentItems(List<Feed> recentItems);

    void showUserInfo(OrgMember user);

    void addContacts(Collection<UserBinder> contacts);
}
