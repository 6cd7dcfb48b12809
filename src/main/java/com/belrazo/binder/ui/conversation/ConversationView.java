package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.ui.vo.IdTitlePair;

import java.util.ArrayList;

/**
 * The conversation screen as its presenter drives it.
 */
public interface ConversationView extends BaseView {
    void setTitle(String title);

    void updateToolbar();

    void refreshBinderInfo();

    void updateMemberCount(int count);

    void setCallButtonVisible(boolean visible);

    void setFileSharingEnabled(boolean enabled);

    void setBinderOptionsVisible(boolean visible);

    void setEventsVisible(boolean visible);

    void showBinderContent();

    void onBinderUnavailable();

    void navigateToFeed(String feedId, long sequence);

    void openFeed(Feed feed);

    void openActionItem(ActionItem2 item);

    void openTodoItem(TodoItem item);

    void openPage(Page2 page);

    void showTask(Task task);

    void showCallProgress();

    void onCallStarted(BoardMember peer);

    void onCallFailed();

    void showMeetProgress();

    void onMeetStarted(String meetId);

    void showMembersToCall(ArrayList<IdTitlePair> members);

    void onShowProgress();

    void onPendingCleared();

    void onFilesUploaded();

    void showLargeFileWarning();

    void onWhiteboardCreated(BoardFile file);

    void onMembersInvited();

    void onInviteFailed(int errorCode, String message);

    void showOwnerDelegateOption();

    void showError(int errorCode, String message);

    void onBinderLoaded(Binder2 binder);

    void openFlow(ActionItem2 flow);

    void navigateToAudioCall(BoardMember peer);
}
