/*
 * Presenter contract for the read receipts screen, bound to a Binder2 and asked to load receipts
 * for one message.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;

public interface ReadReceiptsPresenter extends Presenter<ReadReceiptsView, Binder2> {
    void loadReadReceipts(Feed message);
}
