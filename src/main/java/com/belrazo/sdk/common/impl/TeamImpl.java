/*
 * A read-only, parcelable view of a Team2. The constructor copies the id, name, member list and
 * owner once, and the getters return those copies. Parcelling keeps only two identifiers of the
 * team; CREATOR rebuilds a Team2 from them and runs the same constructor.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class TeamImpl implements Team {

    private final List<User> members;
    private final User owner;
    private final String teamId;
    private final String teamName;

    /**
     * Kept so buildMemberList, findOwner and writeToParcel can reach the wrapped entity.
     */
    private final Team2 team;

    public TeamImpl(Team2 teamObject) {
        team = teamObject;
        teamId = teamObject.getTeamId();
        teamName = teamObject.getName();
        // Order matters here: team must be assigned before buildMemberList and findOwner read it.
        members = buildMemberList();
        owner = findOwner();
    }

    /**
     * Wraps each OrgMembership as a UserImpl, keeping the order the team returns. A null team
     * yields an empty list.
     */
    private List<User> buildMemberList() {
        List<User> members = new ArrayList<>();
        if (team == null) {
            return members;
        }

        List<OrgMembership> teamMembers = team.getMembers();
        for (OrgMembership teamMember : teamMembers) {
            members.add(new UserImpl(teamMember));
        }
        return members;
    }

    /**
     * Returns a new UserImpl for the first member whose isOwner2 is true, or null if there is
     * none. The result is a separate object from the matching entry in members.
     */
    private User findOwner() {
        List<OrgMembership> teamMembers = team.getMembers();
        for (OrgMembership member : teamMembers) {
            if (member.isOwner2()) {
                return new UserImpl(member);
            }
        }

        return null;
    }

    @Override
    public List<User> getMembers() {
        return members;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public String getTeamId() {
        return teamId;
    }

    @Override
    public String getTeamName() {
        return teamName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes getId, then getObjectId. createFromParcel reads them back in the same order into
        // setEntityId and setObjectId, so the two sides must change together.
        dest.writeString(team.getId());
        dest.writeString(team.getObjectId());
    }

    public static final Parcelable.Creator<TeamImpl> CREATOR = new Creator<TeamImpl>() {
        @Override
        public TeamImpl createFromParcel(Parcel source) {

            Team2 team = new Team2();
            team.setEntityId(source.readString());
            team.setObjectId(source.readString());

            return new TeamImpl(team);
        }

        @Override
        public TeamImpl[] newArray(int size) {
            return new TeamImpl[size];
        }
    };
}
