package com.belrazo.mepsdk.chat;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;

/**
 * The screen ChatUserCheckPresenter drives.
 */
public interface ChatCheckView extends BaseView {

    void onBinderLoaded(Binder2 binder, UserRelation relation);

    void onEmailUserFound(Stage member);

    void onPhoneUserFound(Stage member);

    void onInvitationSent(boolean success);

    void showError(int errorCode);
}
