/*
 * Presenter for the text message screen: it keeps the feed set through setBinder and, when the
 * feed list reports updates or removals, tells the view about those whose id matches. The other
 * calls delegate to commentInteractor or a BotPostBackTask, pairing showProgress with hideProgress
 * in their callbacks where they have them. onSubscribeEvent handles the forward request that the
 * screen starts with action_id 179 and sends the chosen text to the selected board. cleanup clears
 * the stored feed, after which update and removal callbacks do nothing.
 */
package com.belrazo.binder.ui.flow.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chat.BotPostBackTask;
import com.belrazo.binder.ui.flow.BinderFlowPresenter;
import com.belrazo.util.Log;

import java.util.List;

public class TextMessagePresenter extends BinderFlowPresenter<TextMessageView, BinderItem2> {
    static final String TAG11 = "b";
    /**
     * Null until setBinder and after cleanup; the list callbacks do nothing while it is null.
     */
    private Feed binder2;

    public TextMessagePresenter() {
    }

    @Override
    public void onReset() {
        Log.d(TAG11, "onBinderTooManyFeeds()");
    }

    @Override
    public void onOnlineChanged(boolean online) {
        super.onOnlineChanged(online);
    }

    @Override
    public void onBindersAdded(List<Feed> binders2) {
    }

    @Override
    public void onBindersUpdated(List<Feed> binders2) {
        if (binders2 != null && this.binder2 != null) {
            for (Feed binder : binders2) {
                // Each matching entry sends a notification, so a list holding the same id twice
                // notifies twice.
                if (TextUtils.equals(binder.getId(), this.binder2.getId()) && this.view != null) {
                    this.view.notifyFeedUpdated();
                }
            }
        }

    }

    @Override
    public void onBindersRemoved(List<Feed> binders2) {
        if (binders2 != null && this.binder2 != null) {
            for (Feed feed : binders2) {
                // A removal of the shown feed closes the screen through notifyFeedDeleted.
                if (TextUtils.equals(feed.getId(), this.binder2.getId()) && this.view != null) {
                    this.view.notifyFeedDeleted();
                }
            }
        }

    }

    protected void setBinder(Feed feed) {
        this.binder2 = feed;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        this.binder2 = null;
    }

    public void initFlowInteractor() {
        // Runs only with both a base object and an interactor; the outcome is only logged.
        if (this.baseObject != null) {
            if (this.commentInteractor != null) {
                this.commentInteractor.updateBinderDetails(this.baseObject, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TextMessagePresenter.TAG11, "deleteComment: success");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TextMessagePresenter.TAG11, "deleteComment: errorCode = {}, message = {}", errorCode, errorMessage);
                    }
                });
            }

        }
    }

    public void postFlowRefreshEvent() {
        if (this.commentInteractor != null) {
            this.commentInteractor.loadArchivedBinders(null);
        } else {
            Log.w(TAG11, "subscribeFeeds: no base object!");
        }

    }

    @Subscribe
    public void onSubscribeEvent(PayloadHolder holder) {
        // 179 is the action_id that the screen's forward entry puts in its arguments.
        if (holder.getId() == 179) {
            final UserBinder userBinder = (UserBinder)holder.getTag();
            Bundle args = (Bundle)holder.getPayload();
            String text = null;
            if (args != null) {
                text = args.getString("data");
            }

            // Without text nothing is created and no progress is shown.
            if (TextUtils.isEmpty(text)) {
                return;
            }

            Log.d(TAG11, "chat copy \"{}\" to binder {}:", text, userBinder.getName());
            // The Binder2 carries only the selected board's id as objectId for the feed manager.
            Binder2 feed = new Binder2();
            feed.setObjectId(userBinder.getBoardId());
            BinderApi binderApi = new BinderServiceImpl();
            binderApi.setBinderListener((BinderApi.BinderListener)null);
            binderApi.subscribeBinder(userBinder.getBoardId(), null);
            BinderRepository2 feedManager = new BoardFeedManager();
            feedManager.setBinderListener(feed, null);
            this.showProgress();
            // Progress shown just before is hidden in both the success and error callbacks.
            feedManager.renameBinder(text, null, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    TextMessagePresenter.this.hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TextMessagePresenter.TAG11, "forwardTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                    TextMessagePresenter.this.hideProgress();
                }
            });
            // cleanup runs right after renameBinder returns, not from its callbacks.
            binderApi.cleanup();
        }
    }

    public void requestAccountLink(Feed feed) {
        this.showProgress();
        if (this.commentInteractor != null) {
            this.commentInteractor.getBinderLink(feed, new Callback<String>() {
                @Override
                public void onCompleted(String result) {
                    TextMessagePresenter.this.hideProgress();
                    // The view may be gone by the time the link arrives, so it is checked before
                    // opening.
                    if (TextMessagePresenter.this.view != null) {
                        TextMessagePresenter.this.view.openAccountLink(result);
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    // On error only the progress is hidden; no link opens.
                    TextMessagePresenter.this.hideProgress();
                }
            });
        }

    }

    public void sendPostback(Feed feed, String token, String user_id, String input, String redirect_url) {
        // The task receives the view rather than this presenter.
        this.showProgress();
        (new BotPostBackTask(feed, token, user_id, input, redirect_url, this.view)).execute();
    }
}
