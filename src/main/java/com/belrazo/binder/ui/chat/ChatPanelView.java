/*
 * Declares the contract a chat panel screen implements so that a presenter can drive it without
 * touching Android views directly. The calls fall into a few groups: message calls that take a
 * UserBinder, list calls that take lists of Feed items with flags for jumping and animating,
 * scroll and refresh control, input enabling and clearing, and dialogs, alerts and detail screens.
 * Since it extends BaseView, the shared view calls come along too. Only hasMoreItems returns a
 * value; every other call is a one-way command from the presenter.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface ChatPanelView extends BaseView {

    void setBinder(Binder2 binder);

    void addMessage(UserBinder message);

    void insertMessage(UserBinder message, boolean bottom);

    void updateMessage(UserBinder message, boolean bottom);

    /**
     * Pairs the changed entity with a flag, so the same call serves both an ordinary status change
     * and one that is waiting on the network.
     */
    void updateStatus(EntityBase entityBase, boolean waitNetwork);

    void updateProgress(BoardMember member, long percentage);

    void setListItems(List<Feed> items);

    void appendItems(List<Feed> items);

    /**
     * refreshItems and updateItems both take a full Feed list plus a jump flag; only refreshItems
     * adds the animate flag.
     */
    void refreshItems(List<Feed> items, boolean jump, boolean animate);

    void updateItems(List<Feed> items, boolean jump);

    void removeItems(List<Feed> objects);

    void refresh();

    void clearList();

    void scrollToBottom();

    void setRefreshing(boolean refreshing);

    /**
     * Three separate flags, so the text field, attachment control and send button can each be
     * enabled or disabled on their own in one call.
     */
    void setControlsState(boolean sendTextEnable, boolean attachmentEnable, boolean sendButtonEnable);

    void dismiss();

    void setLoading(boolean loading, int resourceFlag);

    void clearInput();

    void setUnreadCount(int unreadCount);

    void showUnreadCount(int unreadCount);

    boolean hasMoreItems();

    void scrollToTop();

    void showAlert(int resId, String message);

    void showBinder(Binder2 binder, boolean requery);

    void showTitle(String title);

    void setProgress(int progress);

    void showErrorMessage(int errorCode, String message);

    void enableInput();

    void showInviteDialog(Feed binderInvitation, String binderName, String ownerName, String inviterName);

    void showMemberCount(int memberCount);

    void showItemMenu(Feed viewItem);

    void showPopup(View view);

    void showMembers(List<Bot> boardMembers);

    void showAttachment(String title, String url, BoardFile file);

    void showUsers(List<BoardMember> boardMembers);

    void addReceipt(BinderApi.ItemUpdate receipt);

    void removeItem(Feed object);

    void showChatDetails(BoardFile file, List<Page2> pageUris, String fileName, String title, String description);

    void showMessageAt(int position, UserBinder message);

    void showText(String title);

    void showToast(int resId, String text);

    void reload();

    void onCopyFailed();

    void showEmptyState();

    /**
     * The invitation could not be resent; index is the error code (3000: no network).
     */
    void updateItem(int index, UserBinder item);

    void onTimeChanged(long timeInMilli);
}
