package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The user's chats (meets left out), read from the user binders and kept up to date once a
 * listener is set.
 */
public class ChatRepoImpl implements ChatRepo {
    private static final String TAG = ChatRepoImpl.class.getSimpleName();

    private final InviteeRepository binders = InteractorFactory.getInstance().makeUserBindersInteractor();
    private final List<Chat> chats = new ArrayList<>();

    @Override
    public void cleanup() {
        binders.cleanup();
        chats.clear();
    }

    @Override
    public List<Chat> getList() {
        return new ArrayList<>(chats);
    }

    @Override
    public void fetchChats(final ApiCallback<List<Chat>> callback) {
        binders.loadInvitees(true, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> result) {
                chats.clear();
                chats.addAll(toChats(result));
                if (callback != null) {
                    callback.onCompleted(getList());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchChats() failed, errorCode={}, message={}", errorCode, errorMessage);
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Chat> listener) {
        if (listener == null) {
            binders.cleanup();
            return;
        }
        binders.addListener(new InviteeRepository.InviteeListener() {
            @Override
            public void onInviteesLoaded2(List<UserBinder> created) {
                List<Chat> createdChats = toChats(created);
                chats.removeAll(createdChats);
                chats.addAll(createdChats);
                listener.onCreated(createdChats);
            }

            @Override
            public void onInviteesUpdated(List<UserBinder> updated) {
                List<Chat> updatedChats = toChats(updated);
                for (Chat chat : updatedChats) {
                    int index = chats.indexOf(chat);
                    if (index >= 0) {
                        chats.set(index, chat);
                    }
                }
                listener.onUpdated(updatedChats);
            }

            @Override
            public void onInviteesRemoved2(List<UserBinder> removed) {
                List<Chat> removedChats = toChats(removed);
                chats.removeAll(removedChats);
                listener.onDeleted(removedChats);
            }
        });
    }

    private static List<Chat> toChats(Collection<UserBinder> userBinders) {
        List<Chat> result = new ArrayList<>();
        if (userBinders != null) {
            for (UserBinder userBinder : userBinders) {
                if (!userBinder.isMeet()) {
                    result.add(new ChatImpl(userBinder));
                }
            }
        }
        return result;
    }
}
