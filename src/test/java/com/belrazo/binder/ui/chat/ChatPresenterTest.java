package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The chat presenter against a repository that answers from memory: the feed is loaded and
 * paged, unread messages are counted, and messages, to-dos and actions reach the repository.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPresenterTest {

    private final List<String> viewCalls = new ArrayList<>();
    private final List<Object[]> viewArgs = new ArrayList<>();
    private final List<String> repoCalls = new ArrayList<>();
    private List<Feed> firstPage;
    private List<Feed> olderPage;
    private int sendError;
    private ChatPresenter presenter;

    static Feed feed(final String id, final long seq, final boolean mine) {
        Feed f = new Feed() {
            @Override
            public long getFeedSequence() {
                return seq;
            }

            @Override
            public long getTimestamp() {
                return seq * 1000;
            }

            @Override
            public boolean isActorMyself() {
                return mine;
            }
        };
        f.setEntityId(id);
        return f;
    }

    private final BinderRepository2 repository = new BinderRepository2() {
        @Override
        public void cleanup() {
            repoCalls.add("cleanup");
        }

        @Override
        public void loadArchivedBinders(Callback<Collection<Feed>> callback) {
        }

        @Override
        public void setBinderListener(Binder2 board, BinderListener listener) {
            repoCalls.add("listen " + board.getObjectId());
        }

        @Override
        public void loadBindersPaged(Long feedId, Integer prevCount, Integer nextCount, Callback<Collection<Feed>> callback) {
            repoCalls.add("page " + feedId + " " + prevCount);
            callback.onCompleted(olderPage);
        }

        @Override
        public void removeBinderPages(String text, String richText, List<String> mentionIds, Callback<Void> callback) {
        }

        @Override
        public void setBinderHidden(Feed feed, boolean hidden, Callback<Void> callback) {
            repoCalls.add("delete " + feed.getId() + " " + hidden);
        }

        @Override
        public void loadBinders(Callback<Collection<Feed>> callback) {
            repoCalls.add("load");
            callback.onCompleted(firstPage);
        }

        @Override
        public Feed getBinderById(String filePath) {
            return null;
        }

        @Override
        public void uploadPage(Feed feed, String filePath, long duration, String name, Callback<Void> callback) {
            repoCalls.add("voice " + (feed != null ? feed.getId() : null) + " " + filePath + " " + duration);
        }

        @Override
        public void uploadPageWithOwner(Feed feed, String filePath, long duration, String name, EntityBase owner, Callback<Void> callback) {
        }

        @Override
        public void sharePages(String text, String richText, List<String> mentionIds, EntityBase owner, Callback<Void> callback) {
            repoCalls.add("send " + text + " " + mentionIds);
            if (sendError != 0) {
                callback.onError(sendError, "failed");
            } else {
                callback.onCompleted(null);
            }
        }

        @Override
        public void getBinderLink(Feed feed, Callback<String> callback) {
        }

        @Override
        public void createPages(Feed feed, String text, String richText, List<String> mentionIds, Callback<Void> callback) {
            repoCalls.add("edit " + feed.getId() + " " + text);
        }

        @Override
        public void renameBinder(String text, String richText, Callback<Void> callback) {
        }

        @Override
        public void setBinderLocked(Feed feed, boolean favorite, Callback<Void> callback) {
            repoCalls.add("favorite " + feed.getId() + " " + favorite);
        }

        @Override
        public void setBinderStatus(Feed feed, int status, Callback<Void> callback) {
        }

        @Override
        public void fetchBinderShare(String title, String description, List<String> mentionIds, Callback<Task> callback) {
            repoCalls.add("todo " + title);
        }

        @Override
        public void deleteBinder(Feed feed, Callback<Void> callback) {
            repoCalls.add("cancel " + feed.getId());
        }

        @Override
        public void inviteMember(Feed feed, UserBinder dstBinder, Folder3 folder, String newFileName, Callback<Void> callback) {
        }

        @Override
        public void updateBinderDetails(BinderItem2 comment, Callback<Void> callback) {
        }
    };

    @Before
    public void setUp() {
        firstPage = new ArrayList<>();
        for (int i = ChatPresenter.PAGE_SIZE; i >= 1; i--) {
            firstPage.add(feed("f" + (100 + i), 100 + i, i % 2 == 0));
        }
        olderPage = Arrays.asList(feed("f1", 1, false), feed("f2", 2, true));
        presenter = new ChatPresenter(repository);
        UserBinder chat = new UserBinder() {
            @Override
            public String getBoardId() {
                return "B1";
            }

            @Override
            public boolean isInactive() {
                return false;
            }
        };
        presenter.bindModel(chat);
        ChatPanelView view = (ChatPanelView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ChatPanelView.class}, (proxy, method, args) -> {
                    viewCalls.add(method.getName());
                    viewArgs.add(args);
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
                });
        presenter.attachView(view);
    }

    @SuppressWarnings("unchecked")
    private <T> T lastArg(String method, int index) {
        for (int i = viewCalls.size() - 1; i >= 0; i--) {
            if (viewCalls.get(i).equals(method)) {
                return (T) viewArgs.get(i)[index];
            }
        }
        throw new AssertionError(method + " was not called: " + viewCalls);
    }

    @Test
    public void feedLoadsInOrderCountsUnreadAndPagesBackwards() {
        assertEquals(Arrays.asList("listen B1", "load"), repoCalls);
        List<Feed> shown = lastArg("setListItems", 0);
        assertEquals(ChatPresenter.PAGE_SIZE, shown.size());
        assertEquals("f101", shown.get(0).getId());
        assertEquals("f130", shown.get(shown.size() - 1).getId());
        // half of the messages are from others and none is read yet
        assertEquals(15, presenter.unreadMessages());
        assertTrue(presenter.hasMoreFeeds());

        presenter.markFeedRead(shown.get(20));
        assertEquals(4, presenter.unreadMessages());

        // a full first page means older feeds may exist: pull-to-refresh asks for those before the
        // oldest and puts them on top
        presenter.setRefreshing(true);
        assertEquals("page 101 " + ChatPresenter.PAGE_SIZE, repoCalls.get(2));
        List<Feed> refreshed = lastArg("refreshItems", 0);
        assertEquals("f1", refreshed.get(0).getId());
        assertEquals(2, refreshed.size());
        assertEquals(true, lastArg("refreshItems", 1));
        assertEquals(ChatPresenter.PAGE_SIZE + 2, presenter.getFeeds().size());
        // a short page was the last one
        assertFalse(presenter.hasMoreFeeds());
        repoCalls.clear();
        presenter.setRefreshing(true);
        assertTrue(repoCalls.isEmpty());
        assertEquals(null, lastArg("refreshItems", 0));
    }

    @Test
    public void newFeedsRaiseUnreadUnlessAutoReadAndHistoryWindowHidesOldOnes() {
        presenter.onBindersAdded(Arrays.asList(feed("f200", 200, false), feed("f201", 201, true)));
        assertEquals(16, presenter.unreadMessages());
        // the one new message from someone else shows in the "new messages" bar
        assertEquals(1, (int) lastArg("setLoading", 1));
        presenter.setAutoMarkRead(true);
        presenter.onBindersAdded(Arrays.asList(feed("f202", 202, false)));
        assertEquals(0, presenter.unreadMessages());

        presenter.showHistoryLimit(120 * 1000);
        List<Feed> visible = lastArg("refreshItems", 0);
        assertEquals("f120", visible.get(0).getId());
    }

    @Test
    public void sendingReachesTheRepositoryAndReportsFailures() {
        repoCalls.clear();
        presenter.sendTextMessage("hello", null, Arrays.asList("u1"));
        presenter.sendTextMessage("   ", null, null);
        assertEquals(Arrays.asList("send hello [u1]"), repoCalls);
        assertTrue(viewCalls.contains("clearInput"));

        sendError = 3000;
        presenter.sendTextMessage("again", null, null);
        assertEquals(3000, (int) lastArg("showMemberCount", 0));

        repoCalls.clear();
        presenter.sendText("buy milk", null);
        Feed target = feed("f110", 110, true);
        presenter.showComment(null, true);
        presenter.commentOnFeed(target, "edited", null);
        presenter.openFileViewer(target, "/tmp/v.m4a", 1500, "Audio");
        assertEquals(Arrays.asList("todo buy milk", "edit f110 edited", "voice f110 /tmp/v.m4a 1500"), repoCalls);
    }

    @Test
    public void feedActionsMapToTheirRequests() {
        repoCalls.clear();
        Feed f = feed("f105", 105, true);
        presenter.setFavorite(f, true);
        presenter.deleteChatReply(f);
        presenter.deleteFlowAttachment(f);
        presenter.cancelUploading(f);
        assertEquals(Arrays.asList("favorite f105 true", "delete f105 false", "delete f105 true", "cancel f105"), repoCalls);

        presenter.onBindersRemoved(Arrays.asList(feed("f130", 130, false)));
        assertEquals(ChatPresenter.PAGE_SIZE - 1, presenter.getFeeds().size());
        presenter.cleanup();
        assertTrue(repoCalls.contains("cleanup"));
    }
}
