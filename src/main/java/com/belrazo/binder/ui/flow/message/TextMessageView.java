package com.belrazo.binder.ui.flow.message;

import com.belrazo.binder.ui.flow.FeedListView;

/**
 * View contract for the text message details screen.
 */
public interface TextMessageView extends FeedListView {
    void notifyFeedUpdated();

    void notifyFeedDeleted();

    void openAccountLink(String url);
}
