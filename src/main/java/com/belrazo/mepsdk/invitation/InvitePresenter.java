/*
 * Presenter contract for the invite screen, with a Void model and no added methods.
 */
package com.belrazo.mepsdk.invitation;

import com.belrazo.binder.base.Presenter;

public interface InvitePresenter extends Presenter<InviteView, Void> {
}
