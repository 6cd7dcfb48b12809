/*
 * Tracks one binder's files and pages through SDK subscriptions and also sends to-do and
 * local-mode requests for that binder. sendFile must come first, because it stores the binder
 * whose object id goes on every request and new entity, plus the listener for change events.
 * fetchEntities and submitSignatureFile share one requestId, so opening either one cancels the
 * other. Full-list replies reach the caller's callback, and file change messages reach the
 * listener through handleFilesUpdate. The files and pages maps keep one object per cached id, so
 * listeners see in-place changes.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BinderContentService implements EntityService2 {
    private static final String TAG = "f1";

    /**
     * Id of the one registered subscription, whether for files or for pages, or null when none is
     * open.
     */
    private String requestId;

    private BinderSdkApi client;

    /**
     * Caches keyed by entity id and shared by the full-list and change handlers. Pages are also
     * filled by PAGE_CREATE items arriving on the files subscription. Neither map is cleared; they
     * shrink only through DELETE and PAGE_DELETE.
     */
    private Map<String, BoardFile> files;
    private Map<String, Page2> pages;
    private SignatureService.ItemEventListener listener;
    private Binder2 binder;

    public BinderContentService() {
        client = SdkHolder.getSdk();
        files = new HashMap<>();
        pages = new HashMap<>();
    }

    private void unsubscribe() {
        if (!StringUtils.isEmpty(requestId)) {
            client.unregister(requestId);
            requestId = null;
        }

    }

    @Override
    public void cleanup() {
        unsubscribe();
    }

    /**
     * Reads ids from the reply's top-level data string array rather than from getData, keeping
     * reply order. Cached files are reused, so a file keeps its identity and upload state across
     * replies. For example, cache {f1} and ids [f1,f2] yield the cached f1 plus a newly cached f2.
     * The list holds only this reply's ids, and no ids gives an empty list.
     */
    private void handleFilesResponse(
            SdkResponse response,
            final Callback<List<EntityBase>> callback) {
        if (response == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        SdkResponse.ResponseStatus status = response.getStatus();
        if (status == SdkResponse.ResponseStatus.SUCCESS) {
            List<EntityBase> list = new ArrayList<>();
            String[] fileIds = response.getStringArray("data");
            if (fileIds != null) {
                for (String id : fileIds) {
                    BoardFile file = files.get(id);
                    if (file == null) {
                        file = new BoardFile();
                        file.setEntityId(id);
                        file.setObjectId(binder.getObjectId());
                        files.put(id, file);
                    }
                    list.add(file);
                }
            }

            if (callback != null) {
                callback.onCompleted(list);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Each item mutates the caches and is grouped by operation. Listener calls come only after the
     * whole loop, so they see the final state. Unknown operations and non-SUCCESS replies are
     * ignored.
     */
    private void handleFilesUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handlePagesUpdate(), no response content!");
            return;
        }

        Log.d(TAG, "handlePagesUpdate(),  response = {}", response);

        SdkResponse.ResponseStatus status = response.getStatus();
        if (status == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = response.getData();

            // Each group is created on first use, which is why every listener call below checks
            // for null.
            List<BoardFile> addFiles = null;
            List<BoardFile> updFiles = null;
            List<BoardFile> delFiles = null;
            List<Page2> addPages = null;
            List<Page2> updPages = null;
            List<Page2> delPages = null;

            if (data != null) {
                List<JsonWrapper> items = data.getObjectList("files");
                if (items != null) {
                    for (JsonWrapper item : items) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        // ADD reuses a cached file when present, and a new file is put into the
                        // cache so that a later UPDATE or DELETE for the same id finds it.
                        if ("ADD".equals(operation)) {
                            BoardFile file = files.get(id);
                            if (file == null) {
                                file = new BoardFile();
                                file.setEntityId(id);
                                file.setObjectId(binder.getObjectId());
                                files.put(id, file);
                            }

                            if (addFiles == null) {
                                addFiles = new ArrayList<>();
                            }
                            addFiles.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            // An UPDATE for an unknown id is skipped, and a known file is reported
                            // even when it carries no event.
                            BoardFile file = files.get(id);
                            if (file != null) {
                                if (updFiles == null) {
                                    updFiles = new ArrayList<>();
                                }
                                updFiles.add(file);

                                JsonWrapper event = item.getObject("event");
                                if (event != null) {
                                    String eventName = event.getString("name");
                                    // upload_status selects the state: UPLOADING gives 10 plus the
                                    // event's progress, and DONE gives 30 with progress 1.0f*100 =
                                    // 100. ERROR gives 40 and CONVERT_INVALID_PASSWORD gives 80;
                                    // any other status leaves the file as it was.
                                    if ("FILE_UPLOAD".equals(eventName)) {
                                        String progressJo = event.getString("upload_status");
                                        if ("UPLOADING".equals(progressJo)) {
                                            float progress = (float)event.getDouble("progress");
                                            file.setUploadState(10);
                                            file.setProgressRatio(progress);
                                        } else if ("DONE".equals(progressJo)) {
                                            file.setUploadState(30);
                                            file.setProgressRatio(1.0f * 100);
                                        } else if ("ERROR".equals(progressJo)) {
                                            file.setUploadState(40);
                                        } else if ("CONVERT_INVALID_PASSWORD".equals(progressJo)) {
                                            file.setUploadState(80);
                                        }
                                    } else if ("FILE_CONVERT_STATUS_CHANGED".equals(eventName)) {
                                        // The conversion status is stored in the same upload-state
                                        // field, so whichever event comes later overwrites the
                                        // value.
                                        int convertStatus = event.getInt("file_convert_status");
                                        file.setUploadState(convertStatus);
                                    }
                                }
                            }

                        } else if ("DELETE".equals(operation)) {
                            BoardFile file = files.remove(id);
                            if (file != null) {
                                if (delFiles == null) {
                                    delFiles = new ArrayList<>();
                                }
                                delFiles.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // Page operations are keyed by page_id, not id.
                            String pageId = item.getString("page_id");
                            Page2 page = pages.get(pageId);
                            // As with files, a newly created page is put into the cache so that
                            // a later PAGE_UPDATE or PAGE_DELETE finds it.
                            if (page == null) {
                                page = new Page2();
                                page.setEntityId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pages.put(pageId, page);
                            }
                            if (addPages == null) {
                                addPages = new ArrayList<>();
                            }
                            addPages.add(page);
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            String pageId = item.getString("page_id");
                            Page2 page = pages.get(pageId);
                            if (page != null) {
                                if (updPages == null) {
                                    updPages = new ArrayList<>();
                                }
                                updPages.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            String pageId = item.getString("page_id");
                            Page2 page = pages.remove(pageId);
                            if (page != null) {
                                if (delPages == null) {
                                    delPages = new ArrayList<>();
                                }
                                delPages.add(page);
                            }
                        }
                    }
                }
            }

            if (listener != null) {
                // Order flags fire first and do not depend on the item groups. Files, then pages,
                // are reported next as created, updated and deleted. For example, an ADD of f1
                // plus file_order_update gives onFolderChanged(null), then onFilesCreated([f1]).
                if (data != null && data.has("file_order_update")) {
                    listener.onFolderChanged(null);
                }

                if (data != null && data.has("page_order_update")) {
                    listener.onLoaded();
                }

                if (addFiles != null && !addFiles.isEmpty()) {
                    listener.onFilesCreated(addFiles);
                }

                if (updFiles != null && !updFiles.isEmpty()) {
                    listener.onFilesUpdated(updFiles);
                }

                if (delFiles != null && !delFiles.isEmpty()) {
                    listener.onFilesDeleted(delFiles);
                }

                if (addPages != null && !addPages.isEmpty()) {
                    listener.onItemsCreated(addPages);
                }

                if (updPages != null && !updPages.isEmpty()) {
                    listener.onItemsUpdated(updPages);
                }

                if (delPages != null && !delPages.isEmpty()) {
                    listener.onItemsDeleted(delPages);
                }
            }
        }
    }

    /**
     * Same merge as handleFilesResponse, but ids come from the pages objects inside getData. Page
     * objects are shared with the PAGE_* handling in handleFilesUpdate.
     */
    private void handlePagesResponse(
            SdkResponse response,
            final Callback<List<Page2>> callback) {
        if (response == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        SdkResponse.ResponseStatus status = response.getStatus();
        if (status == SdkResponse.ResponseStatus.SUCCESS) {
            List<Page2> list = new ArrayList<>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> items = data.getObjectList("pages");
                if (items != null) {
                    for (JsonWrapper item : items) {
                        String id = item.getString("id");
                        Page2 page = pages.get(id);
                        if (page == null) {
                            page = new Page2();
                            page.setEntityId(id);
                            page.setObjectId(binder.getObjectId());
                            pages.put(id, page);
                        }
                        list.add(page);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(list);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Receives the change messages of the page subscription. Apart from the null check it reads
     * the status and discards it, so the pages cache and the listener are never touched here.
     */
    private void handlePagesSubscription(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        // Page updates of a signature file are not processed.
        response.getStatus();
    }

    /**
     * Only stores the binder and the listener; nothing is sent. Every request method below reads
     * the binder's object id, so this must run before any of them.
     */
    @Override
    public void sendFile(Binder2 binder, SignatureService.ItemEventListener listener) {
        this.binder = binder;
        this.listener = listener;
    }

    @Override
    public void fetchEntities(
            final Folder3 entry,
            final Callback<List<EntityBase>> callback) {

        // Also cancels a subscription opened by submitSignatureFile, since the two share
        // requestId.
        unsubscribe();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();

        // The handler is registered before send so that no response to this request id can arrive
        // unhandled. onItem carries incremental updates and onItemUpdated carries
        // the full list.
        client.loadItem(requestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse resp, String s) {
                handleFilesUpdate(resp);
            }

            @Override
            public void onItemUpdated(SdkResponse resp, String s) {
                handleFilesResponse(resp, callback);
            }
        });

        req.setRequestId(requestId);
        // A null entry leaves the item id unset, so the request is scoped only by the binder's
        // object id.
        if (entry != null) {
            req.setItemId(entry.getId());
        }
        req.setObjectId(binder.getObjectId());
        req.setSubscribe(true);
        req.putData("property", "files");

        Log.i(TAG, "subscribePages(), req={}", req);
        client.send(req);
    }

    @Override
    public void submitSignatureFile(
            SignatureFile signatureFile,
            final Callback<List<Page2>> callback) {
        // A null file returns before the current subscription is touched, and the callback is not
        // called.
        if (signatureFile == null) {
            Log.w(TAG, "subscribePages: no signature file");
            return;
        }

        unsubscribe();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();

        // Change messages go to handlePagesSubscription, which ignores them, so only the full page
        // list reaches the callback.
        client.loadItem(requestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse resp, String s) {
                handlePagesSubscription(resp);
            }

            @Override
            public void onItemUpdated(SdkResponse resp, String s) {
                handlePagesResponse(resp, callback);
            }
        });

        req.setRequestId(requestId);
        req.setItemId(signatureFile.getId());
        req.setObjectId(binder.getObjectId());
        req.setSubscribe(true);
        req.putData("property", "pages");

        Log.i(TAG, "subscribePages(), req={}", req);
        client.send(req);
    }

    @Override
    public void shareWithUsers(String title, List<String> userIds, final Callback<Task> callback) {
        // An empty title throws at once instead of logging and returning like the other checks.
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        SdkRequest request = new SdkRequest("CREATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.putData("name", title);
        // mentioned_user_ids is omitted for a null or empty list rather than sent empty.
        if (userIds != null && !userIds.isEmpty()) {
            request.putData("mentioned_user_ids", userIds);
        }

        Log.i(TAG, "createTodo(), req={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String respId) {
                if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    Task entity = null;
                    JsonWrapper data = resp.getData();
                    if (data != null) {
                        String todoId = data.getString("todo_id");
                        entity = new Task();
                        entity.setEntityId(todoId);
                        entity.setObjectId(binder.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(entity);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setNotificationsEnabled(boolean enabled, final Callback<Void> callback) {
        // The flag is sent as is_local_mode exactly as given, and success completes the callback
        // with null.
        SdkRequest request = new SdkRequest("SET_LOCAL_MODE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.putData("is_local_mode", enabled);

        Log.i(TAG, "setLocalMode(), req={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String s) {
                if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }
}
