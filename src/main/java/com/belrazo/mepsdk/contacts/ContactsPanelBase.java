/*
 * Declares an empty subclass of UserProfilePresenter that adds no behaviour.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.mepsdk.profile.UserProfileContract;

public class ContactsPanelBase extends
        UserProfileContract.UserProfilePresenter {

}
