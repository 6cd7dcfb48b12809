/*
 * Presenter contract for the shared conversations screen, binding a SharedConversationsView to a
 * User2.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.User2;

public interface SharedConversationsPresenter extends Presenter<SharedConversationsView, User2> {
}
