/*
 * Holds a fixed snapshot of one meet binder for a timeline row. isTeam returns true, and the
 * adapter relies on that to cast items to this class and pick a meet row from isJoinable first,
 * then isInvitation.
 */
package com.belrazo.mepsdk.timeline;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ConversationUtil;
import com.belrazo.binder.ui.util.NameUtils;

class MeetWrapper extends MemberItem {

    /**
     * These initializers run after super(meet), so each reads entity once and the getters return
     * the stored values.
     */
    private final boolean isHost = entity.isMeetStarted();
    private final long startTime = entity.getMeetStartTime();
    private final long createdTime = entity.getCreatedTime();
    private final boolean isInvitation = ConversationUtil.isWechatLive(entity);
    private final boolean isJoinable;
    private final String hostName;
    private final long endTime;

    MeetWrapper(UserBinder meet) {
        super(meet);
        ConversationUtil.isFutureScheduled(entity);
        isJoinable = ConversationUtil.isEligibleForReminder(entity, false);

        BoardMember owner = entity.getBoard().getOwner();
        // A board with no owner gives an empty host name rather than null.
        hostName = owner != null ? NameUtils.getDisplayName((User2) owner) : "";
        endTime = entity.getScheduledStartTime();
    }

    @Override
    boolean isTeam() {
        return true;
    }

    boolean isJoinable() {
        return isJoinable;
    }

    long getCreatedTime() {
        return createdTime;
    }

    String getHostName() {
        return hostName;
    }

    final long getEndTime() {
        return endTime;
    }

    long getStartTime() { return startTime; }

    final boolean isInvitation() {
        return isInvitation;
    }

    boolean isHost() {
        return isHost;
    }

    @Override
    public String toString() {
        return "MeetWrapper[id=" + entity.getBoardId() + ", name=" + getDisplayName() + "]";
    }
}
