package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;
import android.view.View;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The chat settings screen as ConversationPresenterImpl and its callbacks drive it.
 */
interface ConversationSettingsView extends BaseView {

    void onFinishRequested();

    void updateHeaderView();

    void updateNotificationView();

    void updateDuplicateView();

    void updateLeaveDeleteView();

    void onUserRelationPending(boolean isPending);

    void updateMembers(List<BoardMember> members, int memberCount, List<BoardMember> guests, int guestCount);

    void startInviteFlow(View view);

    void onInvitationSent();

    void onBinderStateChanged(UserBinder binder, boolean isActive);

    void showErrorDialog(int errorCode, DialogInterface.OnClickListener retry);

    void showOwnerDelegateDialog();
}
