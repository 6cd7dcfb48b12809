/*
 * Tracks one Task2 through SDK requests. It loads the task's steps and its transaction references
 * and turns each reply into listener calls or a callback result. startSync must run first, because
 * reset and loadBoards read the stored transaction and the handlers notify the stored listener.
 * Each request's callback is registered under a fresh random id kept in a field, which cleanup
 * unregisters. References are cached in referencesById across replies, so an UPDATE or DELETE only
 * takes effect for an id first seen in an ADD or a full list reply.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.model.SdkResponse.ResponseStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class TransactionManager implements BoardSync {
    private final static String TAG = "a0";

    private final BinderSdkApi sdk = SdkHolder.getSdk();

    /**
     * Holds one FileList per reference id and is filled by both reference handlers. Entries are
     * removed only by DELETE entries, so objects persist across replies.
     */
    private Map<String, FileList> referencesById = new HashMap<>();

    private Task2 transaction;

    private BoardSyncListener listener;

    /**
     * Ids under which the steps and references callbacks are registered. Null or empty means
     * nothing is registered to unregister.
     */
    private String foldersRequestId;
    private String referencesRequestId;

    @Override
    public void cleanup() {
        // Each id is nulled after unregistering, so a second cleanup call sends nothing to the
        // SDK.
        if (!StringUtils.isEmpty(foldersRequestId)) {
            sdk.unregister(foldersRequestId);
            foldersRequestId = null;
        }
        if (!StringUtils.isEmpty(referencesRequestId)) {
            sdk.unregister(referencesRequestId);
            referencesRequestId = null;
        }
    }

    private void handleFoldersUpdate(SdkResponse response) {
        // A null response is only logged, and the listener is not told.
        if (response == null) {
            Log.w(TAG, "handleFoldersUpdate(), no response content!");
            return;
        }
        ResponseStatus status = response.getStatus();

        // Replies without SUCCESS status are dropped, and no error reaches the listener.
        if (status != ResponseStatus.SUCCESS) {
            return;
        }

        List<Task2.Step> updated = new ArrayList<>();
        List<Task2.Step> added = new ArrayList<>();
        List<Task2.Step> deleted = new ArrayList<>();

        JsonWrapper data = response.getData();
        if (data != null) {
            List<JsonWrapper> topics = data.getObjectList("steps");
            if (topics != null) {
                for (JsonWrapper topic : topics) {
                    String id = topic.getString("id");
                    // Each step is built from the transaction's object id plus the entry id. New
                    // Step objects are created on every reply rather than cached.
                    Task2.Step folder = new Task2.Step(transaction.getObjectId(), id);
                    String op = topic.getString("operation");
                    // Entries whose operation is not ADD, UPDATE or DELETE, or is missing, are
                    // ignored.
                    if ("ADD".equals(op)) {
                        added.add(folder);

                    } else if ("UPDATE".equals(op)) {
                        updated.add(folder);

                    } else if ("DELETE".equals(op)) {
                        deleted.add(folder);
                    }
                }
            }
        }

        // The lists go out in this order: ADD to onBoardsAdded, UPDATE to onPagesRemoved3, DELETE
        // to onPagesUpdated2. An empty list causes no call.
        if (listener != null) {
            if (!added.isEmpty())
                listener.onBoardsAdded(added);
            if (!updated.isEmpty())
                listener.onPagesRemoved3(updated);
            if (!deleted.isEmpty())
                listener.onPagesUpdated2(deleted);
        }
    }

    @Override
    public void startSync(Task2 transaction, BoardSyncListener listener) {
        this.transaction = transaction;
        this.listener = listener;
    }

    @Override
    public void reset() {
        // Each reset generates a fresh id for the steps request.
        foldersRequestId = UUID.randomUUID().toString();
        // Only onItem is handled here, so anything delivered through onItemUpdated for this id is
        // ignored.
        sdk.loadItem(foldersRequestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                handleFoldersUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String requestId) {
            }
        });

        // Asks for the steps property of the transaction's item and object ids, tagged with the id
        // the callback was registered under. Unlike loadBoards, this request does not set
        // subscribe.
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        req.setRequestId(foldersRequestId);
        req.setItemId(transaction.getId());
        req.setObjectId(transaction.getObjectId());
        req.putData("property", "steps");
        sdk.send(req);
    }


    private void handleReferencesResponse(SdkResponse response, final Callback<List<FileList>> callback) {
        // A null response returns without calling the callback, so the caller is never notified in
        // that case.
        if (response == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }
        ResponseStatus status = response.getStatus();

        // A failure hands the SDK's error code and description to the callback, and no list is
        // built.
        if (status != ResponseStatus.SUCCESS) {
            if (callback != null)
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            return;
        }

        List<FileList> boards = new ArrayList<>();

        JsonWrapper data = response.getData();
        if (data != null) {
            List<JsonWrapper> references = data.getObjectList("transaction_references");
            if (references != null) {
                for (JsonWrapper ref : references) {
                    String id = ref.getString("id");
                    // A known id reuses its cached FileList, so whatever state it holds carries
                    // over between replies. A new id gets an entry bound to the transaction's
                    // object id.
                    FileList reference = referencesById.get(id);
                    if (reference == null) {
                        reference = new FileList();
                        reference.setEntityId(id);
                        reference.setObjectId(transaction.getObjectId());
                        referencesById.put(id, reference);
                    }
                    List<EntityBase> files = reference.getFiles();
                    // Only references with a non-null, non-empty file list are returned, so a
                    // reply without such references yields an empty list rather than an error.
                    if (files != null && !files.isEmpty())
                        boards.add(reference);
                }
            }
        }

        if (callback != null)
            callback.onCompleted(boards);
    }

    @Override
    public void loadBoards(final Callback<List<FileList>> callback) {
        // Unregistering the previous references request first keeps at most one references
        // callback registered under referencesRequestId.
        unsubscribeReferences();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");

        referencesRequestId = UUID.randomUUID().toString();

        // The callback is registered under the new id before the request carrying that id is sent.
        // onItem goes to the incremental handler that notifies the listener.
        sdk.loadItem(referencesRequestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                // Later updates go to the update handler, while the first reply goes to the
                // handler that completes the callback.
                handleReferencesUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String requestId) {
                // Replies delivered through onItemUpdated are the only ones that reach the
                // loadBoards callback.
                handleReferencesResponse(response, callback);
            }
        });

        req.setRequestId(referencesRequestId);
        req.setObjectId(transaction.getObjectId());
        req.setItemId(transaction.getId());
        // Unlike the steps request in reset, this request sets subscribe.
        req.setSubscribe(true);
        req.putData("property", "transaction_references");

        Log.d(TAG, "subscribeReferences(), req={}", req);
        sdk.send(req);
    }

    private void handleReferencesUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }
        ResponseStatus status = response.getStatus();

        if (status != ResponseStatus.SUCCESS) {
            return;
        }

        List<FileList> added = new ArrayList<>();
        List<FileList> updated = new ArrayList<>();
        List<FileList> deleted = new ArrayList<>();

        JsonWrapper data = response.getData();
        if (data != null) {
            List<JsonWrapper> references = data.getObjectList("transaction_references");
            if (references != null) {
                for (JsonWrapper ref : references) {
                    String id = ref.getString("id");
                    String op = ref.getString("operation");
                    // ADD creates or reuses the cached entry and reports it, so a repeated ADD for
                    // one id reports the same object again.
                    if ("ADD".equals(op)) {
                        FileList reference = referencesById.get(id);
                        if (reference == null) {
                            reference = new FileList();
                            reference.setEntityId(id);
                            reference.setObjectId(transaction.getObjectId());
                            referencesById.put(id, reference);
                        }
                        added.add(reference);

                    } else if ("UPDATE".equals(op)) {
                        // An UPDATE for an id not in the cache is skipped.
                        FileList reference = referencesById.get(id);
                        if (reference != null)
                            updated.add(reference);

                    } else if ("DELETE".equals(op)) {
                        // DELETE drops the cache entry, so a later UPDATE for that id is skipped
                        // until an ADD or a full reply restores it.
                        FileList reference = referencesById.remove(id);
                        if (reference != null)
                            deleted.add(reference);
                    }
                }
            }
        }

        // The lists go out in this order: ADD to onBoardsUpdated, UPDATE to onBoardsRemoved,
        // DELETE to onMembersChanged. An empty list causes no call.
        if (listener != null) {
            if (!added.isEmpty())
                listener.onBoardsUpdated(added);
            if (!updated.isEmpty())
                listener.onBoardsRemoved(updated);
            if (!deleted.isEmpty())
                listener.onMembersChanged(deleted);
        }
    }

    private void unsubscribeReferences() {
        // Nulling the id after unregistering lets loadBoards and cleanup both call into this
        // without unregistering an id twice.
        if (!StringUtils.isEmpty(referencesRequestId)) {
            sdk.unregister(referencesRequestId);
            referencesRequestId = null;
        }
    }
}
