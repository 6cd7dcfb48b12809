package com.belrazo.mepwl.contactus;

import com.belrazo.binder.base.Presenter;

/**
 * The Presenter layer of Contact Us which submits the contact form
 */
public interface ContactUsPresenter extends Presenter<ContactUsView, Void> {

    /**
     * Submit the user's email address, name and message
     */
    void submit(String email, String name, String message);

}
