/*
 * Presenter for the signed-in user's own profile screen: it takes that user from
 * MyProfileInteractorImpl's settings, hands presence work to a PresencePresenter, and builds the
 * quick-link list from remote feeds plus locally stored links. The constructor registers the
 * binder listener. bindModel registers the subscription-list and account-feature listeners.
 * attachView shows the user, loads quick links and attaches presence. detachView drops the view,
 * and cleanup unregisters everything. Every callback checks the view for null because service
 * callbacks can arrive before attachView or after detachView.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.ListListener;
import com.belrazo.core.SessionManager;
import com.belrazo.core.SubscriptionBoardList;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.util.QuickLinkUtils;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
 * MyProfilePresenter
 */
class MyProfilePresenter implements ProfilePresenter {

    /**
     * Receives the same view in attachView, so presence results go straight to the profile view.
     */
    private final PresencePresenter presencePresenter;               // The presence presenter
    /**
     * Read once in the constructor, so later changes reach the screen only through re-rendering
     * this same object on binder events.
     */
    private final OrgMember currentUser;                             // The current user
    /**
     * Created in bindModel and registered under two listener interfaces at once; cleanup casts it
     * back to each interface to unregister it.
     */
    private EntityListener entityListener;                           // The entity listener
    /**
     * Created in bindModel; reloads all quick links when account features change.
     */
    private FeaturesListener featuresListener;

    private final BinderService binderService;                       // The binder service

    private ProfileView view;
    /**
     * Only the synced, closed and loaded events redraw the user info; the other binder events are
     * ignored.
     */
    private final BinderService.BinderListener binderListener = new BinderService.BinderListener() {
        @Override
        public void onBinderUpdated(Binder2 binderObject) {

        }

        @Override
        public void onBinderRefreshed() {

        }

        @Override
        public void onBinderSynced() {
            if (view != null) {
                view.showUserInfo(currentUser);
            }
        }

        @Override
        public void onBinderClosed() {
            if (view != null) {
                view.showUserInfo(currentUser);
            }
        }

        @Override
        public void onBinderReady() {

        }

        @Override
        public void onBinderDeleted() {

        }

        @Override
        public void onBinderLoaded() {
            if (view != null) {
                view.showUserInfo(currentUser);
            }
        }
    };

    /**
     * The settings user must be available when the presenter is built, because it is passed
     * straight into the PresencePresenter and kept as a final field.
     */
    MyProfilePresenter() {

        binderService = MyProfileInteractorImpl.getInstance();
        currentUser = binderService.getSettings();
        presencePresenter = new PresencePresenter(currentUser);
        binderService.addBinderListener(binderListener);
    }

    /**
     * A helper method to fetch all the quick links.
     */
    private void fetchQuickLinks() {
        // Local links are loaded before the remote fetch so both callbacks below can use the same
        // list.
        final List<QuickLinkData> localLinks = QuickLinkUtils.loadLocalQuickLinks(255);
        // On success, the local links are appended to the remote result and shown together. A null
        // result is passed to showQuickLinks as is, without the local links. On error, only the
        // local links are shown.
        QuickLinkUtils.fetchAllFeeds(new Callback<List<QuickLinkData>>() {
            @Override
            public void onCompleted(List<QuickLinkData> result) {
                Log.i("MyProfile", "fetchSubscriptionFeeds: success");
                if (result != null) {
                    result.addAll(localLinks);
                }
                if (view != null) {
                    view.showQuickLinks(result);
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("MyProfile", "fetchSubscriptionFeeds: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.showQuickLinks(localLinks);
                }
            }
        });
    }

    /**
     * Shows progress, then unlinks the client. On success the view's data is cleared and progress
     * hidden. On error progress is hidden but the data stays.
     */
    @Override
    public void logout() {
        if (view != null) {
            view.showProgress();
        }
        MEPClient.unlink(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.clearData();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("MyProfile", "performLogout: errorCode={}, errorMsg={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public OrgMember getUser() {
        return currentUser;
    }

    /**
     * Undoes both the constructor's binder registration and bindModel's registrations, and cleans
     * up the presence presenter, which also drops its view.
     */
    @Override
    public void cleanup() {
        binderService.removeBinderListener(binderListener);
        presencePresenter.cleanup();
        SessionManager.getInstance().getSubscriptionBoardList().removeListener((ListListener<UserBinder>) entityListener);
        SessionManager.getInstance().getSubscriptionBoardList().removeFeedListener((SubscriptionBoardList.FeedListener) entityListener);
        SessionManager.getInstance().getSessionCallback().removeChangeListener(featuresListener);
    }

    /**
     * Must run before cleanup so that both listener fields have been assigned when cleanup
     * unregisters them.
     */
    @Override
    public void bindModel(Void aVoid) {
        presencePresenter.bindModel(aVoid);
        entityListener = new EntityListener();
        SessionManager.getInstance().getSubscriptionBoardList().addListener((ListListener<UserBinder>) entityListener);
        SessionManager.getInstance().getSubscriptionBoardList().addFeedListener((SubscriptionBoardList.FeedListener) entityListener);
        featuresListener = new FeaturesListener();
        SessionManager.getInstance().getSessionCallback().addChangeListener(featuresListener);
    }

    /**
     * Drops only the view; listeners stay registered until cleanup, and their callbacks become
     * no-ops while the view is null.
     */
    @Override
    public void detachView() {
        view = null;
        presencePresenter.detachView();
    }

    /**
     * The view is set before fetchQuickLinks, so the fetch callbacks can reach it when they
     * complete.
     */
    @Override
    public void attachView(ProfileView view) {
        this.view = view;
        this.view.showUserInfo(currentUser);
        fetchQuickLinks();

        // Set the presence related info, including getting user presence from server
        presencePresenter.attachView(view);
    }

    private class FeaturesListener implements AccountFeatures.ChangeListener {

        @Override
        public void onChanged() {
            fetchQuickLinks();
        }
    }

    /**
     * Turns subscription-list changes into view updates. Feed additions are parsed into quick
     * links and appended. Feed updates are parsed and passed to updateQuickLinks. Each created
     * binder triggers its own quick-link fetch.
     */
    private class EntityListener implements ListListener<UserBinder>, SubscriptionBoardList.FeedListener {

        @Override
        public void onFeedsRemoved(List<Feed> list) {
            if (null != view) {
                view.setRecentItems(list);
            }
        }

        /**
         * One asynchronous fetch is made for each created binder, so results are appended in
         * whatever order they complete; fetch errors are ignored.
         */
        @Override
        public void onItemsCreated(Collection<UserBinder> collection) {
            if (collection != null) {
                for (UserBinder binder : collection) {
                    QuickLinkUtils.fetchQuickLinksForBinder(binder, new Callback<List<QuickLinkData>>() {

                        @Override
                        public void onCompleted(List<QuickLinkData> result) {
                            if (view != null) {
                                view.addQuickLinks(result);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
                }
            }
        }

        /**
         * Unlike onFeedsAdded, these links are not passed through removeNonAndroidQuickLinks, and
         * the merged list goes to updateQuickLinks, not addQuickLinks.
         */
        @Override
        public void onFeedsUpdated(List<Feed> list) {
            // A null list sends nothing to the view. A non-null list whose feeds yield no links
            // still sends an empty list.
            if (list != null) {
                List<QuickLinkData> quickLinkDataList = new ArrayList<QuickLinkData>();
                for (Feed feed : list) {
                    List<QuickLinkData> linkDataList = QuickLinkUtils.parseQuickLinksFromFeed(feed);
                    if (linkDataList != null && !linkDataList.isEmpty()) {
                        quickLinkDataList.addAll(linkDataList);
                    }
                }
                if (view != null) {
                    view.updateQuickLinks(quickLinkDataList);
                }
            }
        }

        @Override
        public void onItemsDeleted(Collection<UserBinder> collection) {
        }

        @Override
        public void onItemsUpdated(Collection<UserBinder> collection) {
            if (view != null) {
                view.addContacts(collection);
            }
        }

        /**
         * Each feed's parsed links are filtered with removeNonAndroidQuickLinks before the empty
         * check. Whatever remains from all feeds is appended in one addQuickLinks call.
         */
        @Override
        public void onFeedsAdded(List<Feed> feeds) {
            if (feeds != null) {
                List<QuickLinkData> quickLinkDataList = new ArrayList<QuickLinkData>();
                for (Feed feed : feeds) {
                    List<QuickLinkData> linkDataList = QuickLinkUtils.parseQuickLinksFromFeed(feed);
                    QuickLinkUtils.removeNonAndroidQuickLinks(linkDataList);
                    if (linkDataList != null && !linkDataList.isEmpty()) {
                        quickLinkDataList.addAll(linkDataList);
                    }
                }
                if (view != null) {
                    view.addQuickLinks(quickLinkDataList);
                }
            }
        }
    }
}
