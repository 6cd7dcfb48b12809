/*
 * Receives ChannelPresenter's results: a loaded binder, a member lookup (null when the lookup
 * fails), errors and the invitation text.
 */
package com.belrazo.mepsdk.social;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserBinder;

public interface ChannelView extends BaseView {
    void onBinderLoaded(UserBinder userBinder);

    void onMemberChecked(Stage stage);

    void showError(int i, String str);

    void showInvitationMessage(String str);
}
