package com.belrazo.binder.ui.flow.comment;

import com.belrazo.binder.model.entity.Feed;

import java.util.List;

import com.belrazo.binder.ui.flow.FeedListView;

/**
 * View contract for the position-comment screen.
 */
public interface PositionCommentView extends FeedListView {
    void notifyFeedsChanged(List<Feed> feeds);
}
