/*
 * Read accessors for a stage, layered on User2, each reading one stored property by key. The order
 * number passes Float.MAX_VALUE as its fallback. Completion means a status of exactly 30.
 */
package com.belrazo.binder.model.entity;

public class Stage extends User2 {
    /**
     * Deprecated no-argument form. The two-argument constructor below passes the stage and board
     * ids on to User2.
     */
    @Deprecated
    public Stage() {
    }

    public float getOrderNumber() {
        return super.getFloat("order_number", Float.MAX_VALUE);
    }

    public int getStatus() {
        return getInt("status");
    }

    /**
     * True only for status exactly 30; getStatus gives the raw value for any other check.
     */
    public boolean isCompleted() {
        return super.getInt("status") == 30;
    }

    @Override
    public long getSequence() {
        return super.getLong("sequence");
    }

    /**
     * Passes the stage id and board id straight to User2, which reads every later value by key.
     */
    public Stage(String stageId, String boardId) {
        super(stageId, boardId);
    }

    public boolean isGroupMember() {
        return super.getBoolean("is_group_member");
    }

    public String getMemberId() {
        return super.getString("member_id");
    }

    public long getRevision() {
        return super.getLong("revision");
    }

    public boolean isMyContact() {
        return super.getBoolean("is_my_contact");
    }

    public boolean isClient() {
        return super.getBoolean("is_client");
    }

    public boolean isLinkUnsupported() {
        return super.getBoolean("is_link_unsupported");
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    public boolean isExistingUser() {
        return super.getBoolean("is_existing_user");
    }

    public String getCountryCode() {
        return super.getString("country_code");
    }

    public String getGroupId() {
        return super.getString("group_id");
    }

    public boolean isNewUser() {
        return super.getBoolean("is_new_user");
    }

    public String getJobTitle() {
        return super.getString("job_title");
    }

    public boolean isNameLocked() {
        return super.getBoolean("is_name_locked");
    }
}
