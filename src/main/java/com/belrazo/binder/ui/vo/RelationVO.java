/*
 * Converts between a UserRelation entity and an id/title pair, storing the object id as id and
 * getId() as title.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserRelation;

public class RelationVO extends IdTitlePair {
    /**
     * The parameter is a UserRelation despite its name; the mapping matches setUserRelation.
     */
    public static RelationVO fromUserRelation(UserRelation userBinder) {
        RelationVO relationVO = new RelationVO();
        relationVO.setId(userBinder.getObjectId());
        relationVO.setTitle(userBinder.getId());
        return relationVO;
    }

    public void setUserRelation(UserRelation userRelation) {
        setId(userRelation.getObjectId());
        setTitle(userRelation.getId());
    }

    public UserRelation toUserRelation() {
        // Builds the relation through its two-argument constructor, passing id then title, instead
        // of calling setters.
        UserRelation relation = new UserRelation(getId(), getTitle());
        return relation;
    }
}
