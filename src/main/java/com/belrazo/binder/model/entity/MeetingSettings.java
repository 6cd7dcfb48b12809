/*
 * Reads meeting options from a Binder2 entity and turns stored ids into entity handles bound to
 * this object's id.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 *
 * An {@link EntityBase} which represents details of a Meeting
 */
public class MeetingSettings extends Binder2 {

    public MeetingSettings() {
        new AtomicReference<>();
    }

    public boolean isAutoRecordingEnabled() {
        return getBoolean("auto_recording");
    }

    public boolean isMeetAllowed() {
        return super.getBoolean("is_meet_allowed");
    }

    public List<BoardMember> getTeamMembers() {
        List<BoardMember> list = new ArrayList<BoardMember>();
        ArrayList<String> ids = getList("team_members");
        // A missing team_members list gives an empty list rather than null; each user id becomes a
        // BoardMember under this objectId.
        if (ids != null) {
            for (String userId : ids) {
                list.add(new BoardMember(objectId, userId));
            }
        }
        return list;
    }

    public UserBinder getSchedule() {
        String scheduleId = super.getString("schedule");
        // An empty or missing schedule id yields null instead of a handle.
        return StringUtils.isEmpty(scheduleId) ? null : new UserBinder(objectId, scheduleId);
    }
}
