/*
 * Implements the search contract in two ways. Contacts and teams are filtered on the device. Their
 * repositories are created and start loading in the constructor; each search then subscribes for
 * the collection and keeps items that containsIgnoreCase matches. Binder search goes to the server
 * as SEARCH_BOARD, and each returned id maps to a UserBinder reused from boardCache. Group search
 * hands the query to a new GroupRepositoryImpl on each call. cleanup releases only the team
 * repository.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SearchInteractorImpl implements SearchInteractor {
    private static final String TAG = "j0";
    private CategoryRepository contactRepository;
    /**
     * Keyed by board id and only ever added to in this class. The same id therefore yields the
     * same UserBinder instance for the life of this object.
     */
    private Map<String, UserBinder> boardCache = new HashMap();
    private BinderSdkApi sdk = SdkHolder.getSdk();
    private TeamRepository teamRepository;

    public SearchInteractorImpl() {
        initRepositories();
    }

    private void initRepositories() {
        this.contactRepository = new ContactRepository();
        this.contactRepository.registerListener(SdkHolder.getSdk(), null);
        // The load result is only logged here; contact searches read the data later through
        // subscribeCategories.
        this.contactRepository.listCategories(new Callback<Collection<BasicUser>>() {
            @Override
            public void onCompleted(Collection<BasicUser> collection) {
                Log.i(SearchInteractorImpl.TAG, "retrieveContacts(), completed.");
            }

            @Override
            public void onError(int errorCode, String description) {
                Log.e(SearchInteractorImpl.TAG, "retrieveContacts(), errorCode={}, message={}", errorCode, description);
            }
        });
        this.teamRepository = new TeamRepository2();
        // As with contacts, this only starts loading; searchTeams reads through subscribeTeams.
        this.teamRepository.retrieveTeams(new Callback<Collection<Team2>>() {
            @Override
            public void onCompleted(Collection<Team2> collection) {
                Log.i(SearchInteractorImpl.TAG, "retrieveTeams: completed");
            }

            @Override
            public void onError(int errorCode, String description) {
                Log.e(SearchInteractorImpl.TAG, "retrieveTeams(), errorCode={}, message={}", errorCode, description);
            }
        });
    }

    @Override
    public void cleanup() {
        if (this.teamRepository != null) {
            this.teamRepository.cleanup();
        }
    }

    @Override
    public void searchBinders(String keyword, int offset, int maxEntries, boolean onlyOld, final Callback<List<UserBinder>> callback) {
        SdkRequest request = new SdkRequest("SEARCH_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.sdk.getUserId());
        request.putData("keyword", keyword);
        // Offset and maxEntries go out as "from_index" and "size". For example, offset 20 with
        // maxEntries 10 asks for the page starting at index 20 with size 10.
        request.putData("from_index", Integer.valueOf(offset));
        request.putData("size", Integer.valueOf(maxEntries));
        request.putData("old_boards", Boolean.valueOf(onlyOld));
        Log.i(TAG, "searchBinders(), req={}", request);
        this.sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String believeId) {
                SearchInteractorImpl.this.handleBoardsResponse(response, callback);
            }
        });
    }

    @Override
    public void searchTeams(final String keyword, final Callback<List<Team2>> callback) {
        // Filtering runs inside the callback, on whatever collection the repository delivers. A
        // null collection yields an empty result.
        this.teamRepository.subscribeTeams(new Callback<Collection<Team2>>() {
            @Override
            public void onCompleted(Collection<Team2> teams) {
                List<Team2> result = new ArrayList<>();
                if (teams != null) {
                    for (Team2 team : teams) {
                        // Keeps only teams whose type equals 10 and whose name contains the
                        // keyword, ignoring case. For example, keyword "ops" matches the name
                        // "DevOps" because both sides are lowercased.
                        if (team.getType() == 10 && SearchInteractorImpl.this.containsIgnoreCase(team.getName(), keyword)) {
                            result.add(team);
                        }
                    }
                }
                Callback<List<Team2>> listener = callback;
                if (listener != null) {
                    listener.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                if (callback != null) {
                    callback.onError(errorCode, description);
                }
            }
        });
    }

    @Override
    public void searchContacts(final String keyword, final Callback<List<BasicUser>> callback) {
        this.contactRepository.subscribeCategories(new Callback<Collection<BasicUser>>() {
            @Override
            public void onCompleted(Collection<BasicUser> collection) {
                List<BasicUser> result = new ArrayList<>();
                if (collection != null) {
                    for (BasicUser basicUser : collection) {
                        User2 u = basicUser;
                        // A contact is kept if any one of seven fields contains the keyword. An
                        // empty keyword matches nothing, because containsIgnoreCase rejects an
                        // empty target.
                        if (SearchInteractorImpl.this.containsIgnoreCase(u.getLastName(), keyword) || SearchInteractorImpl.this.containsIgnoreCase(u.getFirstName(), keyword) || SearchInteractorImpl.this.containsIgnoreCase(u.getName(), keyword) || SearchInteractorImpl.this.containsIgnoreCase(u.getEmail(), keyword) || SearchInteractorImpl.this.containsIgnoreCase(u.getDepartment(), keyword) || SearchInteractorImpl.this.containsIgnoreCase(u.getDivision(), keyword) || SearchInteractorImpl.this.containsIgnoreCase(u.getPhoneNumber(), keyword)) {
                            result.add(basicUser);
                        }
                    }
                }
                Callback<List<BasicUser>> listener = callback;
                if (listener != null) {
                    listener.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                if (callback != null) {
                    callback.onError(errorCode, description);
                }
            }
        });
    }

    private boolean containsIgnoreCase(String source, String target) {
        boolean ret = false;
        // A null or empty value on either side is never a match, so missing contact fields are
        // skipped.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return false;
        }
        if (source.toLowerCase().indexOf(target.toLowerCase()) != -1) {
            ret = true;
        }
        return ret;
    }

    private void handleBoardsResponse(SdkResponse response, Callback<List<UserBinder>> callback) {
        UserBinder item;
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<UserBinder> result = new ArrayList<>();
            JsonWrapper json = response.getData();
            if (json != null) {
                List<JsonWrapper> boards = json.getObjectList("boards");
                if (boards != null) {
                    for (JsonWrapper wjson : boards) {
                        String itemId = wjson.getString("id");
                        // An id seen before returns the cached object, so repeated searches hand
                        // out the same instance. A new one gets the current user id as its object
                        // id.
                        UserBinder item2 = this.boardCache.get(itemId);
                        if (item2 == null) {
                            item = new UserBinder();
                            item.setEntityId(itemId);
                            item.setObjectId(this.sdk.getUserId());
                            this.boardCache.put(itemId, item);
                        } else {
                            item = item2;
                        }
                        result.add(item);
                    }
                }
            }
            // A successful response with no data or no "boards" list still completes, with an
            // empty list.
            if (callback != null) {
                callback.onCompleted(result);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    @Override
    public void searchGroups(String queryStr, Callback<List<Stage>> callback) {
        // A new repository is built on every call. fetchAllFolders is called without a callback
        // before fetchPage, which gets the query with 0 and 200 and passes its result straight to
        // the caller's callback.
        ItemRepository groupRepo = new GroupRepositoryImpl();
        groupRepo.fetchAllFolders(null);
        groupRepo.fetchPage(null, queryStr, 0, 200, callback);
    }
}
