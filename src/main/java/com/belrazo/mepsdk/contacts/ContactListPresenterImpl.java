/*
 * Drives an ItemsView with contacts, relations, search results and presence, using the
 * ContactManager from SessionManager. bindModel registers with the event bus and the contact cache
 * and must run first, because the loading methods return early while contactRepository is null.
 * selectItem and setRefreshing load contacts page by page, and updateItemById and selectItemById
 * do the same for keyword search. Both share the nextSequence/requestedSequence cursor and the
 * hasMore flag. When paging ends in ALL scope, suggested collaborators from filterUsers are added.
 * After each load, presence is queried; onPresenceStatusChanged writes the result back onto the
 * shared lists.
 */
package com.belrazo.mepsdk.contacts;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CategoryRepository;
import com.belrazo.binder.service.ContactRepository;
import com.belrazo.binder.service.GroupRepositoryImpl;
import com.belrazo.binder.service.ItemRepository;
import com.belrazo.binder.service.PresenceManager;
import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.core.ContactManager;
import com.belrazo.core.ListListener;

import com.belrazo.core.SessionManager;
import com.belrazo.util.Log;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactListPresenterImpl implements ItemsPresenter, CategoryRepository.CategoryListener,
        com.belrazo.core.PresenceManager.PresenceStatusListener, ListListener<UserRelation> {
    private static final String TAG = "d";
    /**
     * Relations keyed by id. The map stays null until the first loadItems call, and that null is
     * the signal to subscribe this class to relation changes and load the sorted binders once.
     */
    private Map<String, UserRelation> contactsById;
    /**
     * Contacts shown outside search. The first-page callbacks replace the list by reference and
     * setRefreshing appends to it; showError and onPresenceStatusChanged read it.
     */
    private List<User2> contacts = new ArrayList<>();
    /**
     * Last list produced by a search or suggestion load. Each load replaces it, and cacheListener
     * edits it while searching is set.
     */
    private List<User2> searchResults = new ArrayList<>();
    /**
     * Relations whose status is 0; showProgress reports the size of this list.
     */
    private List<UserRelation> relationContacts = new ArrayList<>();

    private ItemsView view;
    private ItemsPresenter.IndexListener listener;
    private CategoryRepository contactsService;
    private ItemRepository lookupService;
    private ContactManager contactRepository;
    /**
     * Current scope. Callbacks compare against it so results that arrive after the scope changed
     * are not shown.
     */
    private ContactFilter contactScope;

    /**
     * Cursor returned with the last applied page. Example: a first page returning
     * nextStartSequence 40 leaves nextSequence 40 and requestedSequence 0, so a next-page call
     * proceeds and sets requestedSequence to 40; a second call before the reply sees 40 == 40 and
     * returns.
     */
    private long nextSequence = 0;
    /**
     * Cursor of the page already requested; equality with nextSequence blocks duplicate next-page
     * requests, and -1 after an error lets the same page be asked for again.
     */
    private long requestedSequence = 0;
    /**
     * Becomes false when the server reports the last page; it stops both next-page methods and, in
     * ALL scope, triggers the suggestion load.
     */
    private boolean hasMore = true;
    /**
     * Set through setEditable. Non-search page callbacks drop results while it is true, and search
     * callbacks drop results while it is false.
     */
    private boolean searchMode;
    private String searchKeyword;
    /**
     * Becomes true when a search or suggestion load starts; cacheListener ignores every cache
     * event until then.
     */
    private boolean searching = false;

    /**
     * Only the index listener is stored here; repositories and cache listeners are set up in
     * bindModel.
     */
    public ContactListPresenterImpl(ItemsPresenter.IndexListener listener) {
        this.listener = listener;
    }

    @Override
    public void showProgress() {
        Log.d(TAG, "handleRelationPendingData()");
        int pending = relationContacts.size();
        if (null != listener) {
            listener.onIndexSelected(pending);
        }
    }

    @Override
    public void showError() {
        if ((contacts != null) && !contacts.isEmpty()) {
            SessionManager.getInstance().getPresenceManager().queryPresence(
                    contacts,
                    new Callback<Void>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.w(TAG, "query: errorCode={}, message={}", errorCode, message);
                        }

                        @Override
                        public void onCompleted(Void r) {
                            Log.i(TAG, "query success");
                            if (view != null) {
                                view.appendItems(contacts);
                            }
                        }
                    }
            );
        }

    }

    @Override
    public void cleanup() {
        if (contactsById != null) {
            contactsById.clear();
        }
        if (contactsService != null) {
            contactsService.cleanup();
            contactsService = null;
        }
        if (lookupService != null) {
            lookupService.cleanup();
            lookupService = null;
        }

        if (contactRepository != null) {
            contactRepository.removeContactListener(cacheListener);
            contactRepository.removeBinderListener(this);
        }
        // With the listener gone, showProgress no longer reports counts.
        listener = null;
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (!hasMore || requestedSequence == nextSequence) {
            return;
        }
        Log.d(TAG, "loadNextPage: start");

        // Marking the cursor as requested before the asynchronous call makes repeated triggers
        // return at the guard above.
        requestedSequence = nextSequence;
        // The captured cursor lets the error handler reset requestedSequence only if no newer
        // request has replaced it.
        final long requestSequence = nextSequence;
        // Team entries are fetched only in ALL scope.
        boolean fetchTeam = contactScope == ContactFilter.ALL;
        contactRepository.refreshBindersSince(fetchTeam, nextSequence, new ContactManager.ContactsCallback() {
            @Override
            public void onContactsLoaded(List<User2> users, boolean hasMore, long nextStartSequence) {
                Log.d(TAG, "loadNextPage: users = " + users.size() + " hasNext = " + hasMore + " nextStartSequence = " + nextStartSequence);
                // A page that arrives in search mode is dropped without moving the cursor.
                // requestedSequence then equals nextSequence, so further next-page calls return
                // until selectItem or a search resets both.
                if (searchMode) {
                    Log.d(TAG, "loadNextPage : mIsSearchModel" + searchMode);
                    return;
                }

                // Collects the page plus any suggestions so that one presence query covers both.
                final List<User2> allUsers = new ArrayList<>();
                if (!users.isEmpty()) {
                    contacts.addAll(users);
                    if (view != null) {
                        Log.i(TAG, "loadNextPage notifyContactsAdded");
                        view.addItems(users);
                    }
                    allUsers.addAll(users);
                }
                nextSequence = nextStartSequence;
                ContactListPresenterImpl.this.hasMore = hasMore;

                // After the last page in ALL scope, suggested collaborators are inserted after the
                // contacts; the presence query waits for them.
                if (contactScope == ContactFilter.ALL && !hasMore) {
                    loadSuggestedCollaborators(refreshing, new Callback<List<User2>>() {
                        @Override
                        public void onCompleted(List<User2> v) {
                            allUsers.addAll(v);
                            if (!v.isEmpty()) {
                                Log.i(TAG, "loadCollaborators setSuggestedItems");
                                if (view != null) {
                                    view.insertItems(v);
                                }
                            }
                            queryUserInfo(allUsers);
                        }

                        @Override
                        public void onError(int type, String error) {

                        }
                    });
                } else {
                    queryUserInfo(allUsers);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // The reset to -1 makes requestedSequence differ from nextSequence, so the same
                // page can be requested again.
                if (requestedSequence == requestSequence) {
                    requestedSequence = -1;
                }
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void setSelectionMode(boolean fetchCache) {
        Log.d(TAG, "fetchRelationContacts()");
        if (contactRepository == null) {
            return;
        }
        contactScope = ContactFilter.EXTERNAL;
        if (view != null) {
            view.showProgress();
        }

        loadItems(fetchCache, new Callback<List<? extends User2>>() {
            @Override
            public void onCompleted(List<? extends User2> userList) {
                // If another scope was selected while loading, the relation list is not shown;
                // suggestions are still requested and inserted.
                if (contactScope == ContactFilter.EXTERNAL) {
                    if (view != null) {
                        view.hideProgress();
                        view.setListItems(userList);
                    }
                }
                loadSuggestedCollaborators(fetchCache, new Callback<List<User2>>() {
                    @Override
                    public void onCompleted(List<User2> contacts) {
                        if (!contacts.isEmpty()) {
                            Log.i(TAG, "loadCollaborators setSuggestedItems");
                            if (view != null) {
                                view.insertItems(contacts);
                            }
                        }
                    }

                    @Override
                    public void onError(int type, String error) {

                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    // On failure the view receives a null list.
                    view.setListItems(null);
                }
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(PayloadHolder payloadHolder) {
        switch (payloadHolder.getId()) {
            case 205:
                Bundle extras = payloadHolder.getExtras();
                if (extras == null) {
                    break;
                }
                String key = extras.getString("extra_arg_contacts_key");
                if (lookupService == null) {
                    break;
                }
                Callback<Stage> mCallback = new Callback<Stage>() {
                    @Override
                    public void onCompleted(Stage binder) {
                        if (null != view) {
                            view.showItem(binder);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
                    }
                };
                if (extras.getBoolean("extra_arg_is_email")) {
                    lookupService.fetchByKey(key, mCallback);
                } else {
                    lookupService.fetchByToken(key, mCallback);
                }
                break;
        }
    }

    /**
     * Queries presence for the given users and, on success, passes the same list to
     * view.appendItems. A null or empty list skips the query; errors are only logged.
     */
    private void queryUserInfo(final List<User2> contacts) {
        if ((contacts != null) && !contacts.isEmpty()) {
            SessionManager.getInstance().getPresenceManager().queryPresence(
                    contacts,
                    new Callback<Void>() {

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.w(TAG, "query: errorCode={}, message={}", errorCode, message);
                        }

                        @Override
                        public void onCompleted(Void r) {
                            Log.i(TAG, "query success");
                            if (view != null) {
                                view.appendItems(contacts);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onItemsDeleted(Collection<UserRelation> userRelations) {
        if (userRelations != null) {
            for (UserRelation entity : userRelations) {
                if (contactsById != null) {
                    contactsById.remove(entity.getId());
                }
                relationContacts.remove(entity);
            }
        }

        if (view != null) {
            List<UserRelation> removedUserRelations = new ArrayList<>();
            // The collection is copied because removeItems takes a List.
            removedUserRelations.addAll(userRelations);
            view.removeItems(removedUserRelations);
        }
        showProgress();
    }

    @Override
    public void setEditable(boolean editable) {
        searchMode = editable;
    }

    @Override
    public void onItemsUpdated(Collection<UserRelation> userRelations) {
        List<UserRelation> deletedUserRelation = new ArrayList<>();
        List<UserRelation> createdUserRelation = new ArrayList<>();
        if (userRelations != null) {
            for (UserRelation userRelation : userRelations) {
                if (userRelation.isDisabled()) {
                    if (contactsById.containsKey(userRelation.getId())) {
                        deletedUserRelation.add(userRelation);
                        contactsById.remove(userRelation.getId());
                    }
                    if (relationContacts.contains(userRelation)) {
                        relationContacts.remove(userRelation);
                    }
                    continue;
                }
                if (!contactsById.containsKey(userRelation.getId())) {
                    createdUserRelation.add(userRelation);
                    contactsById.put(userRelation.getId(), userRelation);
                }
                // A relation status of 0 marks a pending relation
                if (!relationContacts.contains(userRelation) && (userRelation.getRelationStatus() == 0)) {
                    relationContacts.add(userRelation);
                } else if (relationContacts.contains(userRelation) && (userRelation.getRelationStatus() != 0)) {
                    relationContacts.remove(userRelation);
                }
            }
        }

        // The view changes only in EXTERNAL scope, where it lists relations; the maps are updated
        // in every scope.
        if (view != null && contactScope == ContactFilter.EXTERNAL) {
            view.removeItems(deletedUserRelation);
            view.addItems(createdUserRelation);
        }
        showProgress();
    }

    @Override
    public void detachView() {
        this.view = null;
        if (SessionManager.getInstance().getConnectionHandler() != null) {
            SessionManager.getInstance().getPresenceManager().removePresenceStatusListener(this);
        }
    }

    @Override
    public void onItemsCreated(Collection<UserRelation> userRelations) {
        List<UserRelation> createdUserRelation = new ArrayList<>();
        if (userRelations != null) {
            UserRelation userRelation;
            for (Iterator<UserRelation> iterator = userRelations.iterator(); iterator.hasNext(); ) {
                userRelation = iterator.next();
                if (userRelation.isDisabled()) {
                    continue;
                }
                if (userRelation.getRelationStatus() == 0) {
                    relationContacts.add(userRelation);
                }
                createdUserRelation.add(userRelation);
                if (contactsById != null) {
                    contactsById.put(userRelation.getId(), userRelation);
                }
            }
        }

        if (view != null && contactScope == ContactFilter.EXTERNAL) {
            view.addItems(createdUserRelation);
        }
        showProgress();
    }

    @Override
    public void bindModel(Void data) {
        DefaultHolders.getDefaultHolder().register(this);
        contactsService = new ContactRepository();
        contactsService.registerListener(SdkHolder.getSdk(), this);
        lookupService = new GroupRepositoryImpl();
        this.contactRepository = SessionManager.getInstance().getContactManager();
        if (contactRepository != null) {
            contactRepository.addContactListener(cacheListener);
        }
    }

    /**
     * Searches the local contact cache synchronously, filters the matches through filterUsers,
     * stores them as searchResults, and inserts them with a presence query. Nothing happens unless
     * a view is attached when the search starts.
     */
    private void searchCollaborators(String keyword, final boolean fetchTeams) {
        Log.d(TAG, "loadSearchCollaborators: start keyword =" + keyword);
        final List<User2> collaborators = new ArrayList<>();
        if (contactRepository != null && view != null) {
            searching = true;
            collaborators.addAll(contactRepository.searchContacts(keyword));
            filterUsers(collaborators, fetchTeams, new Callback<List<User2>>() {
                @Override
                public void onCompleted(List<User2> users) {
                    searchResults = users;
                    if (!searchResults.isEmpty()) {
                        if (view != null) {
                            view.insertItems(users);
                        }
                        queryUserInfo(users);
                    }
                }

                @Override
                public void onError(int type, String error) {

                }
            });
        }
    }

    @Override
    public void attachView(ItemsView view) {
        this.view = view;
        if (SessionManager.getInstance().getConnectionHandler() != null) {
            SessionManager.getInstance().getPresenceManager().addPresenceStatusListener(this);
        }
    }

    /**
     * Takes every cached contact, filters it through filterUsers, stores the result as
     * searchResults, and hands it to the callback. Setting searching lets cacheListener start
     * applying cache events.
     */
    private void loadSuggestedCollaborators(boolean fetchTeams, final Callback<List<User2>> callback) {
        final List<User2> collaborators = new ArrayList<>();
        if (contactRepository != null) {
            searching = true;
            collaborators.addAll(contactRepository.getContacts());
            filterUsers(collaborators, fetchTeams, new Callback<List<User2>>() {
                @Override
                public void onCompleted(List<User2> users) {
                    searchResults = users;
                    if (callback != null) {
                        callback.onCompleted(users);
                    }
                }

                @Override
                public void onError(int type, String error) {

                }
            });
        }
    }

    @Override
    public void selectItem(ContactFilter filter, final boolean fetchTeams) {

        if (contactRepository == null) {
            view.replaceItems(null, null);
            return;
        }

        contactScope = filter;
        // Resets paging so the first-page response sets the cursor.
        nextSequence = 0;
        requestedSequence = 0;
        final boolean fetchTeam = filter == ContactFilter.ALL;
        if (view != null) {
            view.showProgress();
        }

        Log.d(TAG, "fetchAllContacts: start");
        // Filled by the cache callback. If the cache answer has not arrived when the first page
        // does, this list is empty and the first page is always applied.
        final List<User2> cachedUsers = new ArrayList<>();
        contactRepository.refreshBinders(fetchTeam, new ContactManager.ContactsCallback() {
            @Override
            public void onContactsLoaded(List<User2> users, boolean hasMore, long nextStartSequence) {
                Log.d(TAG, "retrieveCache: users = " + users.size() + " hasNext = " + hasMore + " nextStartSequence = " + nextStartSequence);
                if (searchMode) {
                    Log.d(TAG, "retrieveCache : mIsSearchModel" + searchMode);
                    if (view != null) {
                        view.hideProgress();
                    }
                    return;
                }

                final List<User2> allUsers = new ArrayList<>();
                if (!users.isEmpty()) {
                    cachedUsers.addAll(users);
                    Log.d(TAG, "retrieveCache: users = " + users.size());
                    // contacts now refers to the callback's list, not a copy, so later
                    // setRefreshing pages are appended to it.
                    contacts = users;
                    if (view != null) {
                        view.hideProgress();
                    }

                    allUsers.addAll(users);
                }
                nextSequence = nextStartSequence;
                ContactListPresenterImpl.this.hasMore = hasMore;

                final List<User2> suggested = new ArrayList<>();
                // In the other branch suggested stays empty, so the view receives an empty
                // suggestion list.
                if (contactScope == ContactFilter.ALL && !hasMore) {
                    loadSuggestedCollaborators(fetchTeams, new Callback<List<User2>>() {

                        @Override
                        public void onCompleted(List<User2> suggestedUsers) {
                            suggested.addAll(suggestedUsers);
                            allUsers.addAll(suggested);

                            // When both lists are empty, the cache answer leaves the view
                            // unchanged.
                            if (!users.isEmpty() || !suggested.isEmpty()) {
                                if (view != null) {
                                    Log.i(TAG, "retrieveCache setListAndSuggested");
                                    view.replaceItems(users, suggested);
                                }
                            }
                            queryUserInfo(allUsers);
                        }

                        @Override
                        public void onError(int type, String error) {

                        }
                    });
                } else {
                    if (!users.isEmpty() || !suggested.isEmpty()) {
                        if (view != null) {
                            Log.i(TAG, "retrieveCache setListAndSuggested");
                            view.replaceItems(users, suggested);
                        }
                    }
                    queryUserInfo(allUsers);
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

        contactRepository.refreshBindersSince(fetchTeam, 0, new ContactManager.ContactsCallback() {
            @Override
            public void onContactsLoaded(List<User2> users, boolean hasMore, long nextStartSequence) {
                Log.d(TAG, "loadFirstPage: users = " + users.size() + " hasNext = " + hasMore + " nextStartSequence = " + nextStartSequence);
                if (view != null) {
                    view.hideProgress();
                }

                if (searchMode) {
                    Log.d(TAG, "loadFirstPage : mIsSearchModel" + searchMode);
                    return;
                }

                // List.equals compares element by element in order, so the same users in a
                // different order are still applied.
                if (cachedUsers != null && !cachedUsers.isEmpty() && (cachedUsers.size() == users.size())
                        && users.equals(cachedUsers)) {
                    Log.d(TAG, "loadFirstPage : cacheUsers is same with user, return");
                    return;
                }

                final List<User2> allUsers = new ArrayList<>();
                if (!users.isEmpty()) {
                    contacts = users;
                    allUsers.addAll(users);
                }
                nextSequence = nextStartSequence;
                ContactListPresenterImpl.this.hasMore = hasMore;

                final List<User2> suggested = new ArrayList<>();
                if (contactScope == ContactFilter.ALL && !hasMore) {
                    loadSuggestedCollaborators(fetchTeams, new Callback<List<User2>>() {
                        @Override
                        public void onCompleted(List<User2> suggestedUsers) {
                            suggested.addAll(suggestedUsers);
                            allUsers.addAll(suggested);

                            // Unlike the cache path, the first page replaces the list even when
                            // both lists are empty, so a list that is empty on the server clears
                            // the view.
                            if (view != null) {
                                view.hideProgress();
                                Log.i(TAG, "loadFirstPage setListAndSuggested");
                                view.replaceItems(users, suggested);
                            }
                            queryUserInfo(allUsers);
                        }

                        @Override
                        public void onError(int type, String error) {

                        }
                    });
                } else {
                    if (view != null) {
                        view.hideProgress();
                        Log.i(TAG, "loadFirstPage setListAndSuggested");
                        view.replaceItems(users, suggested);
                    }
                    queryUserInfo(allUsers);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Follows contact cache changes while a view is attached and searching is set. Created
     * contacts are appended to searchResults and sent to view.updateItems. Any update triggers
     * view.showNewItems(null). Deleted contacts are removed from searchResults only when every one
     * of them is present, and are then passed to view.setSelectedItems.
     */
    ListListener<User2> cacheListener = new ListListener<User2>() {
        @Override
        public void onItemsCreated(Collection<User2> collection) {
            if (view == null) {
                return;
            }
            if (!searching) {
                return;
            }
            List<User2> created = new ArrayList<>();
            created.addAll(collection);

            if (searchResults != null) {
                searchResults.addAll(collection);
            }
            view.updateItems(created);
        }

        @Override
        public void onItemsUpdated(Collection<User2> collection) {
            if (view == null) {
                return;
            }
            if (!searching) {
                return;
            }
            view.showNewItems(null);
        }

        @Override
        public void onItemsDeleted(Collection<User2> collection) {
            if (view == null) {
                return;
            }
            if (!searching) {
                return;
            }
            List<User2> deleted = new ArrayList<>();
            deleted.addAll(collection);

            if (searchResults != null) {
                if (searchResults.containsAll(collection)) {
                    searchResults.removeAll(collection);
                }
            }

            view.setSelectedItems(deleted);
        }
    };

    @Override
    public void loadItems(boolean fetchTeams, final Callback<List<? extends User2>> callback) {
        Log.d(TAG, "fetchRelationContacts2()");
        if (contactRepository == null) {
            return;
        }

        if (contactsById == null) {
            contactsById = new HashMap<>();
            contactRepository.addBinderListener(this);
            final List<UserRelation> allBinders = contactRepository.getSortedBinders();
            filterUsers(allBinders, fetchTeams, new Callback<List<UserRelation>>() {

                @Override
                public void onCompleted(List<UserRelation> users) {
                    final List<UserRelation> relationList = users;
                    Iterator<UserRelation> iterator = relationList.iterator();
                    while (iterator.hasNext()) {
                        UserRelation userRelation = iterator.next();
                        if (userRelation.isDisabled()) {
                            // Removing disabled relations from the list as well keeps them out of
                            // the presence query and out of appendItems.
                            iterator.remove();
                            continue;
                        }
                        if (userRelation.getRelationStatus() == 0) {
                            relationContacts.add(userRelation);
                        }
                        contactsById.put(userRelation.getId(), userRelation);
                    }
                    if (callback != null) {
                        callback.onCompleted(new ArrayList<User2>(contactsById.values()));
                    }
                    SessionManager.getInstance().getPresenceManager().queryPresence(
                            relationList,
                            new Callback<Void>() {

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.w(TAG, "query: errorCode={}, message={}", errorCode, message);
                                }

                                @Override
                                public void onCompleted(Void r) {
                                    Log.i(TAG, "query success");
                                    if (view != null) {
                                        view.appendItems(relationList);
                                    }
                                }
                            }
                    );
                    showProgress();
                }

                @Override
                public void onError(int type, String error) {

                }
            });
        } else {
            // Cached path: no reload and no presence query; the map is re-filtered for the current
            // fetchTeams flag.
            filterUsers(new ArrayList(contactsById.values()), fetchTeams, new Callback<List<UserRelation>>() {

                @Override
                public void onCompleted(List<UserRelation> users) {
                    if (callback != null) {
                        callback.onCompleted(users);
                    }
                    showProgress();
                }

                @Override
                public void onError(int type, String error) {

                }
            });
        }
    }

    // When fetchTeams is set, users whose looked-up entry is completed are dropped;
    // on lookup failure the unfiltered list is delivered.
    private <T extends User2> void filterUsers(final List<T> users, boolean fetchTeams, final Callback<List<T>> callback) {
        if (!fetchTeams) {
            if (callback != null) {
                callback.onCompleted(users);
            }
            return;
        }

        // Users with an empty user id never enter the map, so they are dropped when the lookup
        // succeeds; for a duplicate id only the last user is kept. Example: A(id "1"), B(id "1"),
        // C(id "") give the map {"1": B}. If the lookup reports Stage "1" as completed, the result
        // is empty; on a lookup error the original three users are delivered.
        final Map<String, T> usersById = new HashMap<>();
        for (T user : users) {
            String orgUserId = user.getUserId();

            if (!TextUtils.isEmpty(orgUserId)) {
                usersById.put(orgUserId, user);
            }
        }
        List<String> orgUserIds = new ArrayList<>(usersById.keySet());
        contactRepository.fetchUsersByIds(orgUserIds, new Callback<List<Stage>>() {

            @Override
            public void onCompleted(List<Stage> teams) {
                for (Stage team : teams) {
                    if (team.isCompleted()) {
                        usersById.remove(team.getUserId());
                    }
                }
                if (callback != null) {
                    // The filtered result comes out in HashMap order, not in input order.
                    callback.onCompleted(new ArrayList<>(usersById.values()));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onCompleted(users);
                }
            }
        });

    }

    @Override
    public void onCategoriesAdded(List<BasicUser> categories) {

    }

    @Override
    public void onCategoriesUpdated(List<BasicUser> categories) {

    }

    @Override
    public void onCategoriesRemoved(List<BasicUser> categories) {

    }

    @Override
    public void onPresenceStatusChanged(Collection<PresenceManager.PresenceData> presenceDatas) {
        Log.i(TAG, "PresenceData: " + presenceDatas);
        List<User2> userList = new ArrayList<>();
        if (contactsById != null) {
            List<UserRelation> userRelationList = new ArrayList<>(contactsById.values());
            for (UserRelation u : userRelationList) {
                userList.add(u);
            }
        }

        if (contacts != null) {
            for (User2 u : contacts) {
                userList.add(u);
            }
        }

        if (searchResults != null) {
            userList.addAll(searchResults);
        }

        for (PresenceManager.PresenceData presenceData : presenceDatas) {
            Iterator<User2> itr = userList.iterator();
            while (itr.hasNext()) {
                User2 contact = itr.next();
                if (presenceData.userId.equals(contact.getUserId())) {
                    contact.setMaxAvatarSize(presenceData.status);
                    itr.remove();
                }
            }
        }
        if (view != null) {
            view.appendItems(null);
        }
    }

    @Override
    public void updateItemById(String keyword, boolean fetchTeams, ContactFilter filter) {
        Log.d(TAG, "search: start keyword =" + keyword + " type = " + filter);
        this.contactScope = filter;
        this.searchKeyword = keyword;
        if (contactRepository != null) {
            nextSequence = 0;
            requestedSequence = 0;
            if (filter == ContactFilter.EXTERNAL) {
                List<UserRelation> userRelationList = contactRepository.searchBinders(keyword);
                if (view != null) {
                    view.hideProgress();
                    view.setListItems(userRelationList);
                    List<User2> users = new ArrayList<User2>();
                    for (UserRelation userRelation : userRelationList) {
                        users.add(new User2(userRelation.getObjectId(), userRelation.getId()));
                    }
                    queryUserInfo(users);
                }
                searchCollaborators(keyword, fetchTeams);
            } else {
                if (view != null) {
                    view.showProgress();
                }
                boolean fetchTeam = (filter == ContactFilter.ALL);
                contactRepository.fetchRemoteContent(
                        keyword,
                        fetchTeam,
                        nextSequence,
                        new BasePresenter(
                                searchKeyword,
                                contactScope) {
                            @Override
                            public void onContactsLoaded(final List<User2> users, final boolean hasMore, final long nextStartSequence) {
                                // Results that arrive after search mode was switched off only hide
                                // the progress indicator.
                                if (!searchMode) {
                                    Log.d(TAG, "search : mIsSearchModel" + searchMode);
                                    if (view != null) {
                                        view.hideProgress();
                                    }
                                    return;
                                }
                                // Results are only applied while keyword and filter still match this request
                                if (TextUtils.equals(searchKeyword, this.title) && contactScope == this.item) {
                                    if (view != null) {
                                        view.hideProgress();
                                        view.setListItems(users);
                                        queryUserInfo(users);
                                    }

                                    nextSequence = nextStartSequence;
                                    ContactListPresenterImpl.this.hasMore = hasMore;

                                    // Once the remote results are exhausted in ALL scope, local
                                    // collaborator matches are added.
                                    if (contactScope == ContactFilter.ALL && !hasMore) {
                                        searchCollaborators(keyword, fetchTeams);
                                    }
                                } else {
                                    Log.d(TAG, "search : mKeyword + " + searchKeyword + " mCurrentType = " + contactScope);
                                    if (view != null) {
                                        view.hideProgress();
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (view != null) {
                                    view.hideProgress();
                                }
                            }
                        });
            }

        }
    }

    @Override
    public void selectItemById(String keyword, boolean fetchTeams) {
        if (!hasMore || requestedSequence == nextSequence) {
            return;
        }
        Log.d(TAG, "loadSearchNextPage: start keyword = " + keyword);

        requestedSequence = nextSequence;
        final long requestSequence = nextSequence;
        searchKeyword = keyword;
        boolean fetchTeam = contactScope == ContactFilter.ALL;
        contactRepository.fetchRemoteContent(keyword, fetchTeam, nextSequence, new BasePresenter(searchKeyword, contactScope) {
            @Override
            public void onContactsLoaded(List<User2> users, boolean hasMore, long nextStartSequence) {
                Log.d(TAG, "loadSearchNextPage: users = " + users.size() + " hasNext = " + hasMore + " nextStartSequence = " + nextStartSequence);
                if (!searchMode) {
                    Log.d(TAG, "loadSearchNextPage : mIsSearchModel" + searchMode);
                    if (view != null) {
                        view.hideProgress();
                    }
                    return;
                }

                // A page is applied only while keyword and scope still equal those of its request;
                // otherwise the cursor stays where it is.
                if (TextUtils.equals(searchKeyword, this.title) && contactScope == this.item) {
                    if (!users.isEmpty()) {
                        if (view != null) {
                            view.addItems(users);
                            queryUserInfo(users);
                        }
                    }
                    nextSequence = nextStartSequence;
                    ContactListPresenterImpl.this.hasMore = hasMore;

                    if (contactScope == ContactFilter.ALL && !hasMore) {
                        searchCollaborators(keyword, fetchTeams);
                    }

                } else {
                    Log.d(TAG, "loadSearchNextPage : mKeyword + " + searchKeyword + " mCurrentType = " + contactScope);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (requestedSequence == requestSequence) {
                    requestedSequence = -1;
                }
            }
        });
    }
}
