/*
 * Lists the screen actions the business card presenter may call: rendering the card or invalid
 * page, showing errors, and leaving to chat, a contact or onboarding.
 */
package com.belrazo.mepwl.invitation;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;

public interface BusinessCardView extends BaseView {
    void showUserCard(final Stage contact, String token);
    void showErrorDialog(int code);
    void finishWithSession(String session);
    void joinBinder(UserRelation relation);
    void showInvalidLink();
    void openBinder(UserRelation relation);
    void openOnboarding(String token);
}
