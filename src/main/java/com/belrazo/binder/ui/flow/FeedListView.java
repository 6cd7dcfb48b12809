/*
 * Screen-side contract for a feed list, extending BaseView. Through it, the screen receives feed
 * batches, the current flow, mention candidates, permission and access changes, file events and
 * navigation requests.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface FeedListView extends BaseView {

    void notifyFeedDataChanged();

    void onAdapterRefresh();

    void updateActionState();

    void onFlowModeChanged();

    void onBinderDeleted();

    /**
     * setFeeds, removeFeeds, onFeedsInserted, onFeedsAppended, addFeeds and updateFeeds all take a
     * list of Feed, so the method chosen is the only sign of how the batch should be applied.
     */
    void setFeeds(List<Feed> feeds);

    void removeFeeds(List<Feed> feeds);

    void setFlow(ActionItem2 flow);

    /**
     * Takes a list of Bot, while setMentionUsers2 carries BoardMember entries instead.
     */
    void setMentionUsers(List<Bot> result);

    void setMentionUsers2(List<BoardMember> result);

    void onFlowPermissionChanged(boolean isOwner);

    void onFeedsInserted(List<Feed> feeds);

    void onFeedsAppended(List<Feed> feeds);

    void onFileClicked(BoardFile file);

    void showToast(int resId, String message);

    void openUrl(String url);

    void getInstance();

    void onClose();

    void showImportDialog();

    void onCloseClicked();

    void onFlowLoaded(ActionItem2 flow);

    void setAccessRestricted(boolean restricted);

    void showFileSizeWarning();

    void hideUploadProgress();

    /**
     * Receives the raw error code together with its message.
     */
    void showError(int errorCode, String message);

    void onWhiteboardCreated(BoardFile file);

    void showRecentPages(List<BoardMember> members);

    void showBots(List<Bot> bots);

    void refreshFlowInfo();

    void refreshFlowStatus();

    void refreshAttachments();

    void onFlowRemoved();

    void onFlowOpenFailed();

    void onSettingsLoaded();

    void addFeeds(List<Feed> feeds);

    void updateFeeds(List<Feed> feeds);
}
