/*
 * Wraps a UserBinder as a timeline list item, caching its external flag and conversation display
 * name. create picks MeetWrapper for meet entities and ChatWrapper for the rest. Equality and
 * hashing delegate to the entity, so two wrappers around equal entities count as the same item.
 */
package com.belrazo.mepsdk.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.isdk.util.StringUtil;

/**
 * base wrapper for member data model
 */
abstract class MemberItem {
    /**
     * Captured once at construction; later changes to the entity are not reflected.
     */
    private final boolean external;

    /**
     * Computed in the constructor and recomputed lazily by getDisplayName while it is null or
     * empty.
     */
    private String displayName;

    protected final UserBinder entity;

    final static MemberItem create(final UserBinder entity) {
        if (entity.isMeet())
            return new MeetWrapper(entity);
        return new ChatWrapper(entity);
    }

    MemberItem(final UserBinder entity) {
        this.entity = entity;
        this.external = entity.isExternal();
        this.displayName = ConversationUtils.getConversationName(entity);
    }

    abstract boolean isTeam();

    final String getDisplayName() {
        if (StringUtil.isNullOrEmpty(this.displayName)) {
            this.displayName = ConversationUtils.getConversationName(this.entity);
        }
        return this.displayName;
    }

    public final UserBinder getEntity() {
        return this.entity;
    }

    /**
     * Checks only for MemberItem, so a MeetWrapper and a ChatWrapper wrapping equal entities
     * compare equal.
     */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof MemberItem) {
            final MemberItem rhs = (MemberItem) obj;
            return this.entity.equals(rhs.entity);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return this.entity.hashCode();
    }

    /**
     * Uses the same entity equality as equals, so a raw entity can be matched without wrapping it
     * first.
     */
    final boolean matchesEntity(final UserBinder entity) {
        return this.entity.equals(entity);
    }

    final boolean isExternal() {
        return external;
    }
}
