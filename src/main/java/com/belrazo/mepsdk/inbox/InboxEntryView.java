/*
 * Lists the calls a presenter makes on the inbox screen: replacing or incrementally changing the
 * new-client and pending lists, reporting a resend outcome or failure, and opening a conversation.
 */
package com.belrazo.mepsdk.inbox;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;

import java.util.List;

public interface InboxEntryView extends BaseView {
    void showNewClients(List<UserRelation> userRelations);

    void addPending(List<UserBinder> userBinders);

    void removePending(List<UserBinder> userBinders);

    void showFailure(int statusCode, UserBinder failedItem);

    void updateStatus(UserBinder binder, boolean isSuccess);

    void openBinderActivity(UserBinder userBinder);

    void showToast(String msgContent);

    void setPendingItems(List<UserBinder> userBinders);
}
