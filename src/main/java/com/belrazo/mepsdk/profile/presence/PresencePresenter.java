/*
 * Presenter contract behind the Out Of Office editor: it lists the predefined messages, saves
 * dates with a chosen message, turns Out Of Office off and deletes a message.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.base.Presenter;

import java.util.List;

public interface PresencePresenter extends Presenter<PresenceView, Void> {
    /**
     * Return the out-of-office predefined messages
     */
    List<PresenceMessage> getMessages();

    void save(long startTime, long endTime, PresenceMessage selected);

    void disableOoo();

    void delete(PresenceMessage message);

}
