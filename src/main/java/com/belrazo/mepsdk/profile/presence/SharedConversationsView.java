/*
 * View contract that the shared conversations presenter drives, receiving the list of
 * conversations to display.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface SharedConversationsView extends BaseView {
    void showConversations(List<UserBinder> conversations);
}
