package com.belrazo.binder.ui.flow.attachments;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.service.FlowServiceImpl;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.FallbackHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.event.Token;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentsPresenter extends BasePresenter<TodoAttachmentsView, TodoItem>
        implements BinderRepository.BinderEventListener, FileService.SyncListener {
    private static final String TAG = "c";

    private BinderRepository todoAttachmentsModel;

    private FileService flowAttachmentsModel;

    /**
     * bindModel sets at most one of these two. A non-null flowEntity selects the flow path in
     * refreshAttachments.
     */
    private ActionItem2 flowEntity;

    private Task todoEntity;

    /**
     * Entries whose original file was deleted are dropped: three files with one deleted show two.
     * A null or empty result still pushes an empty list, which clears the screen. Errors are only
     * logged, so the view keeps its old list.
     */
    private void fetchFlowAttachments() {
        if (flowAttachmentsModel != null) {
            flowAttachmentsModel.listFiles(new Callback<List<ReferenceFiles>>() {
                @Override
                public void onCompleted(List<ReferenceFiles> files) {
                    Log.i(TAG, "fetchFlowAttachments: success");
                    List<EntityBase> seq = new ArrayList();

                    if (files != null && !files.isEmpty()) {
                        for (ReferenceFiles ent : files) {
                            if (!ent.isOriginalFileDeleted()) {
                                seq.add(ent);
                            }
                        }
                    }

                    // The view may have been detached by the time the asynchronous result arrives.
                    if (view != null) {
                        view.showAttachments(seq);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void fetchTodoAttachments() {
        if (todoAttachmentsModel != null) {
            todoAttachmentsModel.fetchFeedItems(new Callback<List<FileList>>() {
                @Override
                public void onCompleted(List<FileList> files) {
                    Log.i(TAG, "fetchTodoAttachments: success, attachments = {}", files);
                    List<EntityBase> seq = new ArrayList();
                    if (files != null && !files.isEmpty()) {
                        for (FileList ent : files) {
                            if (!ent.isOriginalFileDeleted()) {
                                seq.add(ent);
                            }
                        }
                    }

                    if (view != null) {
                        view.showAttachments(seq);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchTodoAttachments: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    private void initFlowModel() {
        flowAttachmentsModel = createFlowModel();
        // The session is opened with this presenter as its listener, which is how the onFiles
        // callbacks arrive.
        flowAttachmentsModel.openFileSession(flowEntity, this, null, null, null);
    }

    private void initTodoModel() {
        // Any previous repository is released before a new one is created and registered with this
        // presenter as listener.
        if (todoAttachmentsModel != null)
            todoAttachmentsModel.cleanup();
        todoAttachmentsModel = createTodoModel();
        todoAttachmentsModel.registerListener(todoEntity, this);
    }

    private void refreshAttachments() {
        if (flowEntity != null) {
            fetchFlowAttachments();
        } else
            fetchTodoAttachments();
    }

    @Override
    public void onFilesAdded(List<ReferenceFiles> files) {
        refreshAttachments();
    }

    @Override
    public void onFilesUpdated2(List<ReferenceFiles> files) {
        refreshAttachments();
    }

    @Override
    public void onFilesRemoved(List<ReferenceFiles> files) {
        refreshAttachments();
    }

    /**
     * Sync progress is ignored, since file changes arrive through the onFiles callbacks.
     */
    @Override
    public void onSyncStarted() { }

    @Override
    public void onSyncCompleted() { }

    @Override
    public void onSyncFailed() { }

    @Override
    public void onItemsAdded(List<FileList> items) {
        refreshAttachments();
    }

    @Override
    public void onItemsUpdated(List<FileList> items) {
        refreshAttachments();
    }

    @Override
    public void onItemsRemoved(List<FileList> items) {
        refreshAttachments();
    }

    @Override
    public void onMembersAdded(List<Feed> members) { }

    @Override
    public void onMembersUpdated(List<Feed> members) { }

    @Override
    public void onMembersRemoved(List<Feed> members) { }

    /**
     * The models are set to null after cleanup, so later fetches and deleteAttachment become
     * no-ops.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (todoAttachmentsModel != null) {
            todoAttachmentsModel.cleanup();
            todoAttachmentsModel = null;
        }
        if (flowAttachmentsModel != null) {
            flowAttachmentsModel.cleanup();
            flowAttachmentsModel = null;
        }

        DefaultHolders.getDefaultHolder().unregister(this);
        FallbackHolders.getFallbackHolder().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(PayloadHolder token) {
        // Only payloads with id 197 start a reload; other ids are ignored.
        if (token.getId() == 197) {
            refreshAttachments();
        }
    }

    @Subscribe
    public void onSubscribeEvent(Token token) {
        // Only tokens of kind 507 start a reload.
        if (token.getKind() == 507) {
            refreshAttachments();
        }
    }

    @Override
    public void onReset() { }

    @Override
    public void onConnected() { }

    @Override
    public void onDisconnected() { }

    /**
     * Each call returns a new instance, and initFlowModel and initTodoModel obtain their models
     * only through these factories.
     */
    FileService createFlowModel() {
        FileService service = new FlowServiceImpl();
        return service;
    }

    BinderRepository createTodoModel() {
        TodoManager tm = new TodoManager();
        return tm;
    }

    public void deleteAttachment(EntityBase ent) {
        Log.i(TAG, "deleteAttachment: entity={}", ent);
        if (flowAttachmentsModel != null && (ent instanceof ReferenceFiles)) {
            ReferenceFiles refFile = (ReferenceFiles) ent;
            flowAttachmentsModel.uploadFile(refFile, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) { }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, message);
                }
            });

        } else if (todoAttachmentsModel != null && (ent instanceof FileList)) {
            todoAttachmentsModel.updateFeedItem((FileList) ent, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) { }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void attachView(TodoAttachmentsView view) {
        super.attachView(view);
        // Loads at once so the newly attached view gets its first list without waiting for a
        // change event.
        refreshAttachments();
    }

    @Override
    public void bindModel(TodoItem item) {
        TodoItem baseObject = item;
        if (baseObject instanceof ActionItem2) {
            flowEntity = (ActionItem2) baseObject;
            initFlowModel();
        } else if (baseObject instanceof Task) {
            todoEntity = (Task) baseObject;
            initTodoModel();
        }

        // Registration happens whatever the item type, so bus events still refresh the list;
        // cleanup performs the matching unregistration.
        DefaultHolders.getDefaultHolder().register(this);
        FallbackHolders.getFallbackHolder().register(this);
    }
}
