/*
 * Converts between a Folder3 entity and an id/title pair, storing the object id as id and getId()
 * as title.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Folder3;

public class FolderVO extends IdTitlePair {

    public void setFolder(Folder3 folder) {
        setId(folder.getObjectId());
        setTitle(folder.getId());
    }

    public Folder3 getFolder() {
        // Builds a new Folder3 on each call instead of returning a stored instance.
        Folder3 folder = new Folder3();
        folder.setObjectId(getId());
        folder.setEntityId(getTitle());
        return folder;
    }
}
