/*
 * Converts between a Section entity and an id/title pair, keeping object id in id and getId() in
 * title.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Section;

public class SearchVO extends IdTitlePair {

    public void setSection(Section section) {
        setId(section.getObjectId());
        setTitle(section.getId());
    }

    public Section toSection() {
        // Returns a fresh Section on each call built only from these two fields.
        Section section = new Section();
        section.setObjectId(getId());
        section.setEntityId(getTitle());
        return section;
    }

}
