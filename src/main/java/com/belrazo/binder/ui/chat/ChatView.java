/*
 * Declares what a chat screen's controller offers on top of Presenter, bound to a ChatPanelView
 * and a UserBinder. Its methods cover showing and refreshing feeds, read and loading state,
 * sending text and files, editing mentions, commenting, and deleting items by kind. It holds no
 * state, so every behavior and any required call order comes from the implementing class.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface ChatView extends Presenter<ChatPanelView, UserBinder> {
    void showFeedItem(Feed feed, UserBinder binder, long time);

    boolean isReady();

    boolean isLoggedIn();

    boolean isNetworkAvailable();

    void refreshList();

    void refreshFeeds();

    void updateTimestamp(String timestamp, Long time);

    /**
     * The mention methods all pair text with a list of chat URLs. addMentions is the only one that
     * takes a url instead of a Feed.
     */
    void addMentions(String text, String url, List<String> list);

    void showFileList(BoardFile file, List<Page2> pages);

    void openFileViewer(Feed feed, String text, long id, String mimeType);

    boolean isInEditMode();

    void setLoading(boolean loading);

    void setOnlineState(boolean online, Integer state, boolean notify);

    boolean isInForeground();

    void showReply(UserBinder binder);

    boolean checkPermission(int permission, String name);

    /**
     * Unlike the other comment methods, this one also takes a token, a bot id and a base URL.
     */
    void postComment(Feed feed, String text, String token, String botId, String baseUrl);

    void showTitle(String title);

    boolean hasMoreFeeds();

    boolean canLoadMore();

    boolean validateInput(String text, String content, String extra);

    void updateMentions(Feed feed, String newText, List<String> chatURLs);

    void sendFile(String text, String filePath, long resourceId, String mimeType, List<String> tags);

    void replaceMentions(Feed feed, String newText, List<String> chatURLs);

    void removeMentions(Feed feed, String text, List<String> chatURLs);

    void deleteMentions(Feed feed, String text, List<String> chatURLs);

    boolean isFeedLoading();

    void setRefreshing(boolean refreshing);

    void setEmptyVisible(boolean visible);

    int getUnreadCount();

    void onFeedDisplayed(Feed feed);

    void markFeedRead(Feed feed);

    void scrollToBottom();

    boolean isFeedEmpty();

    void setFeedSelected(Feed feed, boolean selected);

    void setFeedHighlighted(Feed feed, boolean highlighted);

    void showFeedMenu(Feed feed);

    void setScrollEnabled(boolean enabled);

    /**
     * The history limit is given in days.
     */
    void showHistoryLimit(long days);

    boolean isScrolledToEnd();

    void onFeedReplyClicked(Feed feed);

    void onFeedClicked(Feed feed);

    void showFeedPreview(Feed feed);

    void onFeedLongClicked(Feed feed);

    void hideKeyboard();

    void showFiles(List<BoardFile> files);

    void showMembers(String title, List<String> chatURLs);

    boolean canShowAttachment(BoardMember member);

    void showAttachment(BoardMember member);

    void showSelectedItems(String feedId, List<Page2> items, boolean link);

    void onBackPressed();

    void showPopupMenu(View v);

    void setPinned(ActionItem2 item, boolean pinned);

    void showInfo(Task task);

    void showLoading();

    void dismissLoading();

    void showErrorMessage(String message);

    void openContactCard(String feedId, BinderFileResource file);

    void showOwnerInfo(Feed feed, BinderFileResource owner);

    void onFeedDeleted(Feed feed);

    void onFeedUpdated(Feed feed);

    void showFeedDetails(Feed feed);

    void bindBinder(UserBinder binder);

    /**
     * Links the controller to a ChatFragment, separately from the ChatPanelView given through
     * Presenter.
     */
    void setFragment(ChatFragment fragment);

    void setAutoMarkRead(boolean autoMarkRead);

    boolean canUpdateUnreadIndicator();

    boolean hasPendingAction();

    boolean isMentionDisabled();

    /**
     * This overload attaches a resource id and a MIME type to the message. The next one sends only
     * plain and rich text.
     */
    void sendTextMessage(String text, String richText, long resourceId, String mimeType, List<String> mentions);

    void sendTextMessage(String text, String richText, List<String> mentions);

    /**
     * Text typed in the to-do input mode: it becomes a to-do of the conversation.
     */
    void sendText(String text, List<String> mentions);

    /**
     * The comment methods differ by target: a feed, an item or a meet. Each takes the mentions as
     * a list separate from the text.
     */
    void commentOnFeed(Feed feed, String text, List<String> mentions);

    void commentOnItem(Feed feed, String text, List<String> mentions);

    void commentOnMeet(Feed feed, String text, List<String> mentions);

    void addTodo(Feed feed, String todo, List<String> mentions);

    void setFavorite(Feed feed, boolean favorite);

    void showComment(BinderItem2 comment, boolean edit);

    void joinMeet(Feed feed, UserBinder meet, Object meetInfo);

    void openAttachment(Feed feed);

    void openBinder(UserBinder binder);

    void cancelUploading(Feed feed);

    /**
     * Deletion has one method per feed kind: chat reply, page reply, to-do reply, pure to-do, flow
     * attachment, to-do attachment and signature file.
     */
    void deleteChatReply(Feed feed);

    void deletePageReply(Feed feed);

    void deleteTodoReply(Feed feed);

    void deletePureTodo(Feed feed);

    void deleteFlowAttachment(Feed feed);

    void deleteTodoAttachment(Feed feed);

    void deleteSignatureFile(Feed feed);

    /**
     * Replaces the conversation's description, as edited on the description editor.
     */
    void updateDescription(String description);
}
