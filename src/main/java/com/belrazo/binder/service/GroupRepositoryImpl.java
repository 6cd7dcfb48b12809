/*
 * Answers lookups for members of the current profile's org and keeps a live cache of the org's
 * public teams, all through the SDK. fetchPage, fetchByKey and fetchByToken send one-shot
 * SEARCH_ORG_MEMBER requests and build Stage objects from the group_users entries. fetchById sends
 * QUERY_QR_TOKEN. fetchAllFolders holds one subscription under pendingRequestId: full lists are
 * merged into teamsById by handleRetrieveTeamsResponse, and ADD/UPDATE/DELETE deltas are applied
 * by handleTeamsUpdate and passed on to updateListener. cleanup only unregisters the subscription.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.Section;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GroupRepositoryImpl implements ItemRepository
{
    private static final String TAG = "c0";
    private BinderSdkApi binderSdk = SdkHolder.getSdk();

    /**
     * Keyed by team id. Entries are added by both team handlers, removed on DELETE, and cleared
     * only when fetchAllFolders starts again, so the same Team2 objects are handed out across
     * responses.
     */
    private Map<String, Team2> teamsById = new HashMap<>();
    /**
     * Id of the live public-teams subscription, or null when there is none.
     */
    private String pendingRequestId;
    private ItemRepository.ItemChangeListener updateListener;

    /**
     * Without an org id, the callback gets error 404 and nothing is sent. A null keyword is sent
     * as "". For example, start 0 with limit 20 asks for the first 20 matches.
     */
    @Override
    public void fetchPage(Section entity, String keyword, int start, int limit,
                          Callback<List<Stage>> callback) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
            Log.w(TAG, "searchGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        SdkRequest request = new SdkRequest("SEARCH_ORG_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        if (entity != null) {
            request.setItemId(entity.getId());
        }
        if (keyword == null) {
            keyword = "";
        }
        request.putData("keyword", keyword);
        request.putData("start", Integer.valueOf(start));
        request.putData("limit", Integer.valueOf(limit));
        // recursively is true only when no section is given, in which case no item id is set
        // either.
        request.putData("recursively", Boolean.valueOf(entity == null));
        Log.d(TAG, "searchGroupMembers(), req={}", request);
        binderSdk.sendRequest(request, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String itemId) {
                handleSearchGroupMembersResponse(response, callback);
            }
        });
    }

    /**
     * Sends id as the "token" value. callback must be non-null here, because every path calls it
     * without a check.
     */
    @Override
    public void fetchById(String id, Callback<Stage> callback) {
        SdkRequest request = new SdkRequest("QUERY_QR_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.putData("token", id);
        Log.d(TAG, "retrieveGroupMember(), req={}", request);
        binderSdk.sendRequest(request, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (!response.isSuccess()) {
                    Log.d(TAG, "retrieveGroupMember failed, error response[{}] received", response);
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                    return;
                }

                JsonWrapper data = response.getData();
                if (data == null) {
                    Log.d(TAG, "retrieveGroupMember failed, no date field in response[{}]", response);
                    callback.onError(-1, "no group member found");
                    return;
                }

                String group_id = data.getString("group_id");
                String group_user_id = data.getString("group_user_id");
                // Both ids must be non-empty for a Stage to be built; otherwise the result is a
                // successful completion with null, not an error.
                if (TextUtils.isEmpty(group_id) || TextUtils.isEmpty(group_user_id)) {
                    Log.d(TAG, "retrieveGroupMember success, no group member found", response);
                    callback.onCompleted(null);
                } else {
                    callback.onCompleted(new Stage(group_id, group_user_id));
                }
            }
        });
    }

    /**
     * A null or empty id throws IllegalArgumentException before any request is sent. The id is
     * searched as an email, and at most 200 members are asked for.
     */
    @Override
    public void fetchByKey(String id, Callback<Stage> callback) {
        if (StringUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Email should not be empty!");
        }
        SdkRequest request = new SdkRequest("SEARCH_ORG_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        request.putData("start", Integer.valueOf(0));
        request.putData("limit", Integer.valueOf(200));
        request.putData("email", id);
        Log.i(TAG, "checkEmailRegistered(), req={}", request);
        binderSdk.sendRequest(request, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String itemId) {
                // A success with no data or no matching member still completes, with a null Stage.
                if (response.getStatus() == com.belrazo.isdk.model.SdkResponse.ResponseStatus.SUCCESS) {
                    Stage stage = null;
                    com.belrazo.isdk.model.JsonWrapper rsp = response.getData();
                    if (rsp != null) {
                        List<com.belrazo.isdk.model.JsonWrapper> groupUsers = rsp.getObjectList("group_users");
                        if (groupUsers != null && groupUsers.size() > 0) {
                            // Only the first match is used, even though the request allows up to
                            // 200.
                            JsonWrapper member = groupUsers.get(0);
                            if (member != null) {
                                String userId = member.getString("id");
                                stage = new Stage();
                                stage.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                                stage.setEntityId(userId);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(stage);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });

    }

    /**
     * Same flow as fetchByKey, except the id is searched as "phone_number" and an empty one throws
     * with its own message.
     */
    @Override
    public void fetchByToken(String id, Callback<Stage> callback) {
        if (StringUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Phone number should not be empty!");
        }
        SdkRequest request = new SdkRequest("SEARCH_ORG_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        request.putData("start", Integer.valueOf(0));
        request.putData("limit", Integer.valueOf(200));
        request.putData("phone_number", id);
        Log.i(TAG, "checkPhoneNumberRegistered(), req={}", request);
        binderSdk.sendRequest(request, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == com.belrazo.isdk.model.SdkResponse.ResponseStatus.SUCCESS) {
                    Stage stage = null;
                    com.belrazo.isdk.model.JsonWrapper rsp = response.getData();
                    if (rsp != null) {
                        List<JsonWrapper> groupUsers = rsp.getObjectList("group_users");
                        if (groupUsers != null && groupUsers.size() > 0) {
                            JsonWrapper member = groupUsers.get(0);
                            if (member != null) {
                                String userId = member.getString("id");
                                stage = new Stage();
                                stage.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                                stage.setEntityId(userId);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(stage);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });

    }

    /**
     * Leaves teamsById as it is; the cache is emptied only by the next fetchAllFolders.
     */
    @Override
    public void cleanup() {
        unsubscribePublicTeams();
    }

    /**
     * The null reset makes repeated calls harmless, since an empty id skips unregister.
     */
    private void unsubscribePublicTeams() {
        if (!StringUtils.isEmpty(pendingRequestId)) {
            binderSdk.unregister(pendingRequestId);
            pendingRequestId = null;
        }
    }

    /**
     * Replaces any earlier subscription. The old id is unregistered and the cache emptied before a
     * new id is made. Full lists go to callback through onItemUpdated. ADD, UPDATE and DELETE
     * deltas go to updateListener through onItem.
     */
    @Override
    public void fetchAllFolders(final Callback<Collection<Team2>> callback) {
        // Thrown before anything changes, so an earlier subscription and its cache stay as they
        // were.
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        unsubscribePublicTeams();

        // Emptied so the first full list after resubscribing builds fresh Team2 objects instead of
        // reusing stale ones.
        teamsById.clear();

        // set the update callback of the response
        pendingRequestId = UUID.randomUUID().toString();
        BinderSdkApi.ItemUpdateCallback temp = new BinderSdkApi.ItemUpdateCallback() {

            @Override
            public void onItem(SdkResponse response, String itemId) {
                handleTeamsUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String itemId) {
                handleRetrieveTeamsResponse(response, callback);
            }
        };

        // Registered before send, so the first response already finds its handler.
        binderSdk.loadItem(pendingRequestId, temp);

        // send 'Get' request to load data
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(pendingRequestId);
        // Keeps the request live, so later changes arrive under the same id.
        request.setSubscribe(true);
        request.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        request.putData("property", "org_public_teams");
        Log.v(TAG, "subscribePublicTeam(), request={}", request);
        binderSdk.send(request);
    }

    /**
     * Turns every group_users entry into a Stage for the org, skipping disabled ones. A success
     * without data or without the list completes with an empty list, not an error.
     */
    private void handleSearchGroupMembersResponse(SdkResponse response, final Callback<List<Stage>> callback) {
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<Stage> entities = new ArrayList<>();
            JsonWrapper rsp = response.getData();
            if (rsp != null) {
                List<JsonWrapper> groupUsers = rsp.getObjectList("group_users");
                if (groupUsers != null) {
                    for (JsonWrapper member : groupUsers) {
                        String userId = member.getString("id");
                        Stage stage = new Stage();
                        stage.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                        stage.setEntityId(userId);
                        if (!stage.isDisabled()) {
                            entities.add(stage);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(entities);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Merges by id. Known teams keep their object, new ids get a Team2, and ids missing from the
     * new list are not removed. For example, with a cache of {A}, a list [A, B] leaves {A, B}, and
     * a later list [B] still leaves {A, B}.
     */
    private void handleRetrieveTeamsResponse(SdkResponse response, Callback<Collection<Team2>> callback) {
        Log.d(TAG, "handleRetrieveTeamsResponse(), response={}", response);

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper rsp = response.getData();
            if (rsp != null) {
                List<JsonWrapper> teams = rsp.getObjectList("org_public_teams");
                if (teams != null) {
                    for (JsonWrapper item : teams) {
                        String teamId = item.getString("id");
                        Team2 stage = teamsById.get(teamId);
                        if (stage == null) {
                            stage = new Team2();
                            stage.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                            stage.setEntityId(teamId);

                            teamsById.put(teamId, stage);
                        }
                    }
                }
            }
            if (callback != null) {
                // HashMap.values() is a view backed by the map, so later deltas change what this
                // collection shows.
                callback.onCompleted(teamsById.values());
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * A null or failed response is dropped with no listener call. The three result lists are
     * created only when needed, and operations other than ADD, UPDATE and DELETE are skipped.
     */
    private void handleTeamsUpdate(final SdkResponse response) {
        Log.d(TAG, "handleTeamsUpdate(), response={}", response);
        if (response == null) {
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper rsp = response.getData();
            if (rsp != null) {
                List<JsonWrapper> updates = rsp.getObjectList("org_public_teams");
                if (updates != null) {
                    List<Team2> adds = null;
                    List<Team2> updated = null;
                    List<Team2> deletes = null;

                    for (JsonWrapper item : updates) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        // ADD reuses a cached entry if one exists, so two ADDs for one id in a
                        // batch put the same object in adds twice.
                        if ("ADD".equals(operation)) {
                            Team2 entity = teamsById.get(id);
                            if (entity == null) {
                                entity = new Team2(MyProfileInteractorImpl.getInstance().getOrgId(), id);
                                teamsById.put(id, entity);
                            }

                            if (adds == null) {
                                adds = new ArrayList<>();
                            }
                            adds.add(entity);
                        } else if ("UPDATE".equals(operation)) {
                            Team2 entity = teamsById.get(id);
                            if (entity != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(entity);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE takes the entry out of the cache; an unknown id is ignored
                            // and not reported.
                            Team2 entity = teamsById.remove(id);
                            if (entity != null) {
                                if (deletes == null) {
                                    deletes = new ArrayList<>();
                                }
                                deletes.add(entity);
                            }
                        }
                    }

                    // The listener is told adds first, then updates, then deletes, each only when
                    // that list is non-empty; with a null listener the cache still changes.
                    if (updateListener != null) {
                        if (adds != null && !adds.isEmpty()) {
                            updateListener.onAdded(adds);
                        }

                        if (updated != null && !updated.isEmpty()) {
                            updateListener.onUpdated(updated);
                        }

                        if (deletes != null && !deletes.isEmpty()) {
                            updateListener.onDeleted(deletes);
                        }
                    }
                }
            }
        }
    }
}
