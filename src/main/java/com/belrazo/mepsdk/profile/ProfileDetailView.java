package com.belrazo.mepsdk.profile;

import com.belrazo.binder.service.PresenceManager;
import com.belrazo.binder.base.BaseView;

/*
 * ProfileDetailView
 */
public interface ProfileDetailView extends BaseView {

    /**
     * Called when the presence status of the user has changed
     *
     * @param presenceData present status
     */
    void showPresence(PresenceManager.PresenceData presenceData);

}
