package com.belrazo.binder.ui.flow.comment;

import com.belrazo.binder.ui.flow.FeedListView;

/**
 * Marker type for the position-comment screen; it adds nothing to FeedListView.
 */
public interface PositionCommentView extends FeedListView {
}
