/*
 * Adds the connect action to the business card screen's presenter.
 */
package com.belrazo.mepwl.invitation;

import com.belrazo.binder.base.Presenter;

public interface BusinessCardPresenter extends Presenter<BusinessCardView, Void> {

    void connect();
}
