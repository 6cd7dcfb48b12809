/*
 * Keeps an insertion-ordered, in-memory cache of the current org's members and answers listing and
 * search calls through one SEARCH_ORG_MEMBER request built in searchOrgMembers. The first load of
 * up to 1000 rows starts once the session is connected, either from the constructor or from
 * readyListener. retrievePage fills the shared CacheState: a start of zero or less reloads and
 * replaces the cache, and a positive start appends a page of 100. retrieveMembers, searchMembers
 * and fetchMembersByIds go to the server without touching the cache.
 */
package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

final class OrgMemberCache {
    private static final String TAG = "k";

    private final BinderSdkApi isdkClient;

    private final CacheState cache = new CacheState();

    private final SessionManager connectionMonitor;

    /**
     * Stays registered until release and loads only when the link comes up with the cache still
     * empty, so a reconnect with members already cached triggers no reload.
     */
    private final SessionManager.ConnectionListener readyListener = new SessionManager.ConnectionListener() {
        @Override
        public void onConnectedChanged(boolean connected) {
            if (connected && cache.members.isEmpty()) {
                retrievePage(true, 0, null);
            }
        }
    };

    /**
     * One parsed page: the searchable members, the sequence to pass as the next start (null when
     * no further page is expected), and the number of raw rows returned before filtering.
     */
    private interface PageListener {
        void onPage(List<User2> contacts, Long nextSequence, int count);

        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * The listener is registered only when the session is not yet connected; otherwise the first
     * load starts at once with no callback to report to.
     */
    OrgMemberCache(BinderSdkApi isdkClient, BinderListCache boardCache) {
        this.isdkClient = isdkClient;

        connectionMonitor = SessionManager.getInstance();
        if (connectionMonitor.isConnected()) {
            retrievePage(true, 0, null);
        } else {
            connectionMonitor.addConnectionListener(readyListener);
        }
    }

    /**
     * State shared by listCached and retrievePage; members is keyed by cacheKeyOf in server order,
     * hasMore and nextSequence mirror the last page, and totalCount sums raw row counts since the
     * last refresh.
     */
    private final class CacheState {
        final LinkedHashMap<String, User2> members = new LinkedHashMap<>();
        long nextSequence = 0;
        boolean hasMore = true;
        int totalCount = 0;

        void clear() {
            members.clear();
            nextSequence = 0;
            hasMore = true;
            totalCount = 0;
        }
    }

    /**
     * Disabled accounts and the current user are left out of every page, though they still count
     * toward the raw count and the next sequence.
     */
    private boolean isSearchable(User2 user) {
        if (user.isDisabled()) {
            return false;
        }
        return !user.isMyself();
    }

    /**
     * Sends the request asynchronously and calls the listener once per response: onFailure on an
     * error, an empty page with null sequence and zero count when data or group_users is missing,
     * otherwise the filtered members. filter_internal is always sent as true.
     */
    private void searchOrgMembers(final String keyword, final boolean includeRelation, final long start, final int pageSize,
                                  final PageListener listener) {
        final String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        SdkRequest request = new SdkRequest("SEARCH_ORG_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(orgId);
        request.putData("keyword", keyword);
        request.putData("start", start);
        request.putData("limit", pageSize);
        request.putData("filter_internal", true);
        request.putData("include_relation_user", includeRelation);
        Log.d(TAG, "searchGroupMembers: req={}", request);
        final long startTime = System.currentTimeMillis();
        isdkClient.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                Log.d(TAG, "request takes {}ms", System.currentTimeMillis() - startTime);
                if (!response.isSuccess()) {
                    Log.i(TAG, "searchGroupMembers failed: code={}, msg={}", response.getErrorCode(), response.getErrorDescription());
                    listener.onFailure(response.getErrorCode(), response.getErrorDescription());
                    return;
                }

                JsonWrapper data = response.getData();
                if (data == null) {
                    Log.i(TAG, "searchGroupMembers successfully but data absent", response);
                    listener.onPage(Collections.<User2>emptyList(), null, 0);
                    return;
                }

                List<JsonWrapper> users = data.getObjectList("group_users");
                if (CollectionUtils.isEmpty(users)) {
                    Log.i(TAG, "searchGroupMembers successfully: empty data", response);
                    listener.onPage(Collections.<User2>emptyList(), null, 0);
                    return;
                }

                // rawCount is taken before filtering, so with 100 rows of which 2 are disabled,
                // contacts holds 98 but count is 100.
                int rawCount = users.size();
                List<User2> contacts = new ArrayList<>(users.size());
                Long nextSequence = null;
                int rawIndex = 0;
                for (JsonWrapper user : users) {
                    String userId = user.getString("id");
                    Stage stage = new Stage(orgId, userId);
                    if (isSearchable(stage)) {
                        contacts.add(stage);
                    }

                    // The sequence is read from the raw row at position pageSize even when that
                    // row is filtered out; with pageSize 100, a 100-row reply yields the 100th
                    // row's sequence, while 99 rows leave nextSequence null and end paging.
                    ++rawIndex;
                    if (rawIndex == pageSize) { // only a full page yields a sequence for the next one
                        nextSequence = stage.getSequence();
                    }
                }

                listener.onPage(contacts, nextSequence, rawCount);
            }
        });
    }

    /**
     * Answers synchronously from the cache with no request; with includeRelation false only
     * internal users are passed on, and hasMore and nextSequence come from the last page received.
     */
    void listCached(boolean includeRelation, ContactManager.ContactsCallback callback) {
        Collection<User2> users = cache.members.values();
        List<User2> contacts = new ArrayList<>(users.size());
        if (includeRelation) {
            contacts.addAll(users);
        } else {
            for (User2 user : users) {
                if (user.isInternal()) {
                    contacts.add(user);
                }
            }
        }

        callback.onContactsLoaded(contacts, cache.hasMore, cache.nextSequence);
    }

    /**
     * A first load asks for 1000 rows; a refresh asks for one more than the raw rows counted so
     * far, with 1000 as the floor. With totalCount 1250 it requests 1251, so a 1251-row reply
     * still yields a next sequence while 1250 or fewer end paging. Later pages ask for 100.
     */
    void retrievePage(final boolean includeRelation, final long start, final ContactManager.ContactsCallback callback) {
        final boolean refresh = start <= 0;
        final int pageSize;
        if (refresh) {
            if (cache.members.isEmpty()) {
                pageSize = 1000;
                Log.d(TAG, "retrieve pages for cache at first time...");
            } else {
                pageSize = Math.max(cache.totalCount + 1, 1000);
                Log.d(TAG, "refresh existing pages...");
            }
        } else {
            pageSize = 100;
            Log.d(TAG, "retrieve next page...");
        }

        // The request always includes relation users; includeRelation only filters what reaches
        // the callback, so the cache holds both kinds and listCached can serve either view.
        retrieveInternal(true, start, pageSize, new PageListener() {
            @Override
            public void onPage(List<User2> users, Long nextSequence, int count) {
                List<User2> contacts = new ArrayList<>(users.size());
                // On refresh a new map is filled and swapped in after the loop, so members the
                // server no longer returns drop out; a later page is appended to the live cache
                // map directly.
                LinkedHashMap<String, User2> members;
                if (refresh) {
                    members = new LinkedHashMap<>(users.size());
                } else {
                    members = cache.members;
                }

                for (User2 user : users) {
                    String key = cacheKeyOf(user);
                    // Reusing the already-cached object keeps the same instance in the cache
                    // across loads; on the append path, removing and putting back moves that key
                    // to the end of the insertion order.
                    User2 cached = cache.members.remove(key);
                    if (cached != null) {
                        user = cached;
                    }

                    User2 duplicated = members.put(key, user);
                    if (duplicated != null) {
                        Log.d(TAG, "duplicated user(key={}, old={}, new={})", key, duplicated, user);
                    }

                    if (includeRelation || user.isInternal()) {
                        contacts.add(user);
                    }
                }

                // clear resets totalCount to zero, so after a refresh totalCount equals this
                // page's raw count alone.
                if (refresh) {
                    cache.clear();
                    cache.members.putAll(members);
                }

                cache.hasMore = nextSequence != null;
                cache.nextSequence = nextSequence == null ? 0 : nextSequence;
                cache.totalCount += count;
                Log.d(TAG, "retrieve(includeRelation={}, startSequence={}, pageSize={}) success, nextSequence={}, count={}, rawCount={}, totalCount={}",
                        includeRelation, start, pageSize, nextSequence, contacts.size(), users.size(), count);
                if (callback != null) {
                    callback.onContactsLoaded(contacts, cache.hasMore, cache.nextSequence);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.d(TAG, "retrieve(includeRelation={}, startSequence={}, pageSize={}) failure, code={}, msg={}",
                        true, start, pageSize, errorCode, errorMessage);
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Keys fall back from user id to email to unique id, so members without a user id are still
     * kept apart when one of the others is set.
     */
    private static String cacheKeyOf(User2 user) {
        String userId = user.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        String email = user.getEmail();
        if (!TextUtils.isEmpty(email)) {
            return email;
        }

        return user.getUniqueId();
    }

    /**
     * Passes one page straight to the caller without reading or writing the cache; with no full
     * page the caller gets hasMore false and sequence 0.
     */
    void retrieveMembers(boolean includeRelation, long start, int pageSize, final ContactManager.ContactsCallback callback) {
        retrieveInternal(includeRelation, start, pageSize, new PageListener() {
            @Override
            public void onPage(List<User2> contacts, Long nextSequence, int count) {
                callback.onContactsLoaded(contacts, nextSequence != null, nextSequence == null ? 0 : nextSequence);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Keyword search with a fixed page size of 100 that bypasses the cache; the returned sequence
     * is the start for the next page.
     */
    void searchMembers(final String keyword, final boolean includeRelation, final long start, final ContactManager.ContactsCallback callback) {
        final int pageSize = 100;
        Log.d(TAG, "search(keyword={}, includeRelation={}, startSequence={}, pageSize={})...",
                keyword, includeRelation, start, pageSize);
        searchInternal(keyword, includeRelation, start, pageSize, new PageListener() {
            @Override
            public void onPage(List<User2> contacts, Long nextSequence, int count) {
                Log.d(TAG, "search(keyword={}, includeRelation={}, startSequence={}, pageSize={}) success, count={}, nextSequence={}, totalCount={}",
                        keyword, includeRelation, start, pageSize, contacts.size(), nextSequence, count);
                callback.onContactsLoaded(contacts, nextSequence != null, nextSequence == null ? 0 : nextSequence);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.d(TAG, "search(keyword={}, includeRelation={}, startSequence={}, pageSize={}) failure, code={}, msg={}",
                        keyword, includeRelation, start, pageSize, errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Looks members up by id in one request with no keyword, start or limit, and without the
     * searchable filter; a null callback makes the call do nothing, and an empty id list completes
     * at once with an empty list.
     */
    void fetchMembersByIds(List<String> userIds, final Callback<List<Stage>> callback) {
        if (callback == null) {
            return;
        }

        if (CollectionUtils.isEmpty(userIds)) {
            callback.onCompleted(Collections.<Stage>emptyList());
            return;
        }

        final String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        SdkRequest req = new SdkRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.putData("user_ids", userIds);
        Log.d(TAG, "search: req={}", req);
        isdkClient.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String varArgs) {
                Log.i(TAG, "search: resp={}", resp);
                if (!resp.isSuccess()) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    return;
                }

                JsonWrapper data = resp.getData();
                if (data == null) {
                    Log.i(TAG, "searchGroupMembers successfully but data absent", resp);
                    callback.onCompleted(Collections.<Stage>emptyList());
                    return;
                }

                List<JsonWrapper> users = data.getObjectList("group_users");
                if (CollectionUtils.isEmpty(users)) {
                    Log.i(TAG, "searchGroupMembers successfully: empty data", resp);
                    callback.onCompleted(Collections.<Stage>emptyList());
                    return;
                }

                List<Stage> members = new ArrayList<>(users.size());
                for (JsonWrapper user : users) {
                    String userId = user.getString("id");
                    Stage stage = new Stage(orgId, userId);
                    members.add(stage);
                }

                callback.onCompleted(members);
            }
        });
    }

    /**
     * Afterwards reconnects no longer trigger a load, and listCached reports an empty list with
     * hasMore true.
     */
    void release() {
        connectionMonitor.removeConnectionListener(readyListener);
        cache.clear();
    }

    private void retrieveInternal(boolean includeRelation, long start, int pageSize, PageListener listener) {
        searchOrgMembers("", includeRelation, start, pageSize, listener);
    }

    private void searchInternal(String keyword, boolean includeRelation, long start, int pageSize, PageListener listener) {
        searchOrgMembers(keyword, includeRelation, start, pageSize, listener);
    }
}
