/*
 * Posts a quick link as a timed chat item into a binder and reports the outcome to a
 * QuickLinkView. createChatItem shows progress and sends straight away when bindModel supplied a
 * binder id. Otherwise it subscribes to the given UserBinder and sends once the subscription
 * reports an online change. sendChatItem screens the content by size and type through a filter
 * listener before the timed message goes out. The view is held only between attachView and
 * detachView, and every callback checks it for null because results can arrive after detach.
 */
package com.belrazo.mepwl.quicklink;

import android.text.TextUtils;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.List;

public class QuickLinkPresenterImpl implements QuickLinkPresenter {
    private QuickLinkView view;
    /**
     * Set by bindModel. When non-empty, it selects the direct send path and makes onItemCreated
     * receive null instead of the binder.
     */
    private String binderId;

    @Override
    public void cleanup() {}

    @Override
    public void bindModel(final String binderId) {
        this.binderId = binderId;
    }

    /**
     * Does nothing for an empty id; otherwise calls MEPClient.openChat with the id and 0L and
     * ignores both outcomes.
     */
    @Override
    public void deleteChatFile(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            MEPClient.openChat(
                    msgId,
                    0L,
                    new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {}

                        @Override
                        public void onError(int errorCode, String errorMsg) {}
                    });
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Builds a Binder2 that uses the UserBinder's board id as its entity id, attaches a listener
     * and subscribes; the send waits for that listener.
     */
    private void createChatItemFromBinder(
            final UserBinder binder,
            final Folder3 fileToAdd,
            final String title,
            final String note,
            final long sentTime,
            final long expTime,
            final String link,
            final String label) {
        final Binder2 binderObject = new Binder2();
        binderObject.setEntityId(binder.getBoardId());

        BinderApi proxy = new BinderServiceImpl(binderObject);
        proxy.setBinderListener(
                new BinderApi.BinderListener() {
                    @Override
                    public void onCompleted2() {}

                    // The failure, error and warning callbacks only hide progress; no error
                    // message reaches the view.
                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onDeclined() {}

                    @Override
                    public void onReady() {}

                    @Override
                    public void onError2(int errorCode, String errorMessage) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onWarning(int warningCode, String warningMsg) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    // The send starts whenever this callback fires, with any value of online; no
                    // other listener callback sends.
                    @Override
                    public void onOnlineChanged(boolean online) {
                        sendChatItem(
                                binderObject, fileToAdd, title, note, sentTime, expTime, link, label);
                    }

                    @Override
                    public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {}

                    @Override
                    public void onPageProgress(BoardMember page, long total) {}

                    @Override
                    public void onPagesAdded2(List<BoardMember> pages) {}

                    @Override
                    public void onPagesChanged(List<BoardMember> pages) {}

                    @Override
                    public void onPagesRemoved2(List<BoardMember> pages) {}

                    @Override
                    public void onSynced() {}

                    @Override
                    public void onCleared() {}
                });
        proxy.subscribeUserBinder(binder, null);
    }

    private void sendChatItem(
            final Binder2 binderObject,
            final Folder3 fileToAdd,
            final String title,
            final String note,
            final long sentTime,
            final long expTime,
            final String link,
            final String label) {
        // A new creator is made for each send, so the filter and callback below belong to this
        // item only.
        ChatSender binderFileCreator = new ChatFileCreator();
        binderFileCreator.resendMessage(binderObject);
        binderFileCreator.setChatContentFilteredListener(
        new OnChatContentFilteredListener() {
            @Override
            public void onChatContentFiltered(ChatContent chatContent, ChatContentFilter filter) {
				// Size is checked before type, so content that fails both checks reports
				// unsupported. Each rejection passes false to the filter and returns before the
				// accepting call.
				if (!AppUiUtils.isContentSizeAccepted(chatContent)) {
				    if(filter!= null) {
                        filter.handle(false);
                    }
					if (view != null) {
					    view.showUnsupportedContent();
                    }
                    return;
                }
                if (!AppUiUtils.isContentTypeAccepted(chatContent)) {
                    if(filter!= null) {
                        filter.handle(false);
                    }
                    if (view != null) {
                        view.showInvalidContent();
                    }
                    return;
                }
                // Content that passes both checks is accepted with handle(true); a null filter is
                // skipped in every branch.
                if(filter!= null) {
                    filter.handle(true);
                }
            }
        });
        // The false and null arguments are the same fixed values for every quick link item.
        binderFileCreator.sendTimedMessage(
                fileToAdd,
                title,
                note,
                sentTime,
                expTime,
                link,
                label,
                false,
                null,
                new Callback<BoardFile>() {
                    @Override
                    public void onCompleted(BoardFile result) {
                        if (view != null) {
                            // The binder object is returned only on the subscribed path, where no
                            // binder id was bound. For example, binderId "" gives the Binder2
                            // built from the board id, while a bound id gives null.
                            view.onItemCreated(TextUtils.isEmpty(binderId) ? binderObject : null);
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e("QuickLink", "createImageFile errorCode = {}, message = {}", errorCode, errorMsg);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void attachView(QuickLinkView view) {
        this.view = view;
    }

    @Override
    public void createChatItem(
            final UserBinder binder,
            final Folder3 fileToAdd,
            final String title,
            final String note,
            final long sentTime,
            final long expTime,
            final String link,
            final String label) {
        if (view != null) {
            view.showProgress();
        }

        // A bound binder id takes precedence over the UserBinder argument. With neither, nothing
        // is sent and only a log line is written.
        if (!TextUtils.isEmpty(binderId)) {
            // Here the id is set as the object id, unlike the subscribed path, which sets the
            // board id as the entity id.
            Binder2 binderObject = new Binder2();
            binderObject.setObjectId(binderId);
            sendChatItem(binderObject, fileToAdd, title, note, sentTime, expTime, link, label);
        } else if (binder != null) {
            createChatItemFromBinder(
                    binder, fileToAdd, title, note, sentTime, expTime, link, label);
        } else {
            Log.i("QuickLink", "createImageFile: no binder object!");
        }
    }
}
