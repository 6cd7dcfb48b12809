package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Folder3;

/**
 * Entity VO of a folder; FileVO is the one that is parcelled (through FileVO$$Parcelable).
 */
public class BinderFolderVO extends EntityVO {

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
