/*
 * Loads a binder's membership request feed and turns approve or deny actions into status changes.
 * bindModel creates the feed manager for the board id taken from the VO, registers this object as
 * its listener and joins the event bus. attachView then loads the current items into the view, and
 * later listener callbacks push added or removed items. cleanup releases the manager and leaves
 * the bus. The order must be bindModel, then attachView, then cleanup; without bindModel the
 * interactor stays null, so nothing loads and every action does nothing.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberRequestsPresenterImpl implements MemberRequestsPresenter,
        BinderRepository2.BinderListener {
    private final static String TAG = MemberRequestsPresenterImpl.class.getSimpleName();

    /**
     * Set in bindModel and cleared in cleanup; every request method checks it, so calls made
     * before binding or after cleanup are silently ignored.
     */
    private BinderRepository2 interactor;
    private MemberRequestsView view;

    /**
     * Only the object id is filled in, copied from the VO's board id; nothing else from the VO is
     * kept.
     */
    private Binder2 binder;

    @Override
    public void bindModel(BinderVO binderVO) {
        // A new feed manager is created on each bind, and this presenter becomes its listener for
        // the binder built just below.
        interactor = new BoardFeedManager();

        UserBinder ub = binderVO.toBinder();

        binder = new Binder2();
        binder.setObjectId(ub.getBoardId());
        interactor.setBinderListener(binder, this);

        // Register event bus
        DefaultHolders.getDefaultHolder().register(this);
    }

    @Override
    public void attachView(MemberRequestsView view) {
        this.view = view;

        // This is skipped when bindModel never ran, so no items are loaded.
        if (interactor != null) {
            // The load is asynchronous, so the result can arrive after detachView, which is why
            // the callback checks the view again.
            interactor.loadBinders(new Callback<Collection<Feed>>() {
                @Override
                public void onCompleted(Collection<Feed> items) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    // The view may be destroyed before the load completes, and is null after
                    // detachView.
                    if (MemberRequestsPresenterImpl.this.view != null && items != null) {
                        // The collection is copied into a new ArrayList because setListItems takes
                        // a List.
                        MemberRequestsPresenterImpl.this.view.setListItems(new ArrayList<>(items));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A failed load is only logged; the view keeps whatever it already shows.
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Only drops the view reference; the interactor and the event bus registration stay in place
     * until cleanup.
     */
    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup()");

        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        // Unregister from event bus
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * Added items go straight to the view without any status filter.
     */
    @Override
    public void onBindersAdded(List<Feed> items) {
        if (view != null) {
            view.setAllItems(items);
        }
    }

    @Override
    public void onBindersUpdated(List<Feed> items) {

    }

    /**
     * The removed items themselves are not passed on for removal; the view is only asked to
     * redraw.
     */
    @Override
    public void onBindersRemoved(List<Feed> items) {
        if (view != null) {
            view.refreshList(items);
        }
    }

    @Override
    public Binder2 getBinder() {
        return binder;
    }

    /**
     * Sends one status request per item with no wait between them, and each result is only logged,
     * so completions can arrive in any order.
     */
    @Override
    public void denyAllRequests(List<Feed> items) {
        Log.i(TAG, "denyAllRequests()");

        if (items != null) {
            for (Feed item : items) {
                denyInviteRequest(item);
            }
        }
    }

    @Override
    public void approveAllRequests(List<Feed> items) {
        Log.i(TAG, "approveAllRequests()");

        if (items != null) {
            for (Feed item : items) {
                approveInviteRequest(item);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void subscribeEvents(PayloadHolder holder) {
        if (holder.getId() == 153) {
            BoardMember member = (BoardMember) holder.getPayload();
            if (member != null && !member.isOwnerDelegate() && !member.isRestrictedAccess()) {
                if (view != null) {
                    view.close();
                }
            }
        }
    }

    @Override
    public void approveInviteRequest(Feed feed) {
        if (interactor != null) {
            // 20: approved
            interactor.setBinderStatus(feed, 20, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "approveInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "approveInviteRequest(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void denyInviteRequest(Feed feed) {
        if (interactor != null) {
            // 30: rejected
            interactor.setBinderStatus(feed, 30, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "denyInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "denyInviteRequest(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }
}
