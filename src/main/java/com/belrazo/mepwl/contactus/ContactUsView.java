package com.belrazo.mepwl.contactus;

import com.belrazo.binder.base.BaseView;

/**
 * Contact Us View
 *
 */
public interface ContactUsView extends BaseView {

    /**
     * Show the Contact Us form
     */
    void showForm();

    /**
     * Show progress
     */
    void showProgress();

    /**
     * Show success UI
     */
    void showSuccess();

    /**
     * Show failed UI
     */
    void showError();
}
