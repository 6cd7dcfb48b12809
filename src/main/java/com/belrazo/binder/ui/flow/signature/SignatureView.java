package com.belrazo.binder.ui.flow.signature;

import com.belrazo.binder.ui.flow.FeedListView;

public interface SignatureView extends FeedListView {
    void showGenericError();

    void showFileDeletedError();

    void refresh();
}
