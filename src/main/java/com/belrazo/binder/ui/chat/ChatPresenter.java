package com.belrazo.binder.ui.chat;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.service.FlowServiceImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presenter of the chat of one conversation: loads the feeds page by page, follows their
 * changes, sends and edits messages and comments, and carries out the actions on feed items
 * through the binder's feed repository.
 */
public class ChatPresenter implements ChatView, ChatFeedDataSource, BinderRepository2.BinderListener {
    private static final String TAG = "ChatPresenter";
    /** Feeds asked for per page. */
    static final int PAGE_SIZE = 30;

    private ChatPanelView view;
    private ChatFragment fragment;
    private UserBinder userBinder;
    private Binder2 binder;
    private BinderRepository2 repository;
    private BinderServiceImpl service;
    private final List<BoardMember> members = new ArrayList<>();
    private final List<Feed> feeds = new ArrayList<>();
    private final List<Feed> uploading = new ArrayList<>();
    private boolean loading;
    private boolean hasMore = true;
    private boolean ready;
    private boolean editMode;
    private boolean foreground = true;
    private boolean autoMarkRead;
    private boolean scrollEnabled = true;
    private boolean online = true;
    private int unreadCount;
    private long lastReadTime;
    private long historyLimit;
    private Feed selectedFeed;
    private Feed highlightedFeed;

    public ChatPresenter() {
    }

    ChatPresenter(BinderRepository2 repository) {
        this.repository = repository;
    }

    // ---- Presenter

    @Override
    public void bindModel(UserBinder data) {
        bindBinder(data);
    }

    @Override
    public void bindBinder(UserBinder data) {
        this.userBinder = data;
        if (data == null) {
            return;
        }
        binder = new Binder2();
        binder.setObjectId(data.getBoardId());
        if (repository == null) {
            repository = new BoardFeedManager();
        }
        repository.setBinderListener(binder, this);
        if (service == null) {
            service = new BinderServiceImpl(binder);
            service.setBinderListener(new BinderApi.BinderListenerAdapter() {
                @Override
                public void onOnlineChanged(boolean online) {
                }

                @Override
                public void onError2(int error, String message) {
                }

                @Override
                public void onPageProgress(BoardMember member, long timestamp) {
                    if (view != null) {
                        view.updateProgress(member, timestamp);
                    }
                }

                @Override
                public void onItemUpdate(BinderApi.ItemUpdate update) {
                    if (view != null) {
                        view.addReceipt(update);
                    }
                }

                // the service reports joined members here and removed ones in onPagesChanged
                @Override
                public void onPagesRemoved2(List<BoardMember> added) {
                    members.addAll(added);
                    showMentionMembers();
                }

                @Override
                public void onPagesChanged(List<BoardMember> removed) {
                    members.removeAll(removed);
                    showMentionMembers();
                }
            });
            service.subscribeUserBinder(data, null);
            // the members that can be @mentioned in the input
            service.subscribeMembers(true, new Callback<List<BoardMember>>() {
                @Override
                public void onCompleted(List<BoardMember> result) {
                    members.clear();
                    members.addAll(result);
                    showMentionMembers();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.w(TAG, "subscribeMembers: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void showMentionMembers() {
        if (view != null) {
            view.showUsers(new ArrayList<>(members));
        }
    }

    @Override
    public void attachView(ChatPanelView view) {
        this.view = view;
        if (view != null && binder != null) {
            view.setBinder(binder);
            loadFeeds();
            showActiveTransactions();
            if (!members.isEmpty()) {
                showMentionMembers();
            }
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (service != null) {
            service.cleanup();
            service = null;
        }
        if (repository != null) {
            repository.cleanup();
            repository = null;
        }
        feeds.clear();
        fragment = null;
    }

    @Override
    public void setFragment(ChatFragment fragment) {
        this.fragment = fragment;
    }

    // ---- loading

    private void loadFeeds() {
        if (repository == null || loading) {
            return;
        }
        loading = true;
        repository.loadBinders(new Callback<Collection<Feed>>() {
            @Override
            public void onCompleted(Collection<Feed> result) {
                loading = false;
                ready = true;
                feeds.clear();
                if (result != null) {
                    feeds.addAll(result);
                }
                sortFeeds();
                hasMore = feeds.size() >= PAGE_SIZE;
                if (view != null) {
                    view.setLoading(false, 0);
                    setOnlineState(online, null, false);
                    view.setListItems(visibleFeeds());
                    updateUnread();
                    if (feeds.isEmpty()) {
                        view.showEmptyState();
                    }
                    // the pending-client bar shows while the relation is pending, as the
                    // conversation's settings tell it
                    int channelStatus = ConversationUtils.getChannelStatus(userBinder);
                    view.setRefreshing(!userBinder.isLocal() && (channelStatus == 10 || channelStatus == 20));
                    // the banners: the join requests waiting on approval (status 10, as their list
                    // takes them) and the files waiting on my signature
                    int requests = 0;
                    for (Feed f : feeds) {
                        if (f.getStatus() == 10) {
                            requests++;
                        }
                    }
                    view.setUnreadCount(requests);
                    view.setProgress((int) userBinder.getUserBoardWaitingSignatures());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                loading = false;
                ready = true;
                if (view != null) {
                    view.setLoading(false, 0);
                    view.showErrorMessage(errorCode, message);
                }
            }
        });
    }

    /**
     * Shows how many of the board's tasks wait on me: assigned to me with status 30 or less, as
     * the task list opened from the banner takes them.
     */
    private void showActiveTransactions() {
        if (service == null) {
            return;
        }
        service.subscribeTransactions(new Callback<List<Task2>>() {
            @Override
            public void onCompleted(List<Task2> result) {
                int active = 0;
                for (Task2 task : result) {
                    if (task != null && task.isAssignedToMe() && task.getStatus() <= 30) {
                        active++;
                    }
                }
                if (view != null) {
                    view.showUnreadCount(active);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "subscribeTransactions: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Called by the chat screen while the user types (at most every 4 s): tells the other members
     * that this user is typing.
     */
    @Override
    public void refreshFeeds() {
        if (service != null) {
            service.sendTypingIndication(null);
        }
    }

    /**
     * Loads the page of feeds older than the oldest one shown and puts it on top of the list.
     */
    private void loadOlderFeeds() {
        if (repository == null || loading || !hasMore) {
            if (view != null) {
                view.refreshItems(null, true, false);
            }
            return;
        }
        Long first = feeds.isEmpty() ? null : feeds.get(0).getFeedSequence();
        loading = true;
        repository.loadBindersPaged(first, PAGE_SIZE, 0, new Callback<Collection<Feed>>() {
            @Override
            public void onCompleted(Collection<Feed> result) {
                loading = false;
                List<Feed> older = new ArrayList<>();
                if (result != null) {
                    for (Feed f : result) {
                        if (indexOf(f) < 0) {
                            older.add(f);
                        }
                    }
                }
                hasMore = older.size() >= PAGE_SIZE;
                feeds.addAll(0, older);
                sortFeeds();
                if (view != null) {
                    view.refreshItems(older, true, false);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                loading = false;
                if (view != null) {
                    view.refreshItems(null, true, false);
                    view.showErrorMessage(errorCode, message);
                }
            }
        });
    }

    @Override
    public void refreshList() {
        if (view != null) {
            view.refreshItems(visibleFeeds(), false, false);
        }
    }

    private void sortFeeds() {
        Collections.sort(feeds, new Comparator<Feed>() {
            @Override
            public int compare(Feed a, Feed b) {
                return Long.compare(a.getFeedSequence(), b.getFeedSequence());
            }
        });
    }

    private int indexOf(Feed feed) {
        if (feed == null || feed.getId() == null) {
            return -1;
        }
        for (int i = 0; i < feeds.size(); i++) {
            if (feed.getId().equals(feeds.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The feeds inside the history window; older ones are left out.
     */
    List<Feed> visibleFeeds() {
        if (historyLimit <= 0) {
            return new ArrayList<>(feeds);
        }
        List<Feed> visible = new ArrayList<>();
        for (Feed f : feeds) {
            if (f.getTimestamp() >= historyLimit) {
                visible.add(f);
            }
        }
        return visible;
    }

    List<Feed> getFeeds() {
        return feeds;
    }

    // ---- repository listener

    @Override
    public void onBindersAdded(List<Feed> added) {
        List<Feed> fresh = new ArrayList<>();
        for (Feed f : added) {
            if (indexOf(f) < 0) {
                fresh.add(f);
            }
        }
        feeds.addAll(fresh);
        sortFeeds();
        int newUnread = 0;
        for (Feed f : fresh) {
            if (!f.isActorMyself() && f.getTimestamp() > lastReadTime) {
                newUnread++;
            }
        }
        unreadCount += newUnread;
        if (view != null) {
            view.updateItems(fresh, true);
            if (autoMarkRead && foreground) {
                markAllRead();
            } else if (newUnread > 0) {
                view.setLoading(true, newUnread);
            }
        }
    }

    @Override
    public void onBindersUpdated(List<Feed> updated) {
        for (Feed f : updated) {
            int i = indexOf(f);
            if (i >= 0) {
                feeds.set(i, f);
            }
        }
        if (view != null) {
            view.appendItems(updated);
        }
    }

    @Override
    public void onBindersRemoved(List<Feed> removed) {
        for (Feed f : removed) {
            int i = indexOf(f);
            if (i >= 0) {
                feeds.remove(i);
            }
        }
        if (view != null) {
            view.removeItems(removed);
        }
    }

    @Override
    public void onReset() {
        feeds.clear();
        hasMore = true;
        if (view != null) {
            view.clearList();
        }
        loadFeeds();
    }

    // ---- unread

    private void updateUnread() {
        unreadCount = 0;
        for (Feed f : feeds) {
            if (!f.isActorMyself() && f.getTimestamp() > lastReadTime) {
                unreadCount++;
            }
        }
        if (autoMarkRead && foreground) {
            markAllRead();
        }
    }

    private void markAllRead() {
        if (!feeds.isEmpty()) {
            lastReadTime = Math.max(lastReadTime, feeds.get(feeds.size() - 1).getTimestamp());
        }
        unreadCount = 0;
        if (view != null) {
            view.setLoading(false, 0);
        }
    }

    @Override
    public void setAutoMarkRead(boolean autoMarkRead) {
        this.autoMarkRead = autoMarkRead;
    }

    @Override
    public boolean canUpdateUnreadIndicator() {
        return !autoMarkRead || !foreground;
    }

    /**
     * The chat screen binds its pending-client banner with this, as the conversation settings do
     * with the social type: 10 tells that the client unfollowed the account rather than left.
     */
    @Override
    public int getUnreadCount() {
        return userBinder != null ? userBinder.getSocialType() : 0;
    }

    int unreadMessages() {
        return unreadCount;
    }

    @Override
    public void onFeedDisplayed(Feed feed) {
        if (feed != null && autoMarkRead) {
            markFeedRead(feed);
        }
    }

    @Override
    public void markFeedRead(Feed feed) {
        if (feed == null || feed.getTimestamp() <= lastReadTime) {
            return;
        }
        lastReadTime = feed.getTimestamp();
        int count = 0;
        for (Feed f : feeds) {
            if (!f.isActorMyself() && f.getTimestamp() > lastReadTime) {
                count++;
            }
        }
        unreadCount = count;
    }

    /**
     * Called when the user jumps to the newest messages: everything counts as read.
     */
    @Override
    public void updateTimestamp(String timestamp, Long time) {
        if (time != null) {
            lastReadTime = Math.max(lastReadTime, time);
        } else {
            markAllRead();
        }
        if (view != null) {
            view.scrollToBottom();
        }
    }

    @Override
    public void showHistoryLimit(long time) {
        historyLimit = time;
        if (view != null) {
            view.refreshItems(visibleFeeds(), false, false);
        }
    }

    // ---- sending

    private Callback<Void> sendCallback() {
        return new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.clearInput();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showMemberCount(errorCode);
                }
            }
        };
    }

    private boolean canSend(String text) {
        return repository != null && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim()) && !isReadOnly();
    }

    @Override
    public void sendTextMessage(String text, String richText, long resourceId, String mimeType, List<String> mentions) {
        sendTextMessage(text, richText, mentions);
    }

    @Override
    public void sendTextMessage(String text, String richText, List<String> mentions) {
        if (!canSend(text)) {
            return;
        }
        repository.sharePages(text, richText, mentions, null, sendCallback());
    }

    @Override
    public void sendText(String text, List<String> mentions) {
        if (!canSend(text)) {
            return;
        }
        repository.fetchBinderShare(text.trim(), null, mentions, new Callback<Task>() {
            @Override
            public void onCompleted(Task result) {
                if (view != null) {
                    view.clearInput();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showErrorMessage(errorCode, message);
                }
            }
        });
    }

    /**
     * A reply quotes the feed it answers; while editing, the feed's own comment is updated instead.
     */
    @Override
    public void commentOnFeed(Feed feed, String text, List<String> mentions) {
        if (!canSend(text)) {
            return;
        }
        if (editMode && feed != null) {
            repository.createPages(feed, text, null, mentions, sendCallback());
            return;
        }
        EntityOwner owner = new EntityOwner(feed);
        repository.sharePages(text, null, mentions, owner.get(), sendCallback());
    }

    @Override
    public void commentOnItem(Feed feed, String text, List<String> mentions) {
        commentOnFeed(feed, text, mentions);
    }

    @Override
    public void commentOnMeet(Feed feed, String text, List<String> mentions) {
        if (!canSend(text)) {
            return;
        }
        UserBinder meet = feed != null ? feed.getMeet() : null;
        repository.sharePages(text, null, mentions, meet, sendCallback());
    }

    @Override
    public void addTodo(Feed feed, String todo, List<String> mentions) {
        sendText(todo, mentions);
    }

    /**
     * A bot button's postback: the payload goes to the bot's callback on the server.
     */
    @Override
    public void postComment(Feed feed, String text, String token, String botId, String baseUrl) {
        if (feed == null || TextUtils.isEmpty(baseUrl)) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        new BotPostBackTask(feed, botId, token, baseUrl, text, view).execute();
    }

    @Override
    public void sendFile(String text, String filePath, long duration, String name, List<String> tags) {
        if (repository == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        repository.uploadPage(repository.getBinderById(filePath), filePath, duration, name != null ? name : text, sendCallback());
    }

    @Override
    public void updateMentions(Feed feed, String newText, List<String> mentions) {
        if (feed != null && canSend(newText)) {
            repository.createPages(feed, newText, null, mentions, sendCallback());
        }
    }

    @Override
    public void replaceMentions(Feed feed, String newText, List<String> mentions) {
        updateMentions(feed, newText, mentions);
    }

    @Override
    public void removeMentions(Feed feed, String text, List<String> mentions) {
        updateMentions(feed, text, mentions);
    }

    @Override
    public void deleteMentions(Feed feed, String text, List<String> mentions) {
        updateMentions(feed, text, mentions);
    }

    @Override
    public void addMentions(String text, String url, List<String> list) {
        sendTextMessage(text, null, list);
    }

    @Override
    public boolean validateInput(String text, String content, String extra) {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim()) && !isReadOnly();
    }

    @Override
    public boolean isMentionDisabled() {
        return isReadOnly();
    }

    // ---- actions on feeds

    private Callback<Void> actionCallback() {
        return new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showErrorMessage(errorCode, message);
                }
            }
        };
    }

    @Override
    public void setFavorite(Feed feed, boolean favorite) {
        if (repository != null && feed != null) {
            repository.setBinderLocked(feed, favorite, actionCallback());
        }
    }

    @Override
    public void cancelUploading(Feed feed) {
        if (feed == null) {
            return;
        }
        uploading.remove(feed);
        if (repository != null) {
            repository.deleteBinder(feed, actionCallback());
        }
    }

    private void deleteFeed(Feed feed, boolean resourceOnly) {
        if (repository != null && feed != null) {
            repository.setBinderHidden(feed, resourceOnly, actionCallback());
        }
    }

    @Override
    public void deleteChatReply(Feed feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deletePageReply(Feed feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deleteTodoReply(Feed feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deletePureTodo(Feed feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deleteFlowAttachment(Feed feed) {
        deleteFeed(feed, true);
    }

    @Override
    public void deleteTodoAttachment(Feed feed) {
        deleteFeed(feed, true);
    }

    @Override
    public void deleteSignatureFile(Feed feed) {
        deleteFeed(feed, true);
    }

    @Override
    public void onFeedDeleted(Feed feed) {
        onBindersRemoved(Collections.singletonList(feed));
    }

    @Override
    public void onFeedUpdated(Feed feed) {
        onBindersUpdated(Collections.singletonList(feed));
    }

    @Override
    public void showComment(BinderItem2 comment, boolean edit) {
        editMode = edit;
        if (view != null && comment != null) {
            view.showText(comment.getText());
        }
    }

    @Override
    public boolean hasPendingAction() {
        return !uploading.isEmpty() || loading;
    }

    // ---- navigation, handed to the view

    @Override
    public void showFeedItem(Feed feed, UserBinder binder, long time) {
        if (view != null && feed != null) {
            view.showItemMenu(feed);
        }
    }

    @Override
    public void showFeedMenu(Feed feed) {
        if (view != null) {
            view.showItemMenu(feed);
        }
    }

    @Override
    public void onFeedLongClicked(Feed feed) {
        showFeedMenu(feed);
    }

    @Override
    public void onFeedClicked(Feed feed) {
        setFeedSelected(feed, true);
    }

    @Override
    public void onFeedReplyClicked(Feed feed) {
        editMode = false;
        selectedFeed = feed;
    }

    @Override
    public void showFeedPreview(Feed feed) {
        showFeedMenu(feed);
    }

    @Override
    public void showFeedDetails(Feed feed) {
        showFeedMenu(feed);
    }

    @Override
    public void setFeedSelected(Feed feed, boolean selected) {
        selectedFeed = selected ? feed : null;
        // The chat screen's delete (menu and confirmation dialogs) unselects the feed this way.
        if (!selected) {
            deleteFeed(feed, false);
        }
    }

    @Override
    public void setFeedHighlighted(Feed feed, boolean highlighted) {
        highlightedFeed = highlighted ? feed : null;
        int i = indexOf(feed);
        if (view != null && i >= 0 && highlighted) {
            view.showMessageAt(i, userBinder);
        }
    }

    @Override
    public void openAttachment(Feed feed) {
        if (view != null && feed != null) {
            view.showAttachment(feed.getTitle(), null, feed.getFile());
        }
    }

    /**
     * Sends a recorded voice reply (filePath, duration in ms) to the feed.
     */
    @Override
    public void openFileViewer(Feed feed, String filePath, long duration, String name) {
        if (repository == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        repository.uploadPage(feed, filePath, duration, name, sendCallback());
    }

    @Override
    public void showFileList(BoardFile file, List<Page2> pages) {
        if (view != null) {
            view.showChatDetails(file, pages, file != null ? file.getName() : null, null, null);
        }
    }

    @Override
    public void showFiles(List<BoardFile> files) {
        if (view != null && files != null && !files.isEmpty()) {
            BoardFile first = files.get(0);
            view.showAttachment(first.getName(), null, first);
        }
    }

    @Override
    public void showSelectedItems(String feedId, List<Page2> items, boolean link) {
        if (view != null && items != null && !items.isEmpty()) {
            view.showChatDetails(null, items, null, feedId, null);
        }
    }

    @Override
    public void openContactCard(String feedId, BinderFileResource file) {
        if (view != null && file != null) {
            view.showAttachment(file.getName(), file.getUrl(), file.getResourceFile());
        }
    }

    @Override
    public void showOwnerInfo(Feed feed, BinderFileResource owner) {
        openContactCard(feed != null ? feed.getId() : null, owner);
    }

    @Override
    public void openBinder(UserBinder target) {
        if (view != null && target != null) {
            Binder2 b = new Binder2();
            b.setObjectId(target.getBoardId());
            view.showBinder(b, true);
        }
    }

    @Override
    public void showReply(UserBinder binder) {
        openBinder(binder);
    }

    @Override
    public void joinMeet(Feed feed, UserBinder meet, Object meetInfo) {
        if (view != null && meet != null) {
            view.showAlert(0, meet.getName());
        }
    }

    @Override
    public void showMembers(String title, List<String> chatURLs) {
        if (view != null && binder != null) {
            view.showUsers(binder.getMembers());
        }
    }

    @Override
    public boolean canShowAttachment(BoardMember member) {
        return member != null && !isReadOnly();
    }

    @Override
    public void showAttachment(BoardMember member) {
        if (view != null && member != null) {
            view.showUsers(Collections.singletonList(member));
        }
    }

    /**
     * Pins the message's thread to the conversation (its bookmark), or takes the pin off.
     */
    @Override
    public void setPinned(ActionItem2 item, boolean pinned) {
        if (item != null) {
            FileService flowService = new FlowServiceImpl();
            flowService.openFileSession(item, null, null, null, null);
            flowService.setOfflineMode(pinned, actionCallback());
        }
    }

    @Override
    public void showInfo(Task task) {
        if (view != null && task != null) {
            view.showText(task.getName());
        }
    }

    @Override
    /**
     * The chat screen's resend button: the invitation goes out again through the host app's
     * listener when it has one (the view hands it over), else as a resend of the client's relation,
     * whose outcome the view shows (true: sent).
     */
    public void showPopupMenu(View v) {
        ChatControllerImpl controller = chatController();
        if (controller != null && controller.getResendInvitationActionListener() != null) {
            if (view != null) {
                view.showPopup(v);
            }
            return;
        }
        UserRelation relation = userBinder == null ? null : SessionManager.getInstance().getBoardRelationCache().findRelationForBoard(userBinder);
        if (relation == null) {
            if (view != null) {
                view.insertMessage(userBinder, false);
            }
            return;
        }
        RelationManager relations = new RelationManager();
        relations.setSdkListener(SdkHolder.getSdk(), null);
        relations.confirmRelation(relation, true, new Callback<String>() {
            @Override
            public void onCompleted(String boardId) {
                if (view != null) {
                    view.insertMessage(userBinder, true);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.insertMessage(userBinder, false);
                    view.updateItem(errorCode, userBinder);
                }
            }
        });
    }

    private ChatControllerImpl chatController() {
        return userBinder == null ? null
                : (ChatControllerImpl) ActionListenerManager.getInstance().getObject(userBinder.getBoardId(), "ChatController");
    }

    @Override
    public void onBackPressed() {
        if (view != null) {
            view.dismiss();
        }
    }

    // ---- view state

    @Override
    public void showTitle(String title) {
        if (view != null) {
            view.showTitle(title);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (view != null) {
            view.setLoading(loading, 0);
        }
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public void dismissLoading() {
        setLoading(false);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The chat screen's pull-to-refresh asks for the older feeds.
        if (refreshing) {
            loadOlderFeeds();
        }
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        if (view != null && visible) {
            view.showEmptyState();
        }
    }

    @Override
    public void scrollToBottom() {
        if (view != null) {
            view.scrollToBottom();
        }
    }

    @Override
    public void hideKeyboard() {
        if (view != null) {
            view.clearInput();
        }
    }

    @Override
    public void updateDescription(String description) {
        if (binder == null) {
            return;
        }
        new BinderServiceImpl(binder).updateDescription(description, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "updateDescription: done");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateDescription: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.showErrorMessage(errorCode, message);
                }
            }
        });
    }

    /**
     * A voice message starts recording into the file at path (the chat's preStartRecording): its
     * local feed is made, and the view records into it.
     */
    @Override
    public void showErrorMessage(String path) {
        if (view != null && repository != null && !TextUtils.isEmpty(path)) {
            view.showItemMenu(repository.getBinderById(path));
        }
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean isScrolledToEnd() {
        return !scrollEnabled || unreadCount == 0;
    }

    @Override
    public void setOnlineState(boolean online, Integer state, boolean notify) {
        this.online = online;
        if (view != null) {
            view.setControlsState(true, isReadOnly(), !online);
        }
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        if (foreground && autoMarkRead) {
            markAllRead();
        }
    }

    // ---- queries

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isLoggedIn() {
        return BinderSdkController.getInstance() != null;
    }

    /**
     * The chat screen shows who is typing only while this is false, and drops hidden feeds when it
     * is true: a conversation that can't be written to shows no typing.
     */
    @Override
    public boolean isNetworkAvailable() {
        return isReadOnly();
    }

    @Override
    public boolean isInEditMode() {
        return editMode;
    }

    @Override
    public boolean isInForeground() {
        return foreground;
    }

    @Override
    public boolean checkPermission(int permission, String name) {
        return !isReadOnly();
    }

    @Override
    public boolean hasMoreFeeds() {
        return hasMore;
    }

    /**
     * Asked by the chat screen before it resends the invitation to the conversation's client: true
     * when the host app resends it through its own listener, so the built-in resend is skipped.
     */
    @Override
    public boolean canLoadMore() {
        ChatControllerImpl controller = chatController();
        if (controller == null || controller.getResendRelationInvitationListener() == null) {
            return false;
        }
        UserRelation contact = SessionManager.getInstance().getBoardRelationCache().findRelationForBoard(userBinder);
        return contact != null && controller.getResendRelationInvitationListener().onResendRelationInvite(new ChatImpl(userBinder), contact);
    }

    @Override
    public boolean isFeedLoading() {
        return loading;
    }

    @Override
    public boolean isFeedEmpty() {
        return feeds.isEmpty();
    }

    // ---- ChatFeedDataSource

    @Override
    public String getChatId() {
        return userBinder != null ? userBinder.getBoardId() : null;
    }

    @Override
    public boolean isReadOnly() {
        return userBinder != null && userBinder.isInactive();
    }

    @Override
    public boolean isInviteBlocked() {
        return isReadOnly();
    }

    @Override
    public boolean isEnabled() {
        return editMode;
    }

    @Override
    public String getFeedText(Feed feed) {
        if (feed == null) {
            return "";
        }
        BinderItem2 comment = feed.getBoardComment();
        if (comment != null && !TextUtils.isEmpty(comment.getText())) {
            return comment.getText();
        }
        String title = feed.getTitle();
        return title != null ? title : "";
    }

    @Override
    public String formatContent(Feed feed) {
        if (feed == null) {
            return "";
        }
        BinderItem2 comment = feed.getBoardComment();
        if (comment != null && !TextUtils.isEmpty(comment.getRichText())) {
            return comment.getRichText();
        }
        return getFeedText(feed);
    }

    /**
     * The entity a reply quotes: the feed's comment when it has one.
     */
    private static class EntityOwner {
        private final Feed feed;

        EntityOwner(Feed feed) {
            this.feed = feed;
        }

        BinderItem2 get() {
            if (feed == null) {
                return null;
            }
            BinderItem2 comment = feed.getBoardComment();
            if (comment == null) {
                Log.d(TAG, "reply to a feed without a comment: {}", feed.getId());
            }
            return comment;
        }
    }
}
