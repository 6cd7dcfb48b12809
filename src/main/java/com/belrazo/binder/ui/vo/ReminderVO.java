/*
 * Maps a BoardMember to this EntityVO's id and title and back; setBoardMember stores object id and
 * getId(), and toBoardMember writes them back as object id and entity id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BoardMember;

public class ReminderVO extends EntityVO {

    public void setBoardMember(BoardMember boardMember) {
        setId(boardMember.getObjectId());
        setTitle(boardMember.getId());
    }

    public BoardMember toBoardMember() {
        BoardMember boardMember = new BoardMember();
        boardMember.setEntityId(super.getTitle());
        boardMember.setObjectId(super.getId());
        return boardMember;
    }
}
