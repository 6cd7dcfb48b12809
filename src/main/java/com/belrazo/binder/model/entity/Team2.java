/*
 * Exposes a team's type, name, id and member count by key, and fetches its members with a
 * RETRIEVE_LIST request for group_users sent through store. getMembers returns its list at once,
 * and the request's callback fills that same list with one OrgMembership per user id, each
 * carrying the team id as its object id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Team2 extends EntityBase {

    private static final String TAG = "v0";

    public Team2() {
    }

    /**
     * The stored count is read as a long and narrowed to int.
     */
    public int getMembersCount() {
        return (int) super.getLong("members_count");
    }

    public int getType() {
        return super.getInt("type");
    }

    /**
     * Sends a new request on every call, with no caching. The returned list is the one the
     * callback appends to, so it stays empty until the callback runs. It also stays empty if the
     * response is not SUCCESS or has no group_users.
     */
    public List<OrgMembership> getMembers() {
        final List<OrgMembership> members = new ArrayList<>();
        String reqId = UUID.randomUUID().toString();
        SdkRequest re = new SdkRequest("RETRIEVE_LIST");
        re.setRequestId(reqId);
        re.setObjectId(getTeamId());
        re.putData("property", "group_users");
        Log.i(TAG, "getMembers(), request={}", re);
        store.sendRequest(re, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String respId) {
                if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    List<JsonWrapper> groupUsers = resp.getData().getObjectList("group_users");
                    if (groupUsers != null) {
                        for (JsonWrapper userJson : groupUsers) {
                            String userId = userJson.getString("id");
                            OrgMembership membership = new OrgMembership();
                            membership.setEntityId(userId);
                            membership.setObjectId(getTeamId());
                            members.add(membership);
                        }
                    }
                }

            }
        });
        return members;
    }

    public String getName() {
        return super.getString("name");
    }

    /**
     * The team id is the stored id property. It is used as the object id both for the request and
     * for each membership.
     */
    public String getTeamId() {
        return super.getString("id");
    }

    public Team2(String id, String jsonObj) {
        super(id, jsonObj);
    }
}
