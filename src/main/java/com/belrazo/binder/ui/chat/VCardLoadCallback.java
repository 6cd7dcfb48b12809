/*
 * Receives a parsed vCard for an attachment. It marks the feed item selected and has the adapter
 * bind the card into the holder captured by AttachmentVCardListener. It then drops the finished
 * task from asyncTasks under the canonical-path key it was stored with.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.media.VCardLoader;

import ezvcard.VCard;

class VCardLoadCallback implements VCardLoader.VCardLoadListener {
    final AttachmentVCardListener listener;

    final String key;

    VCardLoadCallback(AttachmentVCardListener listener, String key) {
        this.listener = listener;
        this.key = key;
    }

    @Override
    public void onVCardLoaded(VCard result) {
        listener.item.setSelected(true);
        listener.adapter.bindVCardInfo(listener.holder, listener.item, result);
        if (listener.adapter.asyncTasks != null) {
            listener.adapter.asyncTasks.remove(key);
        }
    }
}
