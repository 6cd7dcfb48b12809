/*
 * Keeps the chat messages of a live meet session in step with the server and reports changes to
 * one listener. joinChat marks the component valid, stores the listener and subscribes to the
 * session's comment list. Both the first reply and later updates flow into onChatsOperated, which
 * keeps a map by id and a time-sorted list and tells the listener what was added or deleted.
 * componentValid gates every public operation and every incoming response, so calls before
 * joinChat or after cleanup fail with code 260 or are dropped, and cleanup clears the state and
 * unregisters the subscription.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.service.MeetSession2;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkApi.ItemCallback;
import com.belrazo.isdk.BinderSdkApi.ItemUpdateCallback;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.ParticipantEntry;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.session.SessionStateListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements SessionStateListener with empty callbacks, so session start, stop and end do not
 * change chat state here.
 */
public class ChatProviderImpl implements ChatProvider, SessionStateListener {
    private static final String logTag = "a";
    private BinderSdkApi binderSdk;
    private MeetSession2 liveSessionInteractor;
    private ChatSession session;
    private String componentId;
    /**
     * Holds the same entries as chats, keyed by comment id; onChatsOperated uses it to find known
     * messages, and a delete removes the entry from both collections.
     */
    private Map<String, ParticipantEntry> chatsById = new HashMap();
    /**
     * Re-sorted by creation time after each batch that adds messages; getMessages still sorts its
     * own copy.
     */
    private List<ParticipantEntry> chats = new ArrayList();
    private ChatProvider.OnChatEventListener listener;
    /**
     * True only between joinChat and cleanup; getMessages, sendMessage, quitChat and
     * onChatsOperated all check it first.
     */
    private boolean componentValid = false;
    private final Comparator<ParticipantEntry> chatComparator = new Comparator<ParticipantEntry>() {
        @Override
        public int compare(ParticipantEntry entry1, ParticipantEntry entry2) {
            // Orders by creation time only; equal times compare as 0, so the sort keeps the
            // existing order of two messages with the same time.
            return entry1.getCreatedTime() < entry2.getCreatedTime() ? -1 : (entry1.getCreatedTime() > entry2.getCreatedTime() ? 1 : 0);
        }
    };

    public ChatProviderImpl(BinderSdkApi binderSdkApi, MeetSession2 liveSessionInteractor) {
        Log.w(logTag, "ChatProviderImpl ");
        this.binderSdk = binderSdkApi;
        this.liveSessionInteractor = liveSessionInteractor;
        // A fresh random id per instance serves as the subscription's request id, as the key
        // passed to loadItem, and as the key passed to unregister in cleanup.
        this.componentId = UUID.randomUUID().toString();
    }

    /**
     * Set through setSession; quitChat calls leave at most once and then drops the reference.
     */
    public interface ChatSession {
        void leave();
    }

    /**
     * Asks for the "comments" property of the object whose id is the interactor's getPasscode
     * value, with subscribe on.
     */
    private void subscribeChatMessages() {
        this.log("subscribeChatMessages");
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(this.componentId);
        request.setObjectId(this.liveSessionInteractor.getPasscode());
        request.setSubscribe(true);
        request.putData("property", "comments");
        // The callback is registered under componentId before the request carrying that same id is
        // sent.
        this.binderSdk.loadItem(this.componentId, new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String componentId) {
                // A failed response is only logged; the listener is not told.
                if (response.isSuccess()) {
                    ChatProviderImpl.this.onChatsOperated(response.getData());
                } else {
                    Log.w(ChatProviderImpl.logTag, "onResponse invalid response!");
                }

            }

            @Override
            public void onItemUpdated(SdkResponse response, String componentId) {
                if (response.isSuccess()) {
                    ChatProviderImpl.this.onChatsOperated(response.getData());
                } else {
                    Log.w(ChatProviderImpl.logTag, "onExecute error!");
                }

            }
        });
        this.binderSdk.send(request);
    }

    @Override
    public List<ParticipantEntry> getMessages() {
        if (!this.componentValid) {
            Log.e(logTag, "Component invalid and return empty message list!");
            return new ArrayList();
        } else {
            List<ParticipantEntry> results = new ArrayList(this.chats);
            Collections.sort(results, this.chatComparator);
            return results;
        }
    }

    public void setSession(ChatSession session) {
        this.session = session;
    }

    /**
     * The listener and the valid flag are set before subscribing, so a response delivered straight
     * away is neither dropped by the componentValid check nor left without a listener. The
     * callback completes once the request is sent, not when messages arrive.
     */
    public void joinChat(ChatProvider.OnChatEventListener eventLisener, Callback<Void> callback) {
        Log.w(logTag, "setOnChatEventListener listener=" + eventLisener);
        this.log("joinChat");
        this.listener = eventLisener;
        this.componentValid = true;
        this.subscribeChatMessages();
        if (callback != null) {
            callback.onCompleted(null);
        }

    }

    /**
     * Clearing componentValid first turns any response still in flight into a no-op in
     * onChatsOperated. Afterwards binderSdk and liveSessionInteractor are null, so log falls back
     * to Log.w and sendMessage and quitChat report code 260.
     */
    public void cleanup() {
        Log.w(logTag, "cleanup, mEventLisener=" + this.listener + " mLiveSessionInteractor=" + this.liveSessionInteractor + " mBinderSdk=" + this.binderSdk);
        this.log("cleanup");
        this.componentValid = false;
        this.listener = null;
        this.chatsById.clear();
        this.chats.clear();
        if (this.binderSdk != null) {
            this.binderSdk.unregister(this.componentId);
            this.binderSdk = null;
        }

        this.liveSessionInteractor = null;
    }

    /**
     * While an interactor is held the text goes to its setPasscode with a fixed tag; otherwise it
     * is written with Log.w.
     */
    public void log(String txt) {
        if (this.liveSessionInteractor != null) {
            this.liveSessionInteractor.setPasscode("ChatProviderImpl", txt);
        } else {
            Log.w("ChatProviderImpl", txt);
        }

    }

    @Override
    public void sendMessage(String msg, final Callback<Void> callback) {
        this.log("sendMessage msg=" + msg + " mComponentValid=" + this.componentValid);
        if (!this.componentValid) {
            if (callback != null) {
                // Code 260 has the invalid-component text in MeetErrorImpl's table, so the
                // callback receives that message.
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }

            Log.e(logTag, "sendMessage failed because of invalid component");
        } else {
            SdkRequest request = new SdkRequest("CREATE_COMMENT");
            // Each send gets its own random request id, unlike the subscription, which reuses
            // componentId.
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(this.liveSessionInteractor.getPasscode());
            request.putData("text", msg);
            this.binderSdk.sendRequestAsync(request, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String componentId) {
                    if (!response.isSuccess()) {
                        if (callback != null) {
                            // The server's own code and description are passed on; with no
                            // callback the failure is only logged.
                            callback.onFailed(MeetErrorImpl.create(response.getErrorCode(), response.getErrorDescription()));
                        } else {
                            Log.e(ChatProviderImpl.logTag, "sendChat failed to send response=" + response);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }

                }
            });
        }

    }

    /**
     * The valid flag is not cleared here, so messages keep arriving until cleanup. A second call
     * finds session null and simply completes.
     */
    public void quitChat(Callback<Void> callback) {
        this.log("quitChat");
        if (!this.componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }

            Log.e(logTag, "quitChat failed because of invalid component");
        } else {
            if (this.session != null) {
                this.session.leave();
                this.session = null;
            }

            if (callback != null) {
                callback.onCompleted(null);
            }
        }

    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onEnded() {
    }

    /**
     * For a batch [c2 ADD, c1 DELETE] with c1 already known, c2 becomes a new Comment and is
     * sorted into chats, c1 leaves both collections, and the listener then gets onChatsAdded with
     * [c2] followed by onChatsDeleted with [c1].
     */
    private void onChatsOperated(JsonWrapper respData) {
        if (!this.componentValid) {
            Log.e(logTag, "do not handle onChatsOperated because of invalid component");
        } else {
            this.log("onChatsOperated respData=" + respData);
            List<JsonWrapper> chatList = respData.getObjectList("comments");
            List<ParticipantEntry> addedChats = new ArrayList();
            List<ParticipantEntry> updatedChats = new ArrayList();
            List<ParticipantEntry> deletedChats = new ArrayList();
            boolean bSorted = false;
            // Read once per batch; every Comment created below is tied to this value.
            String binderId = this.liveSessionInteractor.getPasscode();

            for (JsonWrapper chatJson : chatList) {
                String chatId = chatJson.getString("id");
                String operation = chatJson.getString("operation");
                ParticipantEntry chat = this.chatsById.get(chatId);
                // An id not yet in the map, or any entry marked ADD, takes the else branch and
                // becomes a new Comment whatever its operation says.
                if (chat != null && !"ADD".equals(operation)) {
                    if ("DELETE".equals(operation)) {
                        chat = this.chatsById.remove(chatId);
                        if (chat != null) {
                            this.chats.remove(chat);
                            deletedChats.add(chat);
                        }
                    } else if ("UPDATE".equals(operation)) {
                        ParticipantEntry checkNow = this.chatsById.get(chatId);
                        if (checkNow != null) {
                            // Updated entries are collected but not passed to the listener below.
                            updatedChats.add(chat);
                        }
                    } else {
                        Log.e(logTag, "onChatsOperated Invalid Chat!!!");
                    }
                } else {
                    chat = new Comment(this.binderSdk, binderId, chatId);
                    addedChats.add(chat);
                    this.chatsById.put(chatId, chat);
                    this.chats.add(chat);
                    bSorted = true;
                }
            }

            // Sorting runs only when something was added, since removals keep the existing order.
            if (bSorted) {
                Collections.sort(this.chats, this.chatComparator);
            }

            // Without a listener the collections are still updated; only the notifications are
            // lost.
            if (this.listener == null) {
                Log.e(logTag, "onChatsOperated NO Event Listener!");
            } else {
                // Added messages are reported in creation-time order and always before deletions.
                if (addedChats.size() > 0) {
                    Collections.sort(addedChats, this.chatComparator);
                    this.listener.onChatsAdded(this, addedChats);
                }

                if (deletedChats.size() > 0) {
                    this.listener.onChatsDeleted(this, deletedChats);
                }
            }

        }
    }
}
