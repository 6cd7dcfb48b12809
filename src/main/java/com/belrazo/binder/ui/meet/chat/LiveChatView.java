/*
 * Callbacks through which the presenter passes lists of chat entries to the chat screen, for new,
 * changed or initially loaded messages.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.base.BaseView;
import com.belrazo.meetsdk.ParticipantEntry;

import java.util.List;

public interface LiveChatView extends BaseView {
    void addMessages(List<ParticipantEntry> list);

    void updateMessages(List<ParticipantEntry> list);

    void refreshMessages(List<ParticipantEntry> list);

    void setListItems(List<ParticipantEntry> list);


}
