/*
 * Reads an organization membership's owner flag, org id and name, and team id and name from stored
 * properties. getOrgId and getOrgDisplayName override User2 to read org_id and org_name.
 */
package com.belrazo.binder.model.entity;

public class OrgMembership extends User2 {

    public boolean isOwner2() {
        return super.getBoolean("is_owner");
    }


    @Override
    public String getOrgId() {
        return super.getString("org_id");
    }

    public String getTeamId() {
        return super.getString("team_id");
    }

    public String getTeamName() {
        return super.getString("team_name");
    }

    @Override
    public String getOrgDisplayName() {
        return super.getString("org_name");
    }

}
