/*
 * Registers with the default holder in bindModel and unregisters in cleanup; attachView and
 * detachView do nothing, so the view is never kept.
 */
package com.belrazo.mepsdk.invitation;

import com.belrazo.binder.event.DefaultHolders;

public class InvitePresenterImpl implements InvitePresenter {
    @Override
    public void attachView(InviteView view) {

    }

    @Override
    public void detachView() {

    }

    @Override
    public void cleanup() {
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    @Override
    public void bindModel(Void data) {
        DefaultHolders.getDefaultHolder().register(this);
    }
}
