/*
 * Maps OrgMembership to the pair: the object id becomes id and the membership id becomes title,
 * and toEntity writes title back as entity id and id as object id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.OrgMembership;

public class IdTitlePairConverter extends IdTitlePair {
    public void copyFrom(OrgMembership entity) {
        setId(entity.getObjectId());
        setTitle(entity.getId());
    }

    public OrgMembership toEntity() {
        OrgMembership result = new OrgMembership();
        result.setEntityId(super.getTitle());
        result.setObjectId(super.getId());
        return result;
    }
}
