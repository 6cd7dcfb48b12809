/*
 * Drives the start-conversation card. bindModel creates the RelationManager; the relation passed
 * in is not stored, and createChat receives it from the fragment instead. createChat shows
 * progress and confirms the relation. On success it fetches the resulting UserBinder by the
 * returned id and asks the view to open it. A confirm failure shows the error dialog; a failed
 * fetch only hides progress.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class StartConversationCardPresenter implements Presenter<StartConversationCardView, UserRelation> {
    private StartConversationCardView view;
    private RelationManager chatCreator;

    /**
     * After cleanup, createChat does nothing, because chatCreator is null until bindModel runs
     * again.
     */
    @Override
    public void cleanup() {
        if (chatCreator != null) {
            chatCreator.cleanup();
            chatCreator = null;
        }
    }

    @Override
    public void bindModel(UserRelation relation) {
        chatCreator = new RelationManager();
        chatCreator.setSdkListener(SdkHolder.getSdk(), null);
    }

    @Override
    public void attachView(StartConversationCardView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    private void queryBinder(String chatID) {
        Log.i("StartConversationCardContract.Presenter", "queryBinder:chatID=" + chatID);
        // A failed fetch hides progress without any dialog, unlike a failed confirm.
        InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeById(chatID, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder uChat) {
                if (view != null) {
                    view.openBinder(uChat);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * The view's progress is shown here and hidden in whichever callback ends the chain.
     */
    public void createChat(UserRelation chat) {
        if (chatCreator != null) {
            if (view != null) {
                view.showProgress();
            }
            // The returned id feeds queryBinder, so confirmation must succeed before any binder is
            // looked up.
            chatCreator.confirmRelation(chat, false, new Callback<String>() {
                @Override
                public void onCompleted(String chatID) {
                    queryBinder(chatID);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.showErrorDialog();
                        view.hideProgress();
                    }
                }
            });
        }
    }
}
