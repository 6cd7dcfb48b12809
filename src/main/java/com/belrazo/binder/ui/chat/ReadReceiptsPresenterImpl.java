/*
 * Fetches and streams read receipt updates for one message. bindModel stores the binder, and
 * attachView builds a BinderServiceImpl for it, registers this presenter as its listener and
 * subscribes to the binder's object id. loadReadReceipts then fetches the message's status list
 * and hands it to the view, while onItemUpdate forwards each later update one at a time. The call
 * order must be bindModel, attachView, loadReadReceipts, and finally cleanup, which releases the
 * service.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public class ReadReceiptsPresenterImpl implements ReadReceiptsPresenter, BinderApi.BinderListener {
    private ReadReceiptsView view;
    /**
     * Exists only between attachView and cleanup.
     */
    private BinderApi receiptsInteractor;

    private Binder2 binder;

    @Override
    public void cleanup() {
        if (receiptsInteractor != null) {
            receiptsInteractor.cleanup();
            receiptsInteractor = null;
        }
    }

    @Override
    public void loadReadReceipts(Feed message) {
        // Progress is shown before the fetch; the callback hides it again on error or on a
        // non-null result.
        if (view != null) {
            view.showProgress();
        }

        // The interactor only exists after attachView, so calling this earlier does nothing.
        if (receiptsInteractor != null) {

            receiptsInteractor.fetchFeedStatus(message, new Callback<List<BinderApi.ItemUpdate>>() {
                @Override
                public void onCompleted(List<BinderApi.ItemUpdate> itemUpdates) {
                    // The receipts are set only when both the list and the view are present.
                    if (itemUpdates != null && view != null) {
                        view.hideProgress();
                        view.setReceipts(itemUpdates);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void bindModel(Binder2 binder) {
        this.binder = binder;
    }

    @Override
    public void attachView(ReadReceiptsView view) {
        this.view = view;

        // The interactor needs the binder from bindModel; if bindModel has not run, this fails
        // on getObjectId.
        receiptsInteractor = new BinderServiceImpl(binder);

        receiptsInteractor.setBinderListener(this);
        // Subscribes by the binder's object id with null as the second argument.
        receiptsInteractor.subscribeBinder(binder.getObjectId(), null);
    }

    /**
     * The remaining listener callbacks have empty bodies; only onItemUpdate reaches the view.
     */
    @Override
    public void onOnlineChanged(boolean online) {

    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate update) {
        if (view != null) {
            view.showReceipt(update);
        }
    }

    @Override
    public void onPageProgress(BoardMember user, long pageCount) {

    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onError2(int errorCode, String errorMsg) {

    }

    @Override
    public void onWarning(int code, String message) {

    }

    @Override
    public void onFailed(int code, String message) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onPagesAdded2(List<BoardMember> items) {

    }

    @Override
    public void onPagesRemoved2(List<BoardMember> items) {

    }

    @Override
    public void onPagesChanged(List<BoardMember> users) {

    }

    @Override
    public void onReady() {

    }

    /**
     * Leaves the view reference in place; the fragment calls cleanup right after this, and cleanup
     * releases the service.
     */
    @Override
    public void detachView() {

    }

    @Override
    public void onCompleted2() {

    }

    @Override
    public void onSynced() {

    }
}
