/*
 * Loads binders for the selection screen and reports them to the attached SelectBinderView.
 * bindModel registers on the default event holder and creates the binder repository, plus an org
 * channel source for internal users; attachView then shows progress and loads for action 0. A load
 * takes the list from loadArchivedInvitees. For internal users outside two action ids, it appends
 * task-store binders named by the org source before calling onBindersLoaded. cleanup releases both
 * services and unregisters, and the static helpers filter lists for the fragment.
 */
package com.belrazo.binder.select;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.ReferenceSource;
import com.belrazo.binder.service.RoutingChannelManager;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.core.SessionManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This presenter used to load binders for binder selection
 *
 */
public class SelectBinderPresenterImpl extends BasePresenter<SelectBinderView, Void> implements SelectBinderPresenter {

    private final static String TAG = "e";

    /**
     * Created in bindModel through createBinderService; null after cleanup.
     */
    private InviteeRepository binderService;
    /**
     * Only created when the profile settings report an internal user at bind time; null otherwise
     * and after cleanup.
     */
    private ReferenceSource orgBindersService;

    @Override
    public void retrieveBinders(final Callback<List<UserBinder>> callback) {
        // If the first load fails, the error is logged and passed to the callback.
        binderService.loadArchivedInvitees(true, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(final Collection<UserBinder> collection) {
                // Same merge as loadBindersForAction, but the result goes to the callback as a new
                // list. For internal users with no org source, the callback is never called.
                if (MyProfileInteractorImpl.getInstance().getSettings().isInternal()) {
                    if (orgBindersService != null) {
                        orgBindersService.refresh(new Callback<List<BinderItem>>() {
                            @Override
                            public void onCompleted(final List<BinderItem> binderItems) {
                                // Merge the binders from userBinderService with the items from
                                // orgBinderService
                                final List<UserBinder> allBinders = SessionManager.getInstance().getTaskStore().getItems();
                                // Starts from a copy of the loaded collection. For each
                                // BinderItem, every task-store binder whose board id matches
                                // item.getBinder() is appended, with no check against binders
                                // already present.
                                final List<UserBinder> userBinders = new ArrayList<>(collection);
                                if (binderItems != null && allBinders != null) {

                                    for (final BinderItem item : binderItems) {
                                        for (final UserBinder binder : allBinders) {
                                            if (!InputValidator.isEqual(item.getBinder(), binder.getBoardId())) {
                                                continue;
                                            }
                                            userBinders.add(binder);
                                        }
                                    }
                                }
                                if (callback != null) {
                                    callback.onCompleted(userBinders);
                                }
                            }

                            @Override
                            public void onError(final int errorCode, final String errorMsg) {
                                if (callback != null) {
                                    // A failed org refresh falls back to the loaded collection
                                    // alone.
                                    callback.onCompleted(new ArrayList<>(collection));
                                }
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        callback.onCompleted(new ArrayList<>(collection));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "Error when retrieveBinders: errorCode = {}, message = {}", errorCode, errorMsg);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void createBinder(String name) {
        // Progress stays shown until findInviteeByName answers. Success passes the found binder to
        // onBinderChosen, and failure goes to the view's onError.
        showProgress();

        binderService.findInviteeByName(name, new Callback<UserBinder>() {

            @Override
            public void onCompleted(UserBinder response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);

                hideProgress();
                view.onBinderChosen(response);
            }

            @Override
            public void onError(int error, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", error, message);
                hideProgress();
                view.onError(error, message);
            }
        });

    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Each service is cleaned up and nulled, so the presenter needs a new bindModel before it
        // can load again.
        if (binderService != null) {
            binderService.cleanup();
            binderService = null;
        }

        if (orgBindersService != null) {
            orgBindersService.cleanup();
            orgBindersService = null;
        }
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * Package-private factory for the repository that bindModel uses; overriding it swaps the data
     * source.
     */
    InviteeRepository createBinderService() {
        return new UserBoardRepository();
    }

    public static boolean isWritable(final UserBinder binder) {
        // True only for a non-null binder that ConversationUtils.isAccessRestrictedConversation
        // accepts. The fragment uses this to colour titles, allow selection and drop read-only
        // binders.
        return binder != null && ConversationUtils.isAccessRestrictedConversation(binder);
    }

    public static void removeBinderById(final Collection<UserBinder> binders, final String binderId) {
        // A null collection or an empty id is logged and ignored. Only the first binder with a
        // matching board id is removed, and the collection's iterator must support remove.
        if (binders == null || TextUtils.isEmpty(binderId)) {
            Log.w(TAG, "removeCurrentBinder: ignored!");
            return;
        }
        Iterator<UserBinder> iter = binders.iterator();
        while (iter.hasNext()) {
            UserBinder binder = iter.next();
            if (!TextUtils.isEmpty(binderId) && TextUtils.equals(binder.getBoardId(), binderId)) {
                iter.remove();
                break;
            }
        }
    }

    public static void removeReadOnlyBinders(final Collection<UserBinder> binders) {
        if (binders == null) {
            Log.w(TAG, "removeReadOnlyBinders: ignored!");
            return;
        }
        Iterator<UserBinder> iter = binders.iterator();
        while (iter.hasNext()) {
            UserBinder binder = iter.next();
            // Removes every binder that isWritable rejects, null elements included, in place.
            if (!isWritable(binder)) {
                iter.remove();
            }
        }
    }

    @Override
    public void loadBindersForAction(final int action_id) {
        binderService.loadArchivedInvitees(true, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(final Collection<UserBinder> collection) {
                // Internal users get the org merge except for action ids 115 and 180. Those action
                // ids, like non-internal users, get the loaded collection as is.
                if (MyProfileInteractorImpl.getInstance().getSettings().isInternal() && action_id != 115
                        && action_id != 180) {
                    // With no org source here, neither hideProgress nor onBindersLoaded is called
                    // for this load.
                    if (orgBindersService != null) {
                        orgBindersService.refresh(new Callback<List<BinderItem>>() {
                            @Override
                            public void onCompleted(final List<BinderItem> binderItems) {
                                // Merge the binders from userBinderService with the items from
                                // orgBinderService
                                final List<UserBinder> allBinders = SessionManager.getInstance().getTaskStore().getItems();
                                final List<UserBinder> userBinders = new ArrayList<>(collection);
                                if (binderItems != null && allBinders != null) {

                                    for (final BinderItem item : binderItems) {
                                        for (final UserBinder binder : allBinders) {
                                            if (!InputValidator.isEqual(item.getBinder(), binder.getBoardId())) {
                                                continue;
                                            }
                                            userBinders.add(binder);
                                        }
                                    }
                                }
                                view.hideProgress();
                                view.onBindersLoaded(userBinders);
                            }

                            @Override
                            public void onError(final int errorCode, final String errorMsg) {
                                view.hideProgress();
                                // A failed org refresh still delivers the loaded collection
                                // itself, not a copy, so the fragment's removals act on it.
                                view.onBindersLoaded(collection);
                            }
                        });
                    }
                } else {
                    view.hideProgress();
                    // This path passes the repository's collection itself, which the fragment then
                    // trims in place.
                    view.onBindersLoaded(collection);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure the view only has its progress hidden. onBindersLoaded is not called,
                // so the list keeps its previous contents.
                Log.e(TAG, "Error when retrieveBinders: errorCode = {}, message = {}", errorCode, errorMsg);
                view.hideProgress();
            }
        });
    }

    @Override
    public void bindModel(Void params) {
        // Registered on the default holder here and unregistered in cleanup, so bindModel and
        // cleanup form a pair.
        DefaultHolders.getDefaultHolder().register(this);
        binderService = createBinderService();
        // The internal check is read once here, so later loads only merge org binders if a source
        // was created at bind time.
        if (MyProfileInteractorImpl.getInstance().getSettings().isInternal()) {
            orgBindersService = new RoutingChannelManager();
            orgBindersService.subscribe(MyProfileInteractorImpl.getInstance().getOrgId(), null);
        }
    }

    @Override
    public void attachView(SelectBinderView view) {
        super.attachView(view);
        // Attaching always starts a load for action 0 with progress shown; the fragment loads
        // again later for its own action id.
        view.showProgress();
        loadBindersForAction(0);
    }

    @Override
    public void openBinder(final UserBinder binder, final Bundle args) {
        // Bundle.getInt gives 0 when action_id is absent. The full arguments travel as the
        // payload, and the holder is posted on the default event holder.
        final PayloadHolder holder = new PayloadHolder(binder, args.getInt("action_id"));
        holder.setPayload(args);
        DefaultHolders.getDefaultHolder().post(holder);
    }
}
