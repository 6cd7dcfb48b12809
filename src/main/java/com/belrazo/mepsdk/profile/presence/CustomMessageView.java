package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.base.BaseView;

/**
 * The MVP (Model-View-Presenter) View for editing customized Out Of Office messages
 */
public interface CustomMessageView extends BaseView {

    /**
     * Close the current page
     */
    void close();

}
