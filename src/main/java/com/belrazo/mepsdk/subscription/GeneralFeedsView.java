package com.belrazo.mepsdk.subscription;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;

import java.util.Collection;
import java.util.List;

/**
 * The general feeds screen: the feeds and one tab per feed board.
 */
public interface GeneralFeedsView extends BaseView {

    void onFeedsAdded(List<GeneralFeedData> feeds);

    void onFeedsUpdated(List<GeneralFeedData> feeds);

    void onFeedsReplaced(List<GeneralFeedData> feeds);

    void onEntitiesRemoved(List<Feed> entry);

    void onBoardsLoaded(List<UserBinder> boards);

    void onBoardsRemoved(Collection<UserBinder> boards);

    void onBoardsAdded(Collection<UserBinder> boards);
}
