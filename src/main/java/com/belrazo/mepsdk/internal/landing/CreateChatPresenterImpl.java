/*
 * Passes group-chat results to an attached CreateChatView: success hides progress and opens the
 * chat, and failure only hides progress. attachView sets the view reference and detachView clears
 * it. Each callback checks the reference for null, so results that arrive after detach are
 * dropped.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.domain.CreateGroupChat;
import com.belrazo.sdk.common.ApiCallback;

public class CreateChatPresenterImpl implements CreateChatPresenter, ApiCallback<UserBinder>{
    private CreateChatView view;

    public CreateChatPresenterImpl() {

    }
    @Override
    public void onCompleted(UserBinder value) {
        if (view != null) {
            view.hideProgress();
            view.openChat(value);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        if (view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void bindModel(Void data) {
        final CreateGroupChat action = new CreateGroupChat(this);

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(CreateChatView view) {
        this.view = view;
    }

}
