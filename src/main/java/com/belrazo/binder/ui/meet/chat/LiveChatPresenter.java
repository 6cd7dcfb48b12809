/*
 * Extends the base presenter with sending chat text and checking whether sending is allowed.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.base.Presenter;

public interface LiveChatPresenter extends Presenter<LiveChatView, Void> {

    public void sendMessage(String text);

    boolean canSend();
}
