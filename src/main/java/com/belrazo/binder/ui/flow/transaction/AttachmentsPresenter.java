/*
 * Loads the FileList entries of one Task2 through a TransactionManager and passes the view the
 * entries whose original file still exists. bindModel must run first: it stores the task,
 * registers on the default event holder and starts the sync; attachView then triggers the first
 * fetch. Later fetches follow board updates, board removals, member changes and event id 197.
 * publishAttachment posts an attachment under id 203, and cleanup releases the loader and
 * unregisters from the holder.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.service.BoardSync;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.TransactionManager;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsPresenter extends BasePresenter<AttachmentsView, Task2> implements BoardSync.BoardSyncListener{

    private final static String TAG = "c";

    private Task2 transaction;

    private BoardSync attachmentLoader;

    /**
     * Added boards and the two step callbacks are ignored; only updates, removals and member
     * changes trigger a new fetch.
     */
    @Override
    public void onBoardsAdded(List<Task2.Step> binderBase) {

    }

    @Override
    public void onBoardsUpdated(List<FileList> binderBase) {
        refreshFlowAttachments();
    }

    @Override
    public void onBoardsRemoved(List<FileList> binderBase) {
        refreshFlowAttachments();
    }

    @Override
    public void onMembersChanged(List<FileList> binderBase) {
        refreshFlowAttachments();
    }

    @Override
    public void onPagesUpdated2(List<Task2.Step> binderBase) {

    }

    @Override
    public void onPagesRemoved3(List<Task2.Step> binderBase) {

    }

    private void fetchFlowAttachments() {
        // Without a loader, that is before bindModel or after cleanup, nothing is requested.
        if (attachmentLoader != null) {
            attachmentLoader.loadBoards(new Callback<List<FileList>>() {
                @Override
                public void onCompleted(final List<FileList> files) {
                    Log.i(TAG, "fetchFlowAttachments: success");
                    List<EntityBase> fileOrPages = new ArrayList<EntityBase>();
                    // Null or empty results still reach the view as an empty list, which clears
                    // the rows. For example, three files with one deleted original show two rows.
                    if (files != null && !files.isEmpty()) {
                        for (FileList file : files) {
                            if (!file.isOriginalFileDeleted()) {
                                fileOrPages.add(file);
                            }
                        }
                    }
                    if (view != null) {
                        view.showAttachments(fileOrPages);
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    // Errors are only logged, so the view keeps its previous list.
                    Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, error);
                }
            });
        }
    }

    private void refreshFlowAttachments() {
        // Nothing is fetched while no task is bound.
        if (transaction != null) {
            fetchFlowAttachments();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (attachmentLoader != null) {
            attachmentLoader.cleanup();
            attachmentLoader = null;
        }

        DefaultHolders.getDefaultHolder().unregister(this);
    }

    public void publishAttachment(EntityBase attachment) {
        if (attachment == null) {
            return;
        }
        // Id 203 is what PublicLinkPresenter listens for to show an attachment; a null attachment
        // is never posted.
        PayloadHolder holder = new PayloadHolder(attachment, 203);
        DefaultHolders.getDefaultHolder().post(holder);
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder holder) {
        if (holder.getId() == 197) {
            refreshFlowAttachments();
        }
    }

    @Override
    public void bindModel(Task2 transaction) {
        this.transaction = transaction;

        // Registering on the holder lets onSubscribeEvent receive refresh events; cleanup removes
        // the registration.
        DefaultHolders.getDefaultHolder().register(this);

        this.attachmentLoader = new TransactionManager();
        attachmentLoader.startSync(this.transaction, this);
    }

    @Override
    public void attachView(AttachmentsView view) {
        super.attachView(view);
        refreshFlowAttachments();
    }
}
