package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BoardFile;

/**
 * Entity VO of a board file; SignatureVO is the one that is parcelled (through SignatureVO$$Parcelable).
 */
public class BinderFileVO extends EntityVO {

    public void setBinderFile(BoardFile file) {
        setId(file.getObjectId());
        setTitle(file.getId());
    }
}
