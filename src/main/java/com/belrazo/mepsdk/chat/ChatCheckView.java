package com.belrazo.mepsdk.chat;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserRelation;

/**
 * The screen ChatUserCheckPresenter drives.
 */
public interface ChatCheckView extends BaseView {

    void onBinderLoaded(BinderObject binder, UserRelation relation);

    void onEmailUserFound(BizGroupMember member);

    void onPhoneUserFound(BizGroupMember member);

    void onInvitationSent(boolean success);

    void showError(int errorCode);
}
