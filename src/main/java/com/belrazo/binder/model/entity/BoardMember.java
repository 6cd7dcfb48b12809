/*
 * Extends a user record with per-board membership fields: access level, member type, channel
 * state, timestamps and group. Access and member types are read as numeric codes and tested by
 * separate predicates. The sequence value and the board-user-deleted flag are cached after
 * reading. The group handle is cached until its stored id changes. Equality and hashing rest on
 * the user id, so two handles for the same user compare equal.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;
import java.util.Objects;

public class BoardMember extends User2 {
    private Team2 group;
    private boolean cachedDeletedFlag;
    private Long cachedTimestamp;


    @Override
    public boolean isExternal() {
        // Counts as external only when the member is both deleted from the board and disabled.
        return isBoardUserDeleted() && isDisabled();
    }

    public BoardMember() {
    }

    public BoardMember(String objectId, String entityId) {
        super(objectId, entityId);
    }

    private int getAccessType() {
        return super.getInt("access_type");
    }

    public long getAccessedTime() {
        return super.getLong("accessed_time");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public long getJoinedTime() {
        return super.getLong("created_time");
    }

    @Override
    public long getSequence() {
        // The first value read is kept for the object's lifetime, so later changes to the stored
        // sequence are not seen.
        if (cachedTimestamp == null) {
            cachedTimestamp = super.getSequence();
        }
        return cachedTimestamp;
    }

    public long getInvitedTime() {
        return getLong("invited_time");
    }

    public int getStatus() {
        return super.getInt("status");
    }

    /**
     * Group handles are scoped to the current user's id from the store, not to this member's
     * objectId. Returns null when group is empty.
     */
    public Team2 getGroup() {
        String groupId = super.getString("group");
        Team2 grp = null;
        if (!StringUtils.isEmpty(groupId)) {
            if (group == null || !StringUtils.equals(group.getId(), groupId)) {
                group = new Team2();
                group.setEntityId(groupId);
                group.setObjectId(store.getUserId());
            }
            grp = group;
        } else {
            group = null;
        }
        return grp;
    }

    public boolean isOwnerRole() {
        // User type 100 marks the owner role.
        return super.getUserType() == 100;
    }

    public boolean isTeam() {
        return super.getBoolean("is_team");
    }

    public boolean isProtected() {
        return super.getBoolean("is_protected");
    }

    public boolean isOwnerDelegate() {
        return super.getBoolean("is_owner_delegate");
    }

    public boolean isBoardUserDeleted() {
        // Only a true result is cached. While the flag is false it is read again on each call, so
        // it can change from false to true but never back.
        if (!cachedDeletedFlag) {
            cachedDeletedFlag = getBoolean("is_board_user_deleted");
        }
        return cachedDeletedFlag;
    }

    public boolean isLimitedAccess() {
        // Access type 200 is limited, 300 is restricted and 100 is full. Any other value satisfies
        // none of the three predicates.
        return getAccessType() == 200;
    }

    public boolean isGuestType() {
        // Member type 2 is a guest and member type 1 is internal.
        return super.getMemberType() == 2;
    }

    public boolean isRestrictedAccess() {
        return getAccessType() == 300;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || BoardMember.class != obj.getClass()) return false;
        User2 other = (User2) obj;
        // Equal when the user ids match; when both user ids are unset, the parent class decides.
        // Only exact BoardMember instances compare.
        if (!StringUtils.isEmpty(getUserId()) || !StringUtils.isEmpty(other.getUserId())) {
            return Objects.equals(getUserId(), other.getUserId());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        String userId = getUserId();
        // Mirrors equals: two members with user id "u1" both hash to "u1".hashCode(). With no user
        // id, the parent hash is used.
        return !StringUtils.isEmpty(userId) ? userId.hashCode() : super.hashCode();
    }

    public boolean isInternalType() {
        return super.getMemberType() == 1;
    }

    public boolean isFullAccess() {
        return getAccessType() == 100;
    }

    @Override
    public String getOrgId() {
        String orgId = null;
        // Member type 4 reads org_id; every other type reads board_user_group_id.
        if (super.getMemberType() == 4) {
            orgId = super.getString("org_id");
        } else {
            orgId = super.getString("board_user_group_id");
        }
        return orgId;
    }

    public String getTeamName() {
        return super.getString("team_name");
    }


    public boolean isPending() {
        return super.getBoolean("is_pending");
    }

    public boolean isEditor() {
        return super.getBoolean("is_editor");
    }

    public boolean isChannelClosed() {
        return super.getBoolean("is_channel_closed");
    }

    public int getChannelState() {
        return super.getInt("channel_state");
    }

    public long getChannelUpdatedTime() {
        return super.getLong("channel_updated_time");
    }

    public long getLeftTime() {
        return super.getLong("left_time");
    }

    public boolean getCachedDeletedFlag() {
        // Reads is_deleted on each call. Unlike isBoardUserDeleted, nothing is cached here.
        return super.getBoolean("is_deleted");
    }

    public boolean isExcluded() {
        return super.getBoolean("is_excluded");
    }

    public boolean isActiveMember() {
        return super.getBoolean("is_active_member");
    }
}
