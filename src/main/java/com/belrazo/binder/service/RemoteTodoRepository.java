package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.util.FlowEntityFactory;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.MeetingSettings;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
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

/**
 * Implementation using {@link BinderSdkApi}.
 */
public class RemoteTodoRepository implements CollectionService {
    private static final String TAG = "y";

    private Map<String, TodoItem> todoCache = new HashMap<String, TodoItem>();

    /**
     * Id of the live subscription, or null when none is open; unsubscribe reads and clears it.
     */
    private String subscribeRequestId;
    private Binder2 binder;
    private BinderSdkApi client;
    private ListListener listener;

    public RemoteTodoRepository() {
        // The client is taken once here, and every later request goes through this instance.
        client = SdkHolder.getSdk();
    }

    @Override
    public void refreshItems(final Callback<List<TodoItem>> callback) {
        // Not flagged as a subscription, so this is a single fetch whose answer goes through
        // handleTodoListResponse.
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("property", "todos");

        Log.i(TAG, "retrieveAllTodoList(), req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String requestId) {
                handleTodoListResponse(resp, callback);
            }
        });
    }

    @Override
    public void cleanup() {
        // Only the subscription and listener are dropped; the binder and cache stay, so a later
        // loadItems reuses cached entities.
        unsubscribe();

        listener = null;
    }

    @Override
    public void setListener(Binder2 binder, ListListener listener) {
        // Only a warning is logged; the binder is still stored and used as normal.
        if (binder instanceof MeetingSettings) {
            Log.w(TAG, "init: inner binder not support offline!");
        }

        this.binder = binder;
        this.listener = listener;
    }

    private void handleTodoListResponse(SdkResponse resp, Callback<List<TodoItem>> callback) {
        if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List todoList = new ArrayList();
            String[] todoIds = resp.getStringArray("data");
            if (todoIds != null) {
                for (String todoId : todoIds) {
                    EntityBase item = todoCache.get(todoId);
                    if (item == null) {
                        // Asked only for uncached ids; the factory picks the entity class from
                        // this type string.
                        String todoType = client.getStringValue(binder.getObjectId(),
                                todoId, "todo_type");
                        item = FlowEntityFactory.create(todoType);
                        item.setEntityId(todoId);
                        item.setObjectId(binder.getObjectId());

                        ((Map) todoCache).put(todoId, item);
                    }

                    todoList.add(item);
                }
            }

            if (callback != null) {
                callback.onCompleted(todoList);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    @Override
    public void loadItems(final Callback<List<TodoItem>> callback) {
        // Unregisters any earlier subscription before its id is overwritten, so this instance
        // tracks one subscription at a time.
        unsubscribe();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        subscribeRequestId = UUID.randomUUID().toString();

        // The handler is registered under the new id before the request is sent, so it is ready
        // for the first reply. onItem carries incremental changes and onItemUpdated carries a full
        // list.
        client.loadItem(subscribeRequestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse resp, String requestId) {
                applyTodoChanges(resp);
            }

            @Override
            public void onItemUpdated(SdkResponse resp, String requestId) {
                handleTodoListResponse(resp, callback);
            }
        });

        // Send request
        req.setRequestId(subscribeRequestId);
        req.setObjectId(binder.getObjectId());
        // Marks the request as a subscription, unlike the one-off fetch in refreshItems.
        req.setSubscribe(true);
        req.putData("property", "todos");

        Log.i(TAG, "subscribe(), req={}", req);

        client.send(req);
    }

    @Override
    @Deprecated
    public void createItem(final String subject, final String description,
                           List<String> userIds, final Callback<Task> callback) {
        // Fails at once, before any request is built or sent.
        if (StringUtils.isEmpty(subject)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        SdkRequest req = new SdkRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("name", subject);
        // The optional note and mentioned user ids are sent only when non-empty; otherwise they
        // are left out of the request.
        if (!StringUtils.isEmpty(description)) {
            req.putData("note", description);
        }

        if (userIds != null && !userIds.isEmpty()) {
            req.putData("mentioned_user_ids", userIds);
        }

        Log.i(TAG, "createTodo(), req={}", req);

        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String requestId) {
                if (resp.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                } else {
                    handleCreateTodoResponse(resp, callback);
                }
            }
        });
    }

    private void handleCreateTodoResponse(SdkResponse resp, Callback<Task> callback) {
        JsonWrapper jsonBody = resp.getData();
        Task todo = null;

        if (jsonBody != null) {
            String id = jsonBody.getString("todo_id");
            todo = new Task();
            todo.setEntityId(id);
            todo.setObjectId(binder.getObjectId());
        }

        if (callback != null) {
            callback.onCompleted(todo);
        }
    }

    @Override
    public void moveItem(TodoItem todo, TodoItem beforeTodo, final Callback<Void> callback) {
        if (todo == null) {
            Log.w(TAG, "moveTodo(), <todo> cannot be null");
            return;
        }

        SdkRequest req = new SdkRequest("BOARD_REORDER_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        req.putData("src_todo", todo.getId());
        // With no beforeTodo, before_todo is left out of the request.
        if (beforeTodo != null) {
            req.putData("before_todo", beforeTodo.getId());
        }

        Log.i(TAG, "moveTodo(), req={}", req);

        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String requestId) {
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

    /**
     * Sorts each change entry by its operation: ADD reuses or creates a cached entity, UPDATE
     * reports only ids already cached, and DELETE removes the entry from the cache and reports it
     * if it was present. Other operations are skipped. For ADD x (uncached), UPDATE y (uncached)
     * and DELETE z (cached), the listener gets onItemsLoaded([x]) and onItemsRemoved([z]), with no
     * update call. A failed status changes nothing.
     */
    private void applyTodoChanges(SdkResponse resp) {
        if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<TodoItem> updates = null;
            List adds = null;
            List<TodoItem> removes = null;

            JsonWrapper jsonBody = resp.getData();
            List<JsonWrapper> todos = jsonBody != null ? jsonBody.getObjectList("todos") : null;
            if (todos != null) {
                for (JsonWrapper todoJson : todos) {
                    String todoId = todoJson.getString("id");
                    String todoType = client.getStringValue(binder.getObjectId(),
                            todoId, "todo_type");
                    String operation = todoJson.getString("operation");
                    if ("ADD".equals(operation)) {
                        EntityBase item = todoCache.get(todoId);
                        if (item == null) {
                            item = FlowEntityFactory.create(todoType);
                            item.setEntityId(todoId);
                            item.setObjectId(binder.getObjectId());

                            ((Map) todoCache).put(todoId, item);
                        }

                        // Each list is created only when its first item arrives, so empty kinds
                        // stay null and are skipped below.
                        if (adds == null) {
                            adds = new ArrayList();
                        }
                        adds.add(item);
                    } else if ("UPDATE".equals(operation)) {
                        TodoItem item = todoCache.get(todoId);
                        if (item != null) {
                            if (updates == null) {
                                updates = new ArrayList<TodoItem>();
                            }
                            updates.add(item);
                        }
                    } else if ("DELETE".equals(operation)) {
                        TodoItem item = todoCache.remove(todoId);
                        if (item != null) {
                            if (removes == null) {
                                removes = new ArrayList<TodoItem>();
                            }
                            removes.add(item);
                        }
                    }
                }
            }

            // Transfer to listener
            if (listener != null) {
                if (adds != null && !adds.isEmpty()) {
                    listener.onItemsLoaded(adds);
                }
                if (updates != null && !updates.isEmpty()) {
                    listener.onItemsUpdated(updates);
                }
                if (removes != null && !removes.isEmpty()) {
                    listener.onItemsRemoved(removes);
                }
            }
        }
    }

    private void unsubscribe() {
        // isEmpty treats both null and "" as no subscription, and clearing the id makes repeated
        // calls do nothing.
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            client.unregister(subscribeRequestId);
            subscribeRequestId = null;
        }
    }
}
