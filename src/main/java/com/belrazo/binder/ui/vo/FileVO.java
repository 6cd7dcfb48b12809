package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Folder3;

/**
 * Stores a Folder3 with object id as id and folder id as title.
 */
public class FileVO extends BinderFolderVO {

    public void setFolder(Folder3 folder) {
        setId(folder.getObjectId());
        setTitle(folder.getId());
    }

    /**
     * Title becomes the entity id of the new folder.
     */
    public Folder3 toFolder() {
        Folder3 folder = new Folder3();
        folder.setObjectId(getId());
        folder.setEntityId(getTitle());
        return folder;
    }
}
