/*
 * Callbacks the card presenter uses to report a failure or to open the new conversation's binder.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;

public interface StartConversationCardView extends BaseView {
    void showErrorDialog();
    void openBinder(UserBinder uChat);
}
