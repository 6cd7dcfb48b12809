package com.belrazo.mepsdk.chat;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;

/**
 * The screen ChatUserCheckPresenter drives.
 */
public interface ChatCheckView extends BaseView {

    void onBinderLoaded(BinderObject binder, UserRelation relation);

    void onEmailUserFound(Stage member);

    void onPhoneUserFound(Stage member);

    void onInvitationSent(boolean success);

    void showError(int errorCode);
}
