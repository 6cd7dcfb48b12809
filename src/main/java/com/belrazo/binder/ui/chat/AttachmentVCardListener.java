/*
 * Hands a finished attachment download over to contact-card parsing. On completion it starts a
 * VCardLoader on the downloaded path and stores the task in the adapter's asyncTasks map under
 * that path. VCardLoadCallback later binds the parsed card into the same holder and removes that
 * entry.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;

import com.belrazo.binder.media.VCardLoader;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.vo.DecoratedFeed;

class AttachmentVCardListener implements EntityBase.EntityCallback {
    final ChatFeedAdapter2 adapter;

    final BinderFileResource file;

    final DecoratedFeed item;

    final ChatFeedAdapter2.ChatItemViewHolder holder;

    AttachmentVCardListener(ChatFeedAdapter2 adapter, BinderFileResource file, DecoratedFeed item, ChatFeedAdapter2.ChatItemViewHolder holder) {
        this.adapter = adapter;
        this.file = file;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onProgress(String requestId, long current, long total) {
    }

    @Override
    public void onCompleted(String requestId, String canonicalPath) {
        // The flag is true only above 64000 bytes: a 70000-byte file passes true and a 64000-byte
        // file passes false.
        VCardLoader task = new VCardLoader(file.getContentLength() > 64000, new VCardLoadCallback(this, canonicalPath));
        // The thread-pool executor lets several card loads run in parallel instead of queuing on
        // AsyncTask's serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, canonicalPath);
        adapter.asyncTasks.put(canonicalPath, task);
    }

    @Override
    public void onError(String requestId, int errorCode, String message) {
    }
}
