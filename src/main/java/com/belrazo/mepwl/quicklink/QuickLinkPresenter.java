/*
 * Presenter contract for posting a quick link as a timed chat item into a binder, plus a call
 * taking a chat id. The bound model is a binder id string.
 */
package com.belrazo.mepwl.quicklink;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;

public interface QuickLinkPresenter extends Presenter<QuickLinkView, String> {
    void createChatItem(
            UserBinder binder,
            Folder3 folder,
            String title,
            String msgId,
            long sendTime,
            long expTime,
            String quickLink,
            String label);

    void deleteChatFile(String chatId);
}
