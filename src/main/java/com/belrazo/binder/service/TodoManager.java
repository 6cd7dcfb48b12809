/*
 * Keeps one task, held in the field board, in step with the SDK client and sends each edit to it
 * as an SdkRequest tagged with the task's object id. registerListener must run first: it stores
 * the task and listener and, when both are non-null, subscribes to task events that
 * handleTodoUpdate turns into listener calls. fetchMembers and fetchFeedItems each open a
 * subscription to the task's activity or reference list. The full list goes to the given callback,
 * while ADD, UPDATE and DELETE pushes go to the listener. Entities are kept in id-keyed maps, so
 * both paths hand out the same instances. cleanup cancels the list subscriptions and unsubscribes
 * from task events.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkApi.ItemCallback;
import com.belrazo.isdk.BinderSdkApi.ItemUpdateCallback;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.model.SdkResponse.ResponseStatus;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TodoManager implements BinderRepository {
    private static final String TAG = TodoManager.class.getSimpleName();

    /**
     * The task every request targets, assigned only in registerListener. Any request method that
     * gets past its own argument checks before a task is registered, or after a null task is
     * registered, dereferences null and throws NullPointerException.
     */
    private Task board;
    /**
     * Request id of the task-event subscription. A non-empty value means a handler is registered
     * for it, and unsubscribe clears it.
     */
    private String boardTodoRequestId;

    /**
     * Cache of activity entities by id, filled by both the list snapshot and ADD pushes, so the
     * callback and the listener get the same Feed instance for an id. Only a DELETE push removes
     * entries.
     */
    private Map<String, Feed> activities = new HashMap<>();
    /**
     * Id of the current activity-list subscription; fetchMembers replaces it and
     * cancelActivitiesRequest clears it.
     */
    private String activitiesRequestId;

    /**
     * Cache of reference lists by id, shared by handleReferencesResponse and
     * handleReferencesUpdate in the same way as activities.
     */
    private Map<String, FileList> references = new HashMap<>();
    /**
     * Id of the current reference-list subscription; fetchFeedItems replaces it and
     * cancelReferencesRequest clears it.
     */
    private String referencesRequestId;

    private String pendingRequestId;

    // callbacks
    private BinderEventListener listener;

    /**
     * Taken from SdkHolder once per instance at construction; every registration, send and
     * unregister in this class goes through it.
     */
    private BinderSdkApi client;
    {
        client = SdkHolder.getSdk();
    }

    private void cancelPendingRequest() {
        if (!StringUtils.isEmpty(pendingRequestId)) {
            client.unregister(pendingRequestId);
            pendingRequestId = null;
        }
    }

    /**
     * Unregisters the current activity-list id from the client and clears it. When no id is held
     * it does nothing, so repeated calls are harmless.
     */
    private void cancelActivitiesRequest() {
        if (!StringUtils.isEmpty(activitiesRequestId)) {
            client.unregister(activitiesRequestId);
            activitiesRequestId = null;
        }
    }

    /**
     * Same as cancelActivitiesRequest, for the reference-list id.
     */
    private void cancelReferencesRequest() {
        if (!StringUtils.isEmpty(referencesRequestId)) {
            client.unregister(referencesRequestId);
            referencesRequestId = null;
        }
    }

    @Override
    public void cleanup() {
        // Releases the ids this instance registered. board, listener and both caches are left as
        // they are.
        cancelPendingRequest();
        cancelActivitiesRequest();
        cancelReferencesRequest();
        unsubscribe();
    }

    @Override
    public void fetchMembers(final Callback<List<Feed>> callback) {
        // Drops any earlier activity subscription first, so at most one activity-list id is held
        // at a time.
        cancelActivitiesRequest();

        final SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        // A fresh id per call. The handler is registered under this id before the request carrying
        // the same id is sent.
        activitiesRequestId = UUID.randomUUID().toString();
        client.loadItem(activitiesRequestId, new ItemUpdateCallback() {

            @Override
            public void onItem(SdkResponse response, String event) {
                // onItem is routed to handleActivitiesUpdate, which reads a per-item operation and
                // reports only to the listener, never to callback.
                handleActivitiesUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String item) {
                // onItemUpdated is routed to handleActivitiesResponse, the only path that invokes
                // callback, so callback runs each time this fires.
                handleActivitiesResponse(response, callback);
            }
        });

        req.setRequestId(activitiesRequestId);
        req.setObjectId(board.getObjectId());
        req.setItemId(board.getId());
        // Marks the request as a subscription, pairing it with the ItemUpdateCallback registered
        // under the same id.
        req.setSubscribe(true);
        // Selects the task list to retrieve. Both activity handlers read the same key from the
        // response data.
        req.putData("property", "todo_activities");

        Log.d(TAG, "subscribeActivities(), req={}", req);
        client.send(req);
    }

    @Override
    public void fetchFeedItems(Callback<List<FileList>> callback) {
        cancelReferencesRequest();

        final SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        referencesRequestId = UUID.randomUUID().toString();
        client.loadItem(referencesRequestId, new ItemUpdateCallback() {

            @Override
            public void onItem(SdkResponse response, String event) {
                handleReferencesUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String item) {
                handleReferencesResponse(response, callback);
            }
        });

        req.setRequestId(referencesRequestId);
        req.setObjectId(board.getObjectId());
        req.setItemId(board.getId());
        req.setSubscribe(true);
        req.putData("property", "todo_references");

        Log.d(TAG, "subscribeReferences(), req={}", req);
        client.send(req);
    }

    /**
     * Replaces the task and listener unconditionally, nulls included, but subscribes only when
     * both are set. Calling it again for another task reuses boardTodoRequestId, so the new
     * subscribe request goes out under the old id and no unsubscribe is sent for the earlier task.
     */
    @Override
    public void registerListener(Task board, BinderEventListener listener) {
        this.board = board;
        this.listener = listener;

        if (board != null && listener != null) {
            subscribeBoardTodo();
        }
    }

    /**
     * Sends BOARD_COPY_TODO to copy the current task into destBinder's board. A null destBinder is
     * only logged, and callback is never invoked.
     */
    @Override
    public void updateBoard(UserBinder destBinder, Callback<Void> callback) {
        if (destBinder == null) {
            Log.w(TAG, "copyTodo(), <destBinder> cannot be null");
            return;
        }

        final SdkRequest req = new SdkRequest("BOARD_COPY_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getObjectId());
        req.putData("todo_id", board.getId());
        req.putData("to_board_id", destBinder.getBoardId());

        Log.d(TAG, "copyTodo(), req={}", req);
        client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                // On SUCCESS callback gets onCompleted(null); otherwise it gets onError with the
                // response's code and description. A null callback is skipped.
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * A null response is logged. A failed status, missing data or a missing event list is dropped
     * silently, and no listener call is made.
     */
    private void handleTodoUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTodoUpdate(), no response content!");
            return;
        }

        if (response.getStatus() != ResponseStatus.SUCCESS) {
            return;
        }

        JsonWrapper content = response.getData();
        if (content == null) {
            return;
        }

        List<JsonWrapper> events = content.getObjectList("event");
        if (events == null) {
            return;
        }

        for (JsonWrapper event : events) {
            String name = event.getString("name");
            if ("TODO_UPDATED".equals(name)) {
                if (listener != null) {
                    listener.onReset();
                }
            } else if ("TODO_DELETED".equals(name)) {
                if (listener != null) {
                    listener.onConnected();
                }
            } else if ("TODO_REMINDER_UPDATED".equals(name)) {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        }
    }

    /**
     * Renames the task with UPDATE_TODO. An empty or null name throws IllegalArgumentException
     * before anything is built or sent.
     */
    @Override
    public void leaveBinder(String name, Callback<Void> callback) {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<name> must not be empty!");
        }

        final SdkRequest req = new SdkRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.putData("name", name);

        // Reporting uses two channels: onCompleted depends only on the result that sendRequest
        // returns, while onError comes only from a non-SUCCESS response in onItem. onItem itself
        // never calls onCompleted.
        if (client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() != ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        }).isSuccess() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Deletes the current task with DELETE_TODO. Afterwards board stays set and the event
     * subscription is left as it is; reporting works as in updateBoard.
     */
    @Override
    public void refreshBinders(Callback<Void> callback) {
        final SdkRequest req = new SdkRequest("DELETE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getObjectId());
        req.putData("todo_id", board.getId());

        Log.d(TAG, "deleteTodo(), req={}", req);
        client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void addEntities(List<EntityBase> contents, Callback<Void> callback) {
        if (contents == null || contents.isEmpty()) {
            Log.w(TAG, "createReferences(), no pages or files!");
            return;
        }

        List<String> pages = new ArrayList<>();
        List<String> files = new ArrayList<>();

        // Entities are sorted by runtime type, keeping their order within each list. Anything that
        // is neither a BoardFile nor a Page2, nulls included, is dropped. Example: [file A, page
        // B, other C] gives files [A] and pages [B].
        for (EntityBase content : contents) {
            if (BoardFile.class.isInstance(content)) {
                files.add(content.getId());
            } else if (Page2.class.isInstance(content)) {
                pages.add(content.getId());
            }
        }

        final SdkRequest req = new SdkRequest("TODO_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        // Empty lists are left out of the data, so if every entity was dropped the request still
        // goes out with neither key.
        if (!files.isEmpty()) {
            req.putData("files", files);
        }
        if (!pages.isEmpty()) {
            req.putData("pages", pages);
        }
        client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void restoreItem(long reminderTime, Callback<Void> callback) {
        final SdkRequest req = new SdkRequest("TODO_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.putData("reminder_time", reminderTime);

        Log.d(TAG, "setReminderMe(), req={}", req);
        if (client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() != ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        }).isSuccess() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Sets the task's is_favorite flag with UPDATE_TODO; it reports the way leaveBinder does.
     */
    @Override
    public void setMuted(boolean favorite, Callback<Void> callback) {
        final SdkRequest req = new SdkRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.putData("is_favorite", favorite);

        if (client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() != ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        }).isSuccess() && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void updateFeedItem(FileList item, Callback<Void> callback) {
        final SdkRequest req = new SdkRequest("TODO_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.putData("todo_references", new String[] {
            item.getId()
        });

        Log.d(TAG, "deleteReference(), req={}", req);
        client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    private void handleReferencesResponse(SdkResponse response, Callback<List<FileList>> callback) {
        if (response == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }

        // results
        List<FileList> fileslists = new ArrayList<>();

        if (response.getStatus() == ResponseStatus.SUCCESS) {
            JsonWrapper content = response.getData();
            if (content != null) {
                List<JsonWrapper> items = content.getObjectList("todo_references");
                if (items != null) {
                    for (JsonWrapper item : items) {
                        String id = item.getString("id");
                        FileList fileslist = references.get(id);
                        // An unknown id gets a new FileList holding only its id and the task's
                        // object id. The cache therefore only grows on this path.
                        if (fileslist == null) {
                            fileslist = new FileList();
                            fileslist.setEntityId(id);
                            fileslist.setObjectId(board.getObjectId());
                            references.put(id, fileslist);
                        }

                        // add non-empty filelists only!
                        List<EntityBase> files = fileslist.getFiles();
                        // Only lists with files are returned, in response order, though every id
                        // is cached. Example: ids [r1, r2], where r1 has two files and r2 none,
                        // yields [r1] while both stay in references.
                        if (files != null && !files.isEmpty()) {
                            fileslists.add(fileslist);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(fileslists);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Delegates to setBinderFlag with suppress false, so the note update is sent with supress_feed
     * false.
     */
    @Override
    public void removeBinder(String note, Callback<Void> callback) {
        setBinderFlag(note, false, callback);
    }

    /**
     * Sets the task's note with UPDATE_TODO. suppress travels as the supress_feed option rather
     * than as data. It reports the way leaveBinder does.
     */
    @Override
    public void setBinderFlag(String note, boolean suppress, Callback<Void> callback) {
        final SdkRequest req = new SdkRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.putData("note", note);
        req.putOption("supress_feed", suppress);

        if (client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() != ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        }).isSuccess() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Delegates to setItemState with suppress false, so the timestamp is sent unchanged as the
     * task's due_time.
     */
    @Override
    public void deleteItem(long timestamp, Callback<Void> callback) {
        setItemState(timestamp, false, callback);
    }

    /**
     * Sets the task's due_time from dueDate unchanged, with suppress sent as the supress_feed
     * option; it reports the way leaveBinder does.
     */
    @Override
    public void setItemState(long dueDate, boolean suppress, Callback<Void> callback) {
        final SdkRequest req = new SdkRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.putData("due_time", dueDate);
        req.putOption("supress_feed", suppress);

        Log.d(TAG, "setDueDate(), req={}", req);
        if (client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() != ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        }).isSuccess() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Applies pushed changes to the references cache and reports them to the listener. A null
     * response is logged, and a failed status is ignored.
     */
    private void handleReferencesUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() != ResponseStatus.SUCCESS) {
            return;
        }

        // result lists
        List<FileList> addedFileslists = new ArrayList<>();
        List<FileList> updatedFileslists = new ArrayList<>();
        List<FileList> deletedFileslists = new ArrayList<>();

        // The cache is updated whether or not a listener is set, so later snapshots and pushes see
        // these changes.
        JsonWrapper content = response.getData();
        if (content != null) {
            List<JsonWrapper> items = content.getObjectList("todo_references");
            if (items != null) {
                for (JsonWrapper item : items) {
                    String id = item.getString("id");
                    String operation = item.getString("operation");
                    // ADD reuses a cached FileList or creates one. UPDATE reports only ids already
                    // cached. Unknown operations are ignored.
                    if ("ADD".equals(operation)) {
                        FileList fileslist = references.get(id);
                        if (fileslist == null) {
                            fileslist = new FileList();
                            fileslist.setEntityId(id);
                            fileslist.setObjectId(board.getObjectId());
                            references.put(id, fileslist);
                        }
                        addedFileslists.add(fileslist);
                    } else if ("UPDATE".equals(operation)) {
                        FileList fileslist = references.get(id);
                        if (fileslist != null) {
                            updatedFileslists.add(fileslist);
                        }
                    } else if ("DELETE".equals(operation)) {
                        // remove returns the cached entry, so an unknown id is neither removed nor
                        // reported.
                        FileList fileslist = references.remove(id);
                        if (fileslist != null) {
                            deletedFileslists.add(fileslist);
                        }
                    }
                }
            }
        }

        // notify updates
        if (listener != null) {
            // One call per non-empty list, always in the order added, updated, removed. Example: a
            // push [ADD r1, DELETE r9], where r9 is not cached, calls only onItemsAdded([r1]).
            if (!addedFileslists.isEmpty()) {
                listener.onItemsAdded(addedFileslists);
            }
            if (!updatedFileslists.isEmpty()) {
                listener.onItemsUpdated(updatedFileslists);
            }
            if (!deletedFileslists.isEmpty()) {
                listener.onItemsRemoved(deletedFileslists);
            }
        }
    }

    /**
     * Delegates to setUserFlag with suppress false.
     */
    @Override
    public void updateUser(User2 member, Callback<Void> callback) {
        setUserFlag(member, false, callback);
    }

    /**
     * Assigns the task with ASSIGN_TODO. A null member sends no assignee fields, only the
     * supress_feed option. An OrgMembership also adds its team id. It reports the way leaveBinder
     * does.
     */
    @Override
    public void setUserFlag(User2 member, boolean suppress, Callback<Void> callback) {
        final SdkRequest req = new SdkRequest("ASSIGN_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        if (member != null) {
            req.putData("assignee_user_id", member.getUserId());
            req.putData("assignee_item_id", member.getId());

            if (member instanceof OrgMembership) {
                req.putData("team_id", ((OrgMembership) member).getTeamId());
            }
        }
        req.putOption("supress_feed", suppress);

        Log.d(TAG, "assignTo(), req={}", req);
        if (client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() != ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        }).isSuccess() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Adds a comment to the task. A non-empty fileName selects UPLOAD_TODO_COMMENT, and text
     * becomes optional. Otherwise CREATE_TODO_COMMENT is used, and it needs non-empty text.
     */
    @Override
    public void createBinder(String text,
                             List<String> mentionedUserIds,
                             String fileName,
                             long duration,
                             Callback<BinderItem2> callback) {
        String requestType = StringUtils.isEmpty(fileName) ? "CREATE_TODO_COMMENT" : "UPLOAD_TODO_COMMENT";

        final SdkRequest req = new SdkRequest(requestType);
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());

        // handle file path if needed
        if (StringUtils.isNotEmpty(fileName)) {
            // The request carries the absolute path of the copy that FileUtils.copyToDirectory
            // makes with the current session token, not the caller's path. The same line reassigns
            // fileName to that path.
            fileName = FileUtils.copyToDirectory(fileName, SdkHolder.getSdk().getSessionToken()).getAbsolutePath();
            req.putData("path", fileName);
            req.putData("duration", duration);
        } else if (StringUtils.isEmpty(text)) {
            // Thrown after the request object is built but before anything is sent. Example:
            // fileName null with text "" throws here, while fileName "a.m4a" with text null
            // uploads with no text key.
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (StringUtils.isNotEmpty(text)) {
            req.putData("text", text);
        }
        // Mentions are sent only when the list holds at least one id.
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionedUserIds);
        }

        Log.d(TAG, "createComment(), req={}", req);
        client.sendRequestAsync(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    BinderItem2 comment = null;

                    // The returned comment holds only item_id from the response and the task's
                    // object id. A SUCCESS without data gives onCompleted(null).
                    JsonWrapper json = response.getData();
                    if (json != null) {
                        String itemId = json.getString("item_id");
                        comment = new BinderItem2();
                        comment.setEntityId(itemId);
                        comment.setObjectId(board.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(comment);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Runs only while a task subscription id is held. It sends UNSUBSCRIBE_BOARD_TODO under a
     * fresh id with no callback, so its outcome is not observed. It then unregisters the
     * subscription's own handler and clears the id, so a later registerListener registers a new
     * one.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(boardTodoRequestId)) {
            SdkRequest req = new SdkRequest("UNSUBSCRIBE_BOARD_TODO");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(board.getId());
            req.setObjectId(board.getObjectId());

            Log.d(TAG, "unsubscribe(), req={}", req);
            client.sendRequest(req, null);
            client.unregister(boardTodoRequestId);
            boardTodoRequestId = null;
        }
    }

    /**
     * Edits an existing comment with UPDATE_TODO_COMMENT. The comment's own id is the item id, and
     * is_modified is set. A null comment or empty text is logged, and callback is never invoked.
     */
    @Override
    public void inviteMembers(BinderItem2 comment, String text, List<String> mentionedUserIds, Callback<Void> callback) {
        if (comment == null) {
            Log.w(TAG, "<comment> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(text)) {
            Log.w(TAG, "<text> cannot be empty!");
            return;
        }

        final SdkRequest req = new SdkRequest("UPDATE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(comment.getId());
        req.setObjectId(board.getObjectId());
        req.putData("text", text);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionedUserIds);
        }
        req.putData("is_modified", true);

        Log.d(TAG, "updateComment(), req={}", req);
        client.sendRequestAsync(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Deletes a comment with DELETE_TODO_COMMENT. Unlike inviteMembers, the item id is the task
     * and the comment goes in comment_id. A null comment is logged, and callback never runs.
     */
    @Override
    public void updateBinder(BinderItem2 comment, Callback<Void> callback) {
        if (comment == null) {
            Log.w(TAG, "<comment> cannot be null!");
            return;
        }

        final SdkRequest req = new SdkRequest("DELETE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.putData("comment_id", comment.getId());

        Log.d(TAG, "deleteComment(), req={}", req);
        client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sets the task's is_complete flag with UPDATE_TODO. Unlike setMuted, success is reported from
     * onItem on SUCCESS, as in updateBoard.
     */
    @Override
    public void setEnabled(boolean complete, Callback<Void> callback) {
        final SdkRequest req = new SdkRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.putData("is_complete", complete);

        client.sendRequest(req, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String item) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    private void handleActivitiesResponse(SdkResponse response, Callback<List<Feed>> callback) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesResponse(), no response content!");
            return;
        }

        // results
        List<Feed> _activities = new ArrayList<>();

        // No data or no list still yields onCompleted with an empty list. A failed status goes to
        // onError, and a null response above is only logged.
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            JsonWrapper content = response.getData();
            if (content != null) {
                List<JsonWrapper> items = content.getObjectList("todo_activities");
                if (items != null) {
                    for (JsonWrapper item : items) {
                        String id = item.getString("id");
                        Feed activity = activities.get(id);
                        if (activity == null) {
                            activity = new Feed();
                            activity.setEntityId(id);
                            activity.setObjectId(board.getObjectId());
                            activities.put(id, activity);
                        }

                        _activities.add(activity);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(_activities);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Follows the same ADD, UPDATE and DELETE rules as handleReferencesUpdate, applied to the
     * activities cache. Changes are reported through onMembersAdded, onMembersUpdated and
     * onMembersRemoved, in that order and only for non-empty lists.
     */
    private void handleActivitiesUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() != ResponseStatus.SUCCESS) {
            return;
        }

        // result lists
        List<Feed> addedActivities = new ArrayList<>();
        List<Feed> updatedActivities = new ArrayList<>();
        List<Feed> deletedActivities = new ArrayList<>();

        JsonWrapper content = response.getData();
        if (content != null) {
            List<JsonWrapper> items = content.getObjectList("todo_activities");
            if (items != null) {
                for (JsonWrapper item : items) {
                    String id = item.getString("id");
                    String operation = item.getString("operation");
                    if ("ADD".equals(operation)) {
                        Feed activity = activities.get(id);
                        if (activity == null) {
                            activity = new Feed();
                            activity.setEntityId(id);
                            activity.setObjectId(board.getObjectId());
                            activities.put(id, activity);
                        }
                        addedActivities.add(activity);
                    } else if ("UPDATE".equals(operation)) {
                        Feed activity = activities.get(id);
                        if (activity != null) {
                            updatedActivities.add(activity);
                        }
                    } else if ("DELETE".equals(operation)) {
                        Feed activity = activities.remove(id);
                        if (activity != null) {
                            deletedActivities.add(activity);
                        }
                    }
                }
            }
        }

        // notify updates
        if (listener != null) {
            if (!addedActivities.isEmpty()) {
                listener.onMembersAdded(addedActivities);
            }
            if (!updatedActivities.isEmpty()) {
                listener.onMembersUpdated(updatedActivities);
            }
            if (!deletedActivities.isEmpty()) {
                listener.onMembersRemoved(deletedActivities);
            }
        }
    }

    /**
     * Registers the event handler only when no subscription id is held, so repeated calls reuse
     * one id and one handler, yet SUBSCRIBE_BOARD_TODO is sent on every call. Only onItem pushes
     * are handled; onItemUpdated does nothing.
     */
    private void subscribeBoardTodo() {
        final SdkRequest req = new SdkRequest("SUBSCRIBE_BOARD_TODO");
        if (StringUtils.isEmpty(boardTodoRequestId)) {
            boardTodoRequestId = UUID.randomUUID().toString();
            client.loadItem(boardTodoRequestId, new ItemUpdateCallback() {

                @Override
                public void onItem(SdkResponse response, String event) {
                    handleTodoUpdate(response);
                }

                @Override
                public void onItemUpdated(SdkResponse response, String item) {
                }
            });
        }

        // Set after the branch so that a new id and a reused id both travel with the request that
        // matches the registered handler.
        req.setRequestId(boardTodoRequestId);
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.setSubscribe(true);

        Log.d(TAG, "subscribe(), req={}", req);
        client.send(req);
    }
}
