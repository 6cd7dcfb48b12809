/*
 * Read accessors for a user relation, layered on User2, each reading one stored property by key.
 */
package com.belrazo.binder.model.entity;

public final class UserRelation extends User2 {

    public UserRelation(String entityId, String boardId) {
        super(entityId, boardId);
    }

    /**
     * Parses order_number from its string form. A missing or non-numeric value leaves
     * Integer.MAX_VALUE, which is above every value that parses.
     */
    public int getOrderNumber() {
        int order = Integer.MAX_VALUE;
        try {
            order = Integer.parseInt(super.getString("order_number"));
        } catch (NumberFormatException e) {
        }
        return order;
    }

    public int getRelationStatus() {
        return getInt("relation_status");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    /**
     * Includes the entity id, the user id from User2 and the relation status read by key.
     */
    @Override
    public String toString() {
        return "UserRelation{" +
                "mItemId='" + entityId + '\'' +
                ", mUserId='" + getUserId() + '\'' +
                ", mStatus='" + getRelationStatus() + '\'' +
                '}';
    }

    public String getJobTitle() {
        return super.getString("job_title");
    }

    public boolean isHidden() {
        return super.getBoolean("is_hidden");
    }

    public boolean isOutgoing() {
        return super.getBoolean("is_outgoing");
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }
}
