/*
 * Adds a selection flag to BinderFileVO and converts its id and title into BoardFile or
 * SignatureFile entities. setBoardFile stores object id as id and getId() as title.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.SignatureFile;

public class SignatureVO extends BinderFileVO {
    /**
     * Starts false; this is UI state only and is not copied into either entity conversion.
     */
    private boolean selected = false;

    public void setSelected(boolean select) {
        selected = select;
    }

    public boolean isSelected() {
        return selected;
    }

    public BoardFile toBoardFile() {
        BoardFile boardFile = new BoardFile();
        boardFile.setObjectId(getId());
        boardFile.setEntityId(getTitle());
        return boardFile;
    }

    public SignatureFile toSignatureFile() {
        // Uses the same mapping as toBoardFile but produces a SignatureFile, building a new object
        // each call.
        SignatureFile signatureFile = new SignatureFile();
        signatureFile.setObjectId(getId());
        signatureFile.setEntityId(getTitle());
        return signatureFile;
    }

    public void setBoardFile(BoardFile boardFile) {
        setId(boardFile.getObjectId());
        setTitle(boardFile.getId());
    }
}
