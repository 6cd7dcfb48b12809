/*
 * Fills this BinderFolderVO from a BoardFile, storing the object id as id and getId() as title.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BoardFile;

public class FileVO extends BinderFolderVO {

    public void setFile(BoardFile file) {
        setId(file.getObjectId());
        setTitle(file.getId());
    }
}
