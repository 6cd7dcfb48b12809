/*
 * Presenter contract for the status list: builds its items, deletes an entry, sets a status.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.base.Presenter;

import java.util.List;

public interface PresenceStatusPresenter extends Presenter<PresenceStatusView, Void> {
    void deleteStatus(PresenceMessage message);
    List<PresenceMessage> getItems();
    void updateStatus(PresenceMessage s);
}
