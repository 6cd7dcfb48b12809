/*
 * Screen contract through which the create-chat presenter opens a newly created chat.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;

public interface CreateChatView extends BaseView  {

    void openChat(UserBinder binder);
}
