/*
 * Keeps an in-memory map of the current user's teams, keyed by group id and filled from the SDK's
 * "groups" list. retrieveTeams sends one request and merges the result into the map.
 * subscribeTeams empties the map, replaces any earlier subscription, and sends the first full list
 * to its callback; later pushes go as add, update and delete batches to the listener when one is
 * set. findTeam and findTeamById search the members of the teams held, so they find nothing until
 * a retrieve or subscribe has filled the map.
 */
package com.belrazo.binder.service;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.User2;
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

public class TeamRepository2 implements TeamRepository {
    private static final String TAG = "d2";
    private BinderSdkApi binderSdk;
    /**
     * Shared by both response handlers and the two lookups; the lookups lock on it while
     * iterating.
     */
    private final Map<String,Team2> teams = new HashMap<>();
    /**
     * Id of the active subscription, or null when none is registered.
     */
    private String requestId;
    private TeamListener listener;

    public TeamRepository2() {
        binderSdk = SdkHolder.getSdk();
    }

    /**
     * Throws IllegalStateException without an SDK. Neither the map nor the subscription is reset,
     * so results add to or replace entries already held.
     */
    @Override
    public void retrieveTeams(final Callback<Collection<Team2>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        // Using the current user's id as the object makes the "groups" property the user's own
        // groups.
        request.setObjectId(binderSdk.getUserId());
        request.putData("property", "groups");
        Log.v(TAG, "retrieveTeams(), request={}", request);
        binderSdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                handleRetrieveTeamsResponse(sdkResponse, callback);
            }
        });

    }

    @Override
    public void cleanup() {
        unsubscribe();
    }

    @Override
    public void subscribeTeams(final Callback<Collection<Team2>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // The steps run in this order: drop the old subscription, empty the map, then register the
        // handler under the new id before sending, so the subscription's responses have a handler.
        unsubscribe();
        teams.clear();
        requestId = UUID.randomUUID().toString();
        binderSdk.loadItem(requestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                // Later pushes go to the add, update and delete handler, which reports to the
                // listener and not to the callback.
                handleTeamsUpdate(sdkResponse);
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String s) {
                // The first, full list takes the full-list path, which calls the callback with
                // every team held so far.
                handleRetrieveTeamsResponse(sdkResponse, callback);
            }
        });

        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setSubscribe(true);
        request.setObjectId(binderSdk.getUserId());
        request.putData("property", "groups");
        Log.v(TAG, "subscribe(), request={}", request);
        binderSdk.send(request);
    }

    @Override
    public User2 findTeam(String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return null;
        }
        if (teams != null) {
            synchronized (teams) {
                Collection<Team2> groups = teams.values();
                if (groups != null) {
                    for (Team2 team2 : groups) {
                        List<OrgMembership> members = team2.getMembers();
                        if (members != null) {
                            for (User2 user : members) {
                                // PhoneNumberUtils.compare ignores formatting characters, so
                                // "555-1234" and "5551234" count as equal.
                                if (PhoneNumberUtils.compare(phoneNumber, user.getPhoneNumber())
                                        || PhoneNumberUtils.compare(phoneNumber, user.getWorkPhoneNumber())
                                        || PhoneNumberUtils.compare(phoneNumber, user.getExtensionPhoneNumber())) {
                                    return user;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public User2 findTeamById(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        if (teams != null) {
            synchronized (teams) {
                Collection<Team2> groups = teams.values();
                if (groups != null) {
                    for (Team2 team2 : groups) {
                        List<OrgMembership> members = team2.getMembers();
                        if (members != null) {
                            for (User2 member : members) {
                                if (StringUtils.equals(member.getUserId(), userId)) {
                                    return member;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private void unsubscribe() {
        if (!StringUtils.isEmpty(requestId)) {
            binderSdk.unregister(requestId);
            requestId = null;
        }
    }

    /**
     * A null response is ignored, and the callback is not called. On success, each listed group
     * becomes a new Team2 built from the user id and group id, and it is kept only when its type
     * is 10; an entry with the same id is replaced. For example, groups a (type 10) and b (another
     * type) add only a. The callback gets every team held, even when the data is missing.
     */
    private void handleRetrieveTeamsResponse(SdkResponse sdkResponse, Callback<Collection<Team2>> callback) {
        Log.i(TAG, "handelRetrieveTeamsResponse(), response={}", sdkResponse);
        if (sdkResponse == null) {
            return;
        }
        if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> groups = data.getObjectList("groups");
                if (groups != null) {
                    for (JsonWrapper group : groups) {
                        String groupId = group.getString("id");
                        Team2 team2 = new Team2(binderSdk.getUserId(), groupId);
                        if (team2.getType() == 10) {
                            teams.put(groupId, team2);
                        }
                    }
                }
            }
            if (callback != null) {
                // values() is a live view of the map, so later pushes change what the callback was
                // given.
                callback.onCompleted(teams.values());
            }
        } else {
            if (callback != null) {
                callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
            }
        }
    }

    /**
     * Applies one push to the map and reports the changes. A non-success status, missing data or a
     * missing "groups" list leaves both the map and the listener untouched.
     */
    private void handleTeamsUpdate(SdkResponse sdkResponse) {
        Log.i(TAG, "handleTeamsUpdate(), response={}", sdkResponse);
        if (sdkResponse == null) {
            return;
        }
        if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> groups = data.getObjectList("groups");
                if (groups != null) {
                    List<Team2> added = null;
                    List<Team2> modified = null;
                    List<Team2> removed = null;
                    for (JsonWrapper group : groups) {
                        String groupId = group.getString("id");
                        String operation = group.getString("operation");
                        // ADD reuses a held instance rather than rebuilding it. Unlike the full
                        // retrieve, it applies no type filter.
                        if ("ADD".equals(operation)) {
                            Team2 team2 = teams.get(groupId);
                            if (team2 == null) {
                                team2 = new Team2(binderSdk.getUserId(), groupId);
                                teams.put(groupId, team2);
                            }
                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            added.add(team2);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE for an unknown id is dropped. For a known id, the held
                            // instance is reported unchanged; it is not rebuilt from the push.
                            Team2 team2 = teams.get(groupId);
                            if (team2 != null) {
                                if (modified == null) {
                                    modified = new ArrayList<>();
                                }
                                modified.add(team2);
                            }

                        } else if ("DELETE".equals(operation)) {
                            // Removal is reported only when the id was held; any other operation
                            // value is skipped.
                            Team2 team2 = teams.remove(groupId);
                            if (team2 != null) {
                                if (removed == null) {
                                    removed = new ArrayList<>();
                                }
                                removed.add(team2);
                            }
                        }
                    }
                    // Each kind gets at most one call per push, in the order added, updated,
                    // removed, and empty kinds are skipped. For example, ADD x, UPDATE y (unknown)
                    // and DELETE z (held) yield onTeamsAdded([x]) and onTeamsRemoved([z]).
                    if (listener != null) {
                        if (added != null && !added.isEmpty()) {
                            listener.onTeamsAdded(added);
                        }
                        if (modified != null && !modified.isEmpty()) {
                            listener.onTeamsUpdated(modified);
                        }
                        if (removed != null && !removed.isEmpty()) {
                            listener.onTeamsRemoved(removed);
                        }
                    }
                }
            }
        }

    }
}
