package com.belrazo.binder.ui.flow.message;

import com.belrazo.binder.ui.flow.FeedListView;

/**
 * View contract for the text message details screen; it adds nothing to FeedListView.
 */
public interface TextMessageView extends FeedListView {
}
