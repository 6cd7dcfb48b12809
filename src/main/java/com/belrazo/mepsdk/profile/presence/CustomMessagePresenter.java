package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.base.Presenter;

/**
 * Interface for editing customized Out Of Office messages
 */
public interface CustomMessagePresenter extends Presenter<CustomMessageView, Void> {

    /**
     * Save the new message
     */
    void addMessage(int status, String id, String msg);

}
