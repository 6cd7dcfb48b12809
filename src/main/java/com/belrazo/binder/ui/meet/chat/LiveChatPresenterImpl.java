/*
 * Connects the chat screen to the live meeting. It listens on the meet event bus for chat payloads
 * and forwards them to the attached view, fills the view with the chat provider's stored messages
 * on attach, and sends typed text through that provider. bindModel must run before canSend, and
 * cleanup must follow it to unregister from the bus; events reach the view only between attachView
 * and detachView and are dropped otherwise.
 */
package com.belrazo.binder.ui.meet.chat;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.core.GroupManager;
import com.belrazo.core.SessionManager;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.ParticipantEntry;
import com.belrazo.util.Log;

import java.util.List;

public class LiveChatPresenterImpl implements LiveChatPresenter {
    private static final String TAG = "d";

    private LiveChatView view;
    private GroupManager session;

    public LiveChatPresenterImpl() {
    }

    @Override
    public void bindModel(Void arg) {
        MeetEventBus.register(this);
        // session is only set here, so canSend throws a NullPointerException if called before
        // bindModel.
        session = SessionManager.getInstance().getBinderStore();
    }

    @Override
    public void cleanup() {
        MeetEventBus.unregister(this);
    }

    @Override
    public void attachView(LiveChatView view) {
        this.view = view;
        // Joins the meeting chat before reading messages; if there is no chat provider, the view
        // stays empty.
        LiveMeetManager.getInstance().joinChat();
        if (LiveMeetManager.getInstance().getChatProvider() != null) {
            this.view.setListItems(LiveMeetManager.getInstance().getChatProvider().getMessages());
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public boolean canSend() {
        // Any one of three grants suffices: attendee chat enabled for the current group, the user
        // being the presenter, or isChatAllowed reporting true.
        return session.getCurrentGroup().isAttendeeChatEnabledInMeet()
                 || LiveMeetManager.getInstance().isPresenter() || LiveMeetManager.getInstance().isChatAllowed();
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetPayloadEvent e) {
        // Each code maps to one view callback: 2058 to updateMessages, 2059 to refreshMessages and
        // 2060 to addMessages, with the payload cast unchecked to a list.
        switch (e.getCode()) {

            case 2058:
                // add the chat comment
                if (view != null) {
                    view.updateMessages((List<ParticipantEntry>) e.payload);
                }
                break;
            case 2059:
                if (view != null) {
                    view.refreshMessages((List<ParticipantEntry>) e.payload);
                }
                break;
            case 2060:
                if (view != null) {
                    view.addMessages((List<ParticipantEntry>) e.payload);
                }
                break;
            default:
        }
    }

    @Override
    public void sendMessage(String message) {
        // Without a chat provider the text is dropped silently; the callback only logs the outcome
        // and does not notify the view.
        if (LiveMeetManager.getInstance().getChatProvider() != null) {
            LiveMeetManager.getInstance().getChatProvider().sendMessage(message, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d(TAG, "sendChat(), success={}", aVoid);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.e(TAG, "sendChat(), code={}, message={}", meetError.getCode(), meetError.getMessage());
                }
            });
        }
    }
}
