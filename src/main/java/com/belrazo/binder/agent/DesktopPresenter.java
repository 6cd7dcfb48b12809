package com.belrazo.binder.agent;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.User2;

/**
 * Presenter for the desktop list.
 */
public interface DesktopPresenter extends Presenter<AgentListView, User2> {

    /**
     * Send the desktop app download link.
     */
    void sendDownloadLink();

}
