package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.isdk.BinderSdkApi.ItemCallback;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.model.SdkResponse.ResponseStatus;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Binder2 extends EntityBase {
    /**
     * Created with the binder and final, so every caller of getSubscription gets the same instance
     * and a callback set on it stays until set again.
     */
    private final Subscription subscription = new Subscription();


    /**
     * Cached wrappers for getOwner, getLastFeed, getUserBoard, getSelfBoardUser and getSelfMember;
     * each is reused only while its id matches the stored key.
     */
    private BoardMember   owner;
    private Feed          lastFeed;
    private UserBinder    userBoard;
    private BoardMember   selfBoardUser;
    /**
     * Random path of the cover request in flight; while it is non-empty, uploadCover returns
     * without sending anything.
     */
    private String        pendingCoverPath;
    private BoardMember   selfMember;
    /**
     * Set by setName; when non-null it wins over the stored name in getName, even if it is empty.
     */
    private String        localName;

    public boolean hasFile() {
        return getBoolean("has_file");
    }

    public boolean isAcd() {
        return getBoolean("is_acd");
    }

    public boolean isAnonymousBoard() {
        return super.getBoolean("is_anonymous_board");
    }

    public boolean isConversation() {
        return super.getBoolean("isconversation");
    }

    public boolean isInactive() {
        // A conversation counts as inactive once members_count is exactly 1, even if is_inactive
        // is false; for any other binder only the flag decides.
        return getBoolean("is_inactive") || (isConversation() && getMembersCount() == 1);
    }

    public boolean isLocal() {
        return super.getBoolean("is_local");
    }

    public boolean isAutoRecording() {
        return getBoolean("auto_recording");
    }

    public boolean isLocked() {
        return super.getBoolean("is_locked");
    }

    public boolean isPasswordProtected() {
        return getBoolean("is_password_protected");
    }

    public boolean isOwnerDelegateEnabled() {
        return super.getBoolean("is_owner_delegate_enabled");
    }

    public boolean isPersonalRoom() {
        return super.getBoolean("is_personal_room");
    }

    public boolean isRelation() {
        return getBoolean("is_relation");
    }

    public boolean isSr() {
        return getBoolean("is_sr");
    }

    public boolean isSubscription() {
        return getBoolean("is_subscription");
    }

    /**
     * Sends a RETRIEVE_LIST request for the users property of this binder, tagged with a fresh
     * random request id, and returns the list that the callback fills. A failed response, or one
     * without a users list, adds nothing.
     */
    public List<BoardMember> loadMembers(final boolean excludeDeleted) {
        final List<BoardMember> members = new ArrayList<BoardMember>();
        String requestId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(objectId);
        request.putData("property", "users");
        store.sendRequest(request, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    JsonWrapper data = response.getData();
                    List<JsonWrapper> userlist = data.getObjectList("users");
                    if (userlist != null) {
                        for (JsonWrapper userMap : userlist) {
                            String userId = userMap.getString("id");
                            // findMember skips a user id already collected, so an id listed twice
                            // in the response yields one member.
                            BoardMember member = findMember(members, userId);
                            if (null == member) {
                                member = new BoardMember();
                                member.setEntityId(userId);
                                member.setObjectId(objectId);
                                // Status 100 is tested only when excludeDeleted is true;
                                // getMembers passes false, so every listed user is kept there.
                                if (excludeDeleted && member.getStatus() == 100) {
                                    continue;
                                } else {
                                    members.add(member);
                                }
                            }
                        }
                    }
                }
            }
        });

        return members;
    }

    public boolean hasMultipleMembers() {
        // Counts members whose isProtected is false and needs at least two of them. One
        // unprotected member plus any number of protected ones gives false. Each call sends a new
        // members request through getMembers.
        int other = 0;
        List<BoardMember> members = getMembers();
        if (members != null) {
            for (BoardMember member : members) {
                if (!member.isProtected()) {
                    other++;
                }
            }
        }
        return other >= 2;
    }

    public int getAssignToMeTodoCount() {
        return (int) super.getLong("assign_to_me_todo_count");
    }

    public int getAccessType() {
        return super.getInt("access_type");
    }

    public List<BoardMember> getMembers() {
        return loadMembers(false);
    }

    public String getName() {
        if (localName != null) {
            return localName;
        }
        return super.getString("name");
    }

    /**
     * Sets a local name that overrides the stored one, for a binder built only to carry a title.
     */
    public void setName(String name) {
        this.localName = name;
    }

    /**
     * The binder's update subscription: the callback that hears of the binder's changes while a
     * screen follows it.
     */
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * Holds the callback passed to setCallback for one binder.
     */
    public static class Subscription {
        private com.belrazo.binder.service.Callback callback;

        public void setCallback(com.belrazo.binder.service.Callback callback) {
            this.callback = callback;
        }
    }

    /**
     * With an owner id stored, returns the cached wrapper if its id matches, or else a new one on
     * this binder's object id. Without an owner id it falls back to the last entry of
     * getRecentlyDeletedMembers. When that list is empty it returns an empty BoardMember with no
     * ids. The result is never null.
     */
    public BoardMember getOwner() {
        String ownerId = super.getString("owner");
        if (!StringUtils.isEmpty(ownerId)) {
            if ((this.owner == null || !StringUtils.equals(this.owner.getId(), ownerId))) {
                this.owner = new BoardMember();
                this.owner.setEntityId(ownerId);
                this.owner.setObjectId(this.objectId);
            }
        } else {
            List<BoardMember> deletedMembers = getRecentlyDeletedMembers();
            int size = deletedMembers.size();
            if (size == 0) {
                this.owner = new BoardMember();
            } else {
                // The deleted list is in reversed stored order, so the last entry is the earliest
                // stored owner. With deleted_users [a, b] where both are owners, the list is [b,
                // a] and a is returned.
                this.owner = deletedMembers.get(size - 1);
            }
        }
        return this.owner;
    }

    /**
     * Same request pattern as loadMembers for the tags property, but each returned id becomes a
     * KeyValue2 on this binder and repeated ids are not merged. A response without data or without
     * tags gives an empty list.
     */
    public List<KeyValue2> getTags() {
        final List<KeyValue2> ret = new ArrayList<KeyValue2>();
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.setObjectId(objectId);
        request.putData("property", "tags");
        store.sendRequest(request, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.isSuccess()) {
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        List<JsonWrapper> tags = data.getObjectList("tags");
                        if (tags != null) {
                            for (JsonWrapper tagMap : tags) {
                                KeyValue2 keyvalue = new KeyValue2();
                                keyvalue.setEntityId(tagMap.getString("id"));
                                keyvalue.setObjectId(objectId);
                                ret.add(keyvalue);
                            }
                        }
                    }
                }
            }
        });

        return ret;
    }

    /**
     * Walks deleted_users from last to first and keeps each id once, skipping ids found among
     * current members by BoardMember equality. For example, [a, b, a] with b still a member yields
     * [a]. Current members are loaded, with one request, only when the stored list is non-empty.
     */
    public List<BoardMember> getDeletedMembers() {
        List<BoardMember> list = new ArrayList<BoardMember>();
        ArrayList<String> revisions = getList("deleted_users");
        if (!CollectionUtils.isEmpty(revisions)) {
            List<BoardMember> currentMembers = getMembers();
            Collections.reverse(revisions);
            for (String userId : revisions) {
                BoardMember revision = new BoardMember(objectId, userId);
                if (currentMembers.contains(revision)) {
                    continue;
                }
                if (list.contains(revision)) {
                    continue;
                }
                list.add(revision);
            }
        }
        return list;
    }

    /**
     * Members invited to the binder, in the stored order.
     */
    public List<BoardMember> getInvitees() {
        // Keeps the stored order and any duplicates; a missing or empty invitees list gives an
        // empty list, never null.
        List<BoardMember> list = new ArrayList<BoardMember>();
        ArrayList<String> ids = getList("invitees");
        if (!CollectionUtils.isEmpty(ids)) {
            for (String userId : ids) {
                list.add(new BoardMember(objectId, userId));
            }
        }
        return list;
    }

    /**
     * Filters getDeletedMembers down to members whose isOwner is true and keeps its reversed
     * order, which getOwner depends on when it takes the last entry.
     */
    public List<BoardMember> getRecentlyDeletedMembers() {
        List<BoardMember> list = getDeletedMembers();
        Iterator<BoardMember> iter = list.iterator();
        while (iter.hasNext()) {
            BoardMember member = iter.next();
            if (!member.isOwner()) {
                iter.remove();
            }
        }
        return list;
    }

    /**
     * Same filter on isProtected. Each call rebuilds the deleted list and so loads current members
     * again.
     */
    public List<BoardMember> getDeletedProtectedMembers() {
        List<BoardMember> list = getDeletedMembers();
        Iterator<BoardMember> iter = list.iterator();
        while (iter.hasNext()) {
            BoardMember member = iter.next();
            if (!member.isProtected()) {
                iter.remove();
            }
        }
        return list;
    }

    public String getDescription() {
        return super.getString("description");
    }

    public String getEmailAddress() {
        return super.getString("email_address");
    }

    public long getInactiveTime() {
        return getLong("inactive_time");
    }

    /**
     * Unlike getSelfMember, an empty last_feed id yields a new empty Feed rather than null, and
     * that empty Feed replaces the cache.
     */
    public Feed getLastFeed() {
        String lastFeedId = super.getString("last_feed");
        if (!StringUtils.isEmpty(lastFeedId)) {
            if ((this.lastFeed == null || !StringUtils.equals(this.lastFeed.getId(), lastFeedId))) {
                this.lastFeed = new Feed();
                this.lastFeed.setEntityId(lastFeedId);
                this.lastFeed.setObjectId(objectId);
            }
        } else {
            this.lastFeed = new Feed();
        }
        return this.lastFeed;
    }

    public String getPassword() {
        return getString("password");
    }

    /**
     * The stored long is cast to int; isInactive compares this count to 1.
     */
    public int getMembersCount() {
        return (int) super.getLong("members_count");
    }

    /**
     * Builds one Task per id in assign_to_me_todo, each on this binder's object id; a missing list
     * gives an empty one. getAssignToMeTodoCount reads a separate stored count, not this list's
     * size.
     */
    public List<TodoItem> getTodos() {
        List<TodoItem> list = new ArrayList<TodoItem>();
        List<String> todoIds = super.getList("assign_to_me_todo");
        if (todoIds != null) {
            for (String todoId : todoIds) {
                Task todo = new Task();
                todo.setEntityId(todoId);
                todo.setObjectId(this.objectId);
                list.add(todo);
            }
        }
        return list;
    }

    /**
     * Returns null, and drops the cache, when self_board_user is empty; getSelfMember follows the
     * same rule for self_member.
     */
    public BoardMember getSelfBoardUser() {
        String identityId = super.getString("self_board_user");
        if (!StringUtils.isEmpty(identityId)) {
            if ((this.selfBoardUser == null || !StringUtils.equals(this.selfBoardUser.getId(), identityId))) {
                this.selfBoardUser = new BoardMember();
                this.selfBoardUser.setEntityId(identityId);
                this.selfBoardUser.setObjectId(objectId);
            }
        } else {
            this.selfBoardUser = null;
        }
        return this.selfBoardUser;
    }

    public BoardMember getSelfMember() {
        String identityId = super.getString("self_member");
        if (!StringUtils.isEmpty(identityId)) {
            if ((this.selfMember == null || !StringUtils.equals(this.selfMember.getId(), identityId))) {
                this.selfMember = new BoardMember();
                this.selfMember.setEntityId(identityId);
                this.selfMember.setObjectId(objectId);
            }
        } else {
            this.selfMember = null;
        }
        return this.selfMember;
    }

    public int getPendingDelegateFeedCount() {
        return (int) super.getLong("pending_delegate_feed_count");
    }

    public long getAcdSrStatus() {
        return getLong("acd_sr_status");
    }

    public int getSocialType() {
        return getInt("social_type");
    }

    public String getCoverPath() {
        return super.getString("cover_path");
    }

    public long getTotalSize() {
        return super.getLong("total_size");
    }

    /**
     * The wrapper's object id is the store's user id, not this binder's. With no stored id, a new
     * empty UserBinder is returned rather than null.
     */
    public UserBinder getUserBoard() {
        String userBoardId = super.getString("user_board");
        if (!StringUtils.isEmpty(userBoardId)) {
            if ((this.userBoard == null || !StringUtils.equals(this.userBoard.getId(), userBoardId))) {
                this.userBoard = new UserBinder();
                this.userBoard.setEntityId(userBoardId);
                this.userBoard.setObjectId(store.getUserId());
            }
        } else {
            this.userBoard = new UserBinder();
        }
        return this.userBoard;
    }

    public boolean hasCover() {
        return getBoolean("has_cover");
    }

    /**
     * Linear scan comparing ids with StringUtils.equals; a null or empty list gives null.
     */
    private BoardMember findMember(List<BoardMember> members, String id) {
        if (members != null && !members.isEmpty()) {
            for (BoardMember member : members) {
                if (StringUtils.equals(member.getId(), id)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Requests cover_path into a fresh random path. While that path is set, further calls return
     * at once without using their callback. The path clears when a response reports finished, so
     * the next call can start a new request.
     */
    public void uploadCover(final EntityCallback callback) {
        if (TextUtils.isEmpty(this.pendingCoverPath)) {
            String newPath = UUID.randomUUID().toString();
            this.pendingCoverPath = newPath;
            super.retrieveProperty("cover_path", this.pendingCoverPath, new PropertyDownloadCallback("cover_path", callback) {

                @Override
                public void onItem(SdkResponse response, String result) {
                    // The base handling runs before the pending path is cleared.
                    super.onItem(response, result);
                    if (response.isFinished()) {
                        pendingCoverPath = null;
                    }
                }

            });
        }
    }

    public int getOwnerIdleDays() {
        return getInt("owner_idle_days");
    }

    public long getUpdatedTime() {
        return 0;
    }

    public boolean isReadOnly() {
        return super.getBoolean("is_read_only");
    }

    public boolean isRestricted() {
        return super.getBoolean("is_restricted");
    }

    public boolean isDirectConversation() {
        return super.getBoolean("is_direct_conversation");
    }

    public boolean isSignatureBinder() {
        return super.getBoolean("is_signature_binder");
    }

    public boolean isCustomizedBoard() {
        return super.getBoolean("is_customized_board");
    }

    public boolean isSdkBoard() {
        return super.getBoolean("is_sdk_board");
    }

    public boolean isFaxConversation() {
        return super.getBoolean("is_fax_conversation");
    }

    public boolean isTodoRestricted() {
        return super.getBoolean("is_todo_restricted");
    }

    public boolean isSealed() {
        return super.getBoolean("is_sealed");
    }

    public boolean isRemoveParticipantEnabled() {
        return super.getBoolean("is_remove_participant_enabled");
    }

    public boolean canRemoveParticipant() {
        return super.getBoolean("can_remove_participant");
    }

    public boolean isMeetEnabled() {
        return super.getBoolean("is_meet_enabled");
    }

    public boolean isJoined() {
        return super.getBoolean("is_joined");
    }

    public boolean isMeetActive() {
        return super.getBoolean("is_meet_active");
    }

    public long getRelationTime() {
        return super.getLong("relation_time");
    }

    public long getSequence() {
        return super.getLong("sequence");
    }

    /**
     * Only a null check here; an empty other_members list simply gives an empty list, and stored
     * order and duplicates are kept. getHiddenMembers works the same way.
     */
    public List<BoardMember> getOtherMembers() {
        List<BoardMember> list = new ArrayList<BoardMember>();
        ArrayList<String> ids = getList("other_members");
        if (ids != null) {
            for (String userId : ids) {
                list.add(new BoardMember(objectId, userId));
            }
        }
        return list;
    }

    public List<BoardMember> getHiddenMembers() {
        List<BoardMember> list = new ArrayList<BoardMember>();
        ArrayList<String> ids = getList("hidden_members");
        if (ids != null) {
            for (String userId : ids) {
                list.add(new BoardMember(objectId, userId));
            }
        }
        return list;
    }

    /**
     * Built anew on every call with no cache; null when team_member is empty.
     */
    public BoardMember getTeamMember() {
        String memberId = super.getString("team_member");
        return StringUtils.isEmpty(memberId) ? null : new BoardMember(objectId, memberId);
    }

    /**
     * Builds the whole hidden member list only to test whether it is empty.
     */
    public boolean hasHiddenMembers() {
        return !getHiddenMembers().isEmpty();
    }

    /**
     * New on every call, made from the store's user id and the stored sub_board id; null when
     * sub_board is empty.
     */
    public UserBinder getSubBoard() {
        String boardId = super.getString("sub_board");
        return StringUtils.isEmpty(boardId) ? null : new UserBinder(store.getUserId(), boardId);
    }

    /**
     * Returns the object id this entity was set up with, not a stored key.
     */
    public String getBinderId() {
        return objectId;
    }

    public boolean isDirectChat() {
        return super.getBoolean("is_direct_chat");
    }

    public boolean isNoteToSelf() {
        return super.getBoolean("is_note_to_self");
    }
}
