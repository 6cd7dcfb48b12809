/*
 * Keeps one flow item in sync with the SDK client and sends the edits made to it. openFileSession
 * has to run first: it stores the flow, builds an owner binder whose object id is the flow's
 * title, and keeps the four listeners, and most other methods read flow without a null check. The
 * list methods each open a subscription under a fresh UUID. That subscription delivers the first
 * full list through a Callback, then routes ADD, UPDATE and DELETE batches to a handler that edits
 * an id-keyed map and notifies a listener. The remaining methods send one request each and report
 * SUCCESS, or the error code and description, to their Callback, while cleanup closes every open
 * subscription.
 */
package com.belrazo.binder.service;

import android.net.Uri;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Project;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each FileService method here builds a single flow request, and the request type string in its
 * body decides what the server is asked to do, so read that string rather than the method name
 * when tracing behaviour.
 */
public class FlowServiceImpl implements FileService {
    private static final String TAG = "r";
    /**
     * The SDK client is fetched once, when the object is constructed; every subscription,
     * unregister and request in this class goes through this one instance.
     */
    private final BinderSdkApi client = SdkHolder.getSdk();
    /**
     * The flow this session serves, set by openFileSession; its id and object id go on nearly
     * every request, so a method that dereferences it throws a NullPointerException if called
     * before a session is opened.
     */
    private ActionItem2 flow;
    /**
     * Binder created in openFileSession with the flow's title as its object id; the upload id
     * generator is bound to it, and upload requests and the FileList they return carry its object
     * id.
     */
    private Binder2 owner;

    /**
     * Key of the board flow subscription opened by refreshFiles; null means none is open, which is
     * the test unsubscribeBoardFlow uses before sending an unsubscribe request.
     */
    private String boardSubscriptionId;
    /**
     * Receives reference additions, updates and removals from handleReferencesUpdate as well as
     * the flow events decoded by handleFlowEvents.
     */
    private SyncListener flowListener;

    /**
     * Key of the activities subscription; replaced with a new UUID on each listMembers call and
     * reset to null by unsubscribeActivities.
     */
    private String activitiesSubscriptionId;
    /**
     * Feed cache keyed by entity id, filled by the initial list and by ADD batches and trimmed by
     * DELETE; nothing clears it, so a later listMembers hands back the same Feed objects for ids
     * already seen.
     */
    private Map<String, Feed> activities = new HashMap<>();
    /**
     * Told of activity additions, updates and removals through its member callbacks.
     */
    private MemberListener activityListener;

    private String checklistsSubscriptionId;
    /**
     * Checklist cache keyed by entity id, shared by the initial checklist list and the ADD, UPDATE
     * and DELETE batches so both paths hand out the same NamedEntity objects.
     */
    private Map<String, NamedEntity> checklists = new HashMap<>();
    /**
     * Told of checklist additions, updates and removals through its folder callbacks.
     */
    private FolderListener checklistListener;

    /**
     * Only one checklist task subscription exists at a time, whichever folder listFolderEntries
     * was last called with.
     */
    private String checklistTasksSubscriptionId;
    /**
     * Tasks from every checklist share this one map, keyed by task id alone, because switching
     * folders in listFolderEntries does not reset it.
     */
    private Map<String, TodoItem2> checklistTasks = new HashMap<>();
    /**
     * Told of task additions, updates and removals through its entry callbacks.
     */
    private EntryListener checklistTaskListener;

    private String checklistTemplatesSubscriptionId;
    /**
     * Template cache keyed by entity id; its entries take the flow's title as object id rather
     * than the flow's object id.
     */
    private Map<String, Project> checklistTemplates = new HashMap<>();

    private String referencesSubscriptionId;
    /**
     * Reference cache keyed by entity id, filled by both the initial reference list and ADD
     * batches and trimmed by DELETE batches.
     */
    private Map<String, ReferenceFiles> references = new HashMap<>();


    /**
     * Closes all six subscriptions; each unsubscribe step does nothing when its id is null or
     * empty, so this can run repeatedly or before any list call, and the caches keep their
     * entries.
     */
    @Override
    public void cleanup() {
        unsubscribeBoardFlow();
        unsubscribeActivities();
        unsubscribeReferences();
        unsubscribeChecklists();
        unsubscribeChecklistTasks();
        unsubscribeChecklistTemplates();
    }

    /**
     * Turns the first reply of the references subscription into a list for the caller. Each listed
     * id is looked up in the references map and created there if absent, so later update batches
     * find the same objects.
     */
    private void handleReferencesResponse(SdkResponse response, Callback<List<ReferenceFiles>> completeCallback) {
        // A null reply only logs and returns, so the caller's callback gets neither onCompleted
        // nor onError in this case.
        if (response == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<ReferenceFiles> fileList = new ArrayList<>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> refList = data.getObjectList("references");
                if (refList != null) {
                    for (JsonWrapper item : refList) {
                        // A reference missing from the cache is created with the flow's object id
                        // and stored before its contents are checked, so even entries left out of
                        // the result below stay cached.
                        String rid = item.getString("id");
                        ReferenceFiles ref = references.get(rid);
                        if (ref == null) {
                            ref = new ReferenceFiles();
                            ref.setEntityId(rid);
                            ref.setObjectId(flow.getObjectId());
                            references.put(rid, ref);
                        }
                        // A reference whose getReferences() is null or empty stays in the map but
                        // is not handed to the caller; for ids r1 with two files and r2 with none,
                        // the callback receives only [r1].
                        List<EntityBase> files = ref.getReferences();
                        if (files == null || files.isEmpty()) {
                            continue;
                        }
                        fileList.add(ref);
                    }
                }
            }

            // On success with no data or no "references" list the callback still runs, with an
            // empty list.
            if (completeCallback != null) {
                completeCallback.onCompleted(fileList);
            }
        } else {
            // Any status other than SUCCESS is passed to the caller as its error code and
            // description.
            if (completeCallback != null) {
                completeCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }

    }

    /**
     * Applies one incremental batch of reference changes to the cache and reports them to
     * flowListener. Example: a batch of {r1, ADD}, {r2, UPDATE} and {r3, DELETE}, with only r2 and
     * r3 cached, creates r1, reports r2 as updated and removes r3, giving onFilesAdded([r1]),
     * onFilesUpdated2([r2]) and onFilesRemoved([r3]).
     */
    private void handleReferencesUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<ReferenceFiles> addedList = new ArrayList<>();
            List<ReferenceFiles> updatedList = new ArrayList<>();
            List<ReferenceFiles> removedList = new ArrayList<>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> refList = data.getObjectList("references");
                if (refList != null) {
                    for (JsonWrapper item : refList) {
                        String rid = item.getString("id");
                        String operation = item.getString("operation");
                        // ADD reuses a cached entry when the id is already known, so a repeated
                        // ADD reports the same object again instead of creating a duplicate.
                        if ("ADD".equals(operation)) {
                            ReferenceFiles ref = references.get(rid);
                            if (ref == null) {
                                ref = new ReferenceFiles();
                                ref.setEntityId(rid);
                                ref.setObjectId(flow.getObjectId());
                                references.put(rid, ref);
                            }
                            addedList.add(ref);
                        } else if ("UPDATE".equals(operation)) {
                            ReferenceFiles ref = references.get(rid);
                            if (ref != null) {
                                updatedList.add(ref);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ReferenceFiles ref = references.remove(rid);
                            if (ref != null) {
                                removedList.add(ref);
                            }
                        }
                    }
                }
            }

            // The listener hears additions, then updates, then removals, and a callback is skipped
            // when its list is empty; nothing is reported when flowListener is null, though the
            // cache has already changed.
            if (flowListener != null) {
                if (!addedList.isEmpty()) {
                    flowListener.onFilesAdded(addedList);
                }
                if (!updatedList.isEmpty()) {
                    flowListener.onFilesUpdated2(updatedList);
                }
                if (!removedList.isEmpty()) {
                    flowListener.onFilesRemoved(removedList);
                }
            }
        }
    }

    /**
     * Opens the references subscription for the flow. The new UUID is the key given to loadItem,
     * the request id on the wire, and the key unsubscribeReferences later unregisters; onItem
     * handles the first list and onItemUpdated every later batch.
     */
    @Override
    public void listFiles(Callback<List<ReferenceFiles>> callback) {
        Log.i(TAG, "subscribeReferences");
        // Unregistering first makes sure that stale updates from the previous subscription no
        // longer reach handleReferencesUpdate.
        unsubscribeReferences();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        referencesSubscriptionId = UUID.randomUUID().toString();
        // The callback is registered under the new id before the request carrying that id is sent.
        client.loadItem(referencesSubscriptionId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse resp, String subscriptionId) {
                handleReferencesResponse(resp, callback);
            }

            @Override
            public void onItemUpdated(SdkResponse resp, String subscriptionId) {
                handleReferencesUpdate(resp);
            }
        });
        req.setRequestId(referencesSubscriptionId);
        // The flow's object id and item id scope the request, and the "property" value names which
        // list of the flow is wanted.
        req.setObjectId(flow.getObjectId());
        req.setItemId(flow.getId());
        // setSubscribe(true) is what sets these list requests apart from the one-shot edit
        // requests further down, which never set it.
        req.setSubscribe(true);
        req.putData("property", "references");

        Log.i(TAG, "subscribeReferences(), req={}", req);
        client.send(req);
    }

    /**
     * Opens the activities subscription for the flow in the same way as listFiles; the first list
     * goes to the callback and later batches to handleActivitiesUpdate and activityListener.
     */
    @Override
    public void listMembers(Callback<List<Feed>> callback) {
        Log.i(TAG, "subscribeActivities");
        unsubscribeActivities();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        // A fresh UUID for each call; the previous one has just been unregistered, so replies
        // still carrying it are no longer routed here.
        activitiesSubscriptionId = UUID.randomUUID().toString();
        client.loadItem(activitiesSubscriptionId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse resp, String subscriptionId) {
                handleActivitiesResponse(resp, callback);
            }

            @Override
            public void onItemUpdated(SdkResponse resp, String subscriptionId) {
                handleActivitiesUpdate(resp);
            }
        });
        req.setRequestId(activitiesSubscriptionId);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.setSubscribe(true);
        req.putData("property", "activities");

        Log.i(TAG, "subscribeActivities(), req={}", req);
        client.send(req);
    }

    /**
     * Opens the checklists subscription for the flow; the first list goes to the callback and
     * later batches to handleChecklistsUpdate and checklistListener.
     */
    @Override
    public void listFolders(Callback<List<NamedEntity>> callback) {
        Log.i(TAG, "subscribeChecklists");
        unsubscribeChecklists();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        checklistsSubscriptionId = UUID.randomUUID().toString();
        client.loadItem(checklistsSubscriptionId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse resp, String subscriptionId) {
                handleChecklistsResponse(resp, callback);
            }

            @Override
            public void onItemUpdated(SdkResponse resp, String subscriptionId) {
                handleChecklistsUpdate(resp);
            }
        });
        req.setRequestId(checklistsSubscriptionId);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.setSubscribe(true);
        // The "checklists" property here matches the key the two checklist handlers read from the
        // reply data.
        req.putData("property", "checklists");

        Log.i(TAG, "subscribeChecklists(), req={}", req);
        client.send(req);
    }

    /**
     * Starts a session for one flow item. It must be called before any request or subscription
     * method, since those read flow and owner; calling it again swaps the flow but leaves open
     * subscriptions and caches untouched.
     */
    @Override
    public void openFileSession(ActionItem2 actionItem2, SyncListener fileListener, MemberListener memberListener, FolderListener folderListener, EntryListener entryListener) {
        flow = actionItem2;
        // The owner binder is built here rather than fetched, and only its object id is set.
        owner = new Binder2();
        // The flow's title is used as the owner's object id; uploads and listRecentFiles address
        // that object id instead of the flow's object id.
        owner.setObjectId(flow.getTitle());
        this.flowListener = fileListener;
        this.activityListener = memberListener;
        this.checklistListener = folderListener;
        this.checklistTaskListener = entryListener;
    }

    /**
     * Subscribes to board-level events of the flow. The first reply only reports success or
     * failure to the callback, with null as the result, and later replies go to handleFlowEvents.
     */
    @Override
    public void refreshFiles(Callback<Void> callback) {
        // Any earlier board subscription is closed first, which also sends an
        // UNSUBSCRIBE_BOARD_FLOW request for it.
        unsubscribeBoardFlow();
        // Subscribe board flow
        boardSubscriptionId = UUID.randomUUID().toString();
        client.loadItem(boardSubscriptionId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

            @Override
            public void onItemUpdated(SdkResponse response, String itemId) {
                handleFlowEvents(response);
            }
        });

        // No "property" is set; this subscription carries flow events, not a list of entities.
        SdkRequest req = new SdkRequest("SUBSCRIBE_BOARD_FLOW");
        req.setRequestId(boardSubscriptionId);
        req.setSubscribe(true);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());

        Log.i(TAG, "subscribe(), request={}", req);
        client.send(req);
    }

    /**
     * Opens the task subscription for one checklist, replacing the task subscription of any
     * checklist opened before.
     */
    @Override
    public void listFolderEntries(NamedEntity folder, Callback<List<TodoItem2>> callback) {
        Log.i(TAG, "subscribeChecklistTasks");
        // A null folder only logs and returns: the callback is not called and the previous task
        // subscription, if any, stays open.
        if (folder == null) {
            Log.w(TAG, "subscribeChecklistTasks: <checklist> must not be null!");
            return;
        }

        unsubscribeChecklistTasks();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        checklistTasksSubscriptionId = UUID.randomUUID().toString();
        client.loadItem(checklistTasksSubscriptionId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse resp, String subscriptionId) {
                handleChecklistTasksResponse(resp, callback);
            }

            @Override
            public void onItemUpdated(SdkResponse resp, String subscriptionId) {
                handleChecklistTasksUpdate(resp);
            }
        });
        req.setRequestId(checklistTasksSubscriptionId);
        // Unlike the other list requests, the item and object ids come from the checklist itself
        // rather than from the flow.
        req.setItemId(folder.getId());
        req.setObjectId(folder.getObjectId());
        req.setSubscribe(true);
        req.putData("property", "checklist_tasks");

        Log.i(TAG, "subscribeChecklistTasks(), req={}", req);
        client.send(req);
    }

    /**
     * Opens the checklist template subscription; the first list goes to the callback and later
     * batches to handleChecklistTemplatesUpdate.
     */
    @Override
    public void listRecentFiles(Callback<List<Project>> callback) {
        Log.i(TAG, "subscribeChecklistTemplates");
        unsubscribeChecklistTemplates();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        checklistTemplatesSubscriptionId = UUID.randomUUID().toString();
        client.loadItem(checklistTemplatesSubscriptionId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse resp, String subscriptionId) {
                handleChecklistTemplatesResponse(resp, callback);
            }

            @Override
            public void onItemUpdated(SdkResponse resp, String subscriptionId) {
                handleChecklistTemplatesUpdate(resp);
            }
        });
        req.setRequestId(checklistTemplatesSubscriptionId);
        // Only an object id is set, and it is the flow's title, the same value as the owner's
        // object id; no item id goes on this request.
        req.setObjectId(flow.getTitle());
        req.setSubscribe(true);
        req.putData("property", "checklist_templates");

        Log.i(TAG, "subscribeChecklistTemplates(), req={}", req);
        client.send(req);
    }

    /**
     * Applies one batch of checklist task changes to the shared task map and reports them to
     * checklistTaskListener, added first, then updated, then removed, skipping empty lists.
     */
    private void handleChecklistTasksUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<TodoItem2> addedList = new ArrayList<>();
            List<TodoItem2> updatedList = new ArrayList<>();
            List<TodoItem2> removedList = new ArrayList<>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> list = data.getObjectList("checklist_tasks");
                if (list != null) {
                    for (JsonWrapper item : list) {
                        String activityId = item.getString("id");
                        String operation = item.getString("operation");
                        // ADD reuses a known task or creates one stamped with the flow's object
                        // id, even though the subscription itself was opened with the checklist's
                        // object id.
                        if ("ADD".equals(operation)) {
                            TodoItem2 activity = this.checklistTasks.get(activityId);
                            if (activity == null) {
                                activity = new TodoItem2();
                                activity.setEntityId(activityId);
                                activity.setObjectId(this.flow.getObjectId());
                                checklistTasks.put(activityId, activity);
                            }
                            addedList.add(activity);
                        } else if ("UPDATE".equals(operation)) {
                            TodoItem2 activity = checklistTasks.get(activityId);
                            if (activity != null) {
                                updatedList.add(activity);
                            }
                        } else if ("DELETE".equals(operation)) {
                            TodoItem2 activity = checklistTasks.remove(activityId);
                            if (activity != null) {
                                removedList.add(activity);
                            }
                        }
                    }
                }
            }

            if (checklistTaskListener != null) {
                if (!addedList.isEmpty()) {
                    checklistTaskListener.onEntriesAdded(addedList);
                }
                if (!updatedList.isEmpty()) {
                    checklistTaskListener.onEntriesUpdated(updatedList);
                }
                if (!removedList.isEmpty()) {
                    checklistTaskListener.onEntriesRemoved(removedList);
                }
            }
        }
    }

    /**
     * Builds the first task list of a checklist subscription from the "checklist_tasks" array,
     * reusing cached tasks by id and caching new ones.
     */
    private void handleChecklistTasksResponse(SdkResponse resp, Callback<List<TodoItem2>> completeCallback) {
        // A null reply returns without touching the callback.
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<TodoItem2> tasks = new ArrayList<>();
            JsonWrapper json = resp.getData();
            if (json != null) {
                List<JsonWrapper> taskJsonList = json.getObjectList("checklist_tasks");
                if (taskJsonList != null) {
                    for (JsonWrapper taskJson : taskJsonList) {
                        String tid = taskJson.getString("id");
                        TodoItem2 task = checklistTasks.get(tid);
                        // New tasks get the flow's object id, matching what
                        // handleChecklistTasksUpdate stamps on tasks it creates.
                        if (task == null) {
                            task = new TodoItem2();
                            task.setEntityId(tid);
                            task.setObjectId(flow.getObjectId());
                            checklistTasks.put(tid, task);
                        }
                        tasks.add(task);
                    }
                }
            }

            // On success with no data or no task array, the callback receives an empty list.
            if (completeCallback != null) {
                completeCallback.onCompleted(tasks);
            }
        } else {
            if (completeCallback != null) {
                completeCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }

    }

    /**
     * Unregisters the task subscription and clears its id so a second call does nothing; the task
     * map keeps its entries.
     */
    private void unsubscribeChecklistTasks() {
        if (StringUtils.isNotEmpty(checklistTasksSubscriptionId)) {
            client.unregister(checklistTasksSubscriptionId);
            checklistTasksSubscriptionId = null;
        }
    }

    /**
     * Applies one batch of template changes to the template map. ADD reuses or creates a Project
     * with the flow's title as object id, UPDATE looks up a known id, DELETE removes the entry; no
     * listener is called from here.
     */
    private void handleChecklistTemplatesUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<Project> addedList = new ArrayList<>();
            List<Project> updatedList = new ArrayList<>();
            List<Project> removedList = new ArrayList<>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> list = data.getObjectList("checklist_templates");
                if (list != null) {
                    for (JsonWrapper item : list) {
                        String activityId = item.getString("id");
                        String operation = item.getString("operation");
                        // Operation values are compared as exact strings, so any other value,
                        // including null, leaves the map as it was.
                        if ("ADD".equals(operation)) {
                            Project activity = this.checklistTemplates.get(activityId);
                            if (activity == null) {
                                activity = new Project();
                                activity.setEntityId(activityId);
                                activity.setObjectId(this.flow.getTitle());
                                checklistTemplates.put(activityId, activity);
                            }
                            addedList.add(activity);
                        } else if ("UPDATE".equals(operation)) {
                            Project activity = checklistTemplates.get(activityId);
                            if (activity != null) {
                                updatedList.add(activity);
                            }
                        } else if ("DELETE".equals(operation)) {
                            Project activity = checklistTemplates.remove(activityId);
                            if (activity != null) {
                                removedList.add(activity);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the first template list from the "checklist_templates" array, reusing cached Project
     * objects by id and caching new ones.
     */
    private void handleChecklistTemplatesResponse(SdkResponse resp, Callback<List<Project>> completeCallback) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }

        // Non-success statuses reach the caller as onError; a null reply, checked above, reaches
        // nobody.
        if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<Project> templates = new ArrayList<>();
            JsonWrapper json = resp.getData();
            if (json != null) {
                List<JsonWrapper> tmplJsonList = json.getObjectList("checklist_templates");
                if (tmplJsonList != null) {
                    for (JsonWrapper tmplJson : tmplJsonList) {
                        String tid = tmplJson.getString("id");
                        Project tmpl = checklistTemplates.get(tid);
                        if (tmpl == null) {
                            tmpl = new Project();
                            tmpl.setEntityId(tid);
                            // New templates take the flow's title as object id, the same value the
                            // subscription request used.
                            tmpl.setObjectId(flow.getTitle());
                            checklistTemplates.put(tid, tmpl);
                        }
                        templates.add(tmpl);
                    }
                }
            }

            if (completeCallback != null) {
                completeCallback.onCompleted(templates);
            }
        } else {
            if (completeCallback != null) {
                completeCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Unregisters the template subscription and nulls its id, so repeated calls do nothing.
     */
    private void unsubscribeChecklistTemplates() {
        if (StringUtils.isNotEmpty(checklistTemplatesSubscriptionId)) {
            client.unregister(checklistTemplatesSubscriptionId);
            checklistTemplatesSubscriptionId = null;
        }
    }

    /**
     * Applies one batch of checklist changes to the checklist map and reports them to
     * checklistListener as folders added, updated and removed, in that order, skipping empty
     * lists.
     */
    private void handleChecklistsUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<NamedEntity> addedList = new ArrayList<>();
            List<NamedEntity> updatedList = new ArrayList<>();
            List<NamedEntity> removedList = new ArrayList<>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> list = data.getObjectList("checklists");
                if (list != null) {
                    for (JsonWrapper item : list) {
                        String activityId = item.getString("id");
                        String operation = item.getString("operation");
                        // ADD reuses a known checklist or creates one stamped with the flow's
                        // object id.
                        if ("ADD".equals(operation)) {
                            NamedEntity activity = this.checklists.get(activityId);
                            if (activity == null) {
                                activity = new NamedEntity();
                                activity.setEntityId(activityId);
                                activity.setObjectId(this.flow.getObjectId());
                                checklists.put(activityId, activity);
                            }
                            addedList.add(activity);
                        } else if ("UPDATE".equals(operation)) {
                            NamedEntity activity = checklists.get(activityId);
                            if (activity != null) {
                                updatedList.add(activity);
                            }
                        } else if ("DELETE".equals(operation)) {
                            NamedEntity activity = checklists.remove(activityId);
                            if (activity != null) {
                                removedList.add(activity);
                            }
                        }
                    }
                }
            }

            if (checklistListener != null) {
                if (!addedList.isEmpty()) {
                    checklistListener.onFoldersAdded(addedList);
                }
                if (!updatedList.isEmpty()) {
                    checklistListener.onFoldersUpdated(updatedList);
                }
                if (!removedList.isEmpty()) {
                    checklistListener.onFoldersRemoved(removedList);
                }
            }
        }
    }

    /**
     * Builds the first checklist list from the "checklists" array, reusing cached entries by id
     * and caching new ones.
     */
    private void handleChecklistsResponse(SdkResponse resp, Callback<List<NamedEntity>> completeCallback) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            // This local list shadows the checklists field, which is why the cache is reached
            // through this.checklists below.
            List<NamedEntity> checklists = new ArrayList<>();
            JsonWrapper json = resp.getData();
            if (json != null) {
                List<JsonWrapper> taskJsonList = json.getObjectList("checklists");
                if (taskJsonList != null) {
                    for (JsonWrapper checklistJson : taskJsonList) {
                        String mid = checklistJson.getString("id");
                        NamedEntity checklist = this.checklists.get(mid);
                        if (checklist == null) {
                            checklist = new NamedEntity();
                            checklist.setEntityId(mid);
                            checklist.setObjectId(flow.getObjectId());
                            this.checklists.put(mid, checklist);
                        }
                        checklists.add(checklist);
                    }
                }
            }

            // On success with no data or no array, the callback receives an empty list.
            if (completeCallback != null) {
                completeCallback.onCompleted(checklists);
            }
        } else {
            if (completeCallback != null) {
                completeCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }

    }

    /**
     * Unregisters the checklist subscription and nulls its id; the cached checklists are kept.
     */
    private void unsubscribeChecklists() {
        if (StringUtils.isNotEmpty(checklistsSubscriptionId)) {
            client.unregister(checklistsSubscriptionId);
            checklistsSubscriptionId = null;
        }
    }

    /**
     * Applies one batch of activity changes to the Feed map and reports them to activityListener
     * as members added, updated and removed, in that order, skipping empty lists.
     */
    private void handleActivitiesUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<Feed> addedList = new ArrayList<>();
            List<Feed> updatedList = new ArrayList<>();
            List<Feed> removedList = new ArrayList<>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> list = data.getObjectList("activities");
                if (list != null) {
                    for (JsonWrapper item : list) {
                        String activityId = item.getString("id");
                        String operation = item.getString("operation");
                        // ADD reuses a known Feed or creates one stamped with the flow's object
                        // id; UPDATE only reports ids already cached.
                        if ("ADD".equals(operation)) {
                            Feed activity = this.activities.get(activityId);
                            if (activity == null) {
                                activity = new Feed();
                                activity.setEntityId(activityId);
                                activity.setObjectId(this.flow.getObjectId());
                                activities.put(activityId, activity);
                            }
                            addedList.add(activity);
                        } else if ("UPDATE".equals(operation)) {
                            Feed activity = activities.get(activityId);
                            if (activity != null) {
                                updatedList.add(activity);
                            }
                        } else if ("DELETE".equals(operation)) {
                            Feed activity = activities.remove(activityId);
                            if (activity != null) {
                                removedList.add(activity);
                            }
                        }
                    }
                }
            }

            if (activityListener != null) {
                if (!addedList.isEmpty()) {
                    activityListener.onMembersAdded(addedList);
                }
                if (!updatedList.isEmpty()) {
                    activityListener.onMembersUpdated(updatedList);
                }
                if (!removedList.isEmpty()) {
                    activityListener.onMembersRemoved(removedList);
                }
            }
        }
    }

    /**
     * Builds the first activity list from the "activities" array, reusing cached Feed objects by
     * id and caching new ones.
     */
    private void handleActivitiesResponse(SdkResponse resp, Callback<List<Feed>> completeCallback) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            // This local list shadows the activities field, so the cache is reached through
            // this.activities in the loop.
            List<Feed> activities = new ArrayList<>();
            JsonWrapper json = resp.getData();
            if (json != null) {
                List<JsonWrapper> taskJsonList = json.getObjectList("activities");
                if (taskJsonList != null) {
                    for (JsonWrapper taskJson : taskJsonList) {
                        String mid = taskJson.getString("id");
                        Feed activity = this.activities.get(mid);
                        if (activity == null) {
                            activity = new Feed();
                            activity.setEntityId(mid);
                            activity.setObjectId(flow.getObjectId());
                            this.activities.put(mid, activity);
                        }
                        activities.add(activity);
                    }
                }
            }

            // On success with no data or no array, the callback receives an empty list.
            if (completeCallback != null) {
                completeCallback.onCompleted(activities);
            }
        } else {
            if (completeCallback != null) {
                completeCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }

    }

    /**
     * Unregisters the activity subscription and nulls its id so a second call does nothing.
     */
    private void unsubscribeActivities() {
        if (StringUtils.isNotEmpty(activitiesSubscriptionId)) {
            client.unregister(activitiesSubscriptionId);
            activitiesSubscriptionId = null;
        }
    }

    /**
     * Same test as the other unsubscribe methods, written as the negation of isEmpty; a null or
     * empty id means nothing to unregister.
     */
    private void unsubscribeReferences() {
        if (!StringUtils.isEmpty(referencesSubscriptionId)) {
            client.unregister(referencesSubscriptionId);
            referencesSubscriptionId = null;
        }
    }

    /**
     * Maps named board flow events to flowListener calls: FLOW_UPDATED and
     * FLOW_SET_BOOKMARK_UPDATE call onSyncCompleted, FLOW_DELETED calls onSyncFailed,
     * FLOW_TODO_UPDATED calls onSyncStarted, and any other name is ignored.
     */
    private void handleFlowEvents(SdkResponse response) {
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = response.getData();
            // The "event" entry is a list, so one reply can carry several events; for
            // [FLOW_TODO_UPDATED, FLOW_UPDATED] the listener sees onSyncStarted and then
            // onSyncCompleted, in list order.
            if (data != null && data.has("event")) {
                List<JsonWrapper> infos = data.getObjectList("event");
                if (infos != null) {
                    for (JsonWrapper nameInfo : infos) {
                        String eventName = nameInfo.getString("name");
                        if ("FLOW_UPDATED".equals(eventName)) {
                            if (flowListener != null) {
                                flowListener.onSyncCompleted();
                            }
                        } else if ("FLOW_DELETED".equals(eventName)) {
                            if (flowListener != null) {
                                flowListener.onSyncFailed();
                            }
                        } else if ("FLOW_SET_BOOKMARK_UPDATE".equals(eventName)) {
                            if (flowListener != null) {
                                flowListener.onSyncCompleted();
                            }
                        } else if ("FLOW_TODO_UPDATED".equals(eventName)) {
                            if (flowListener != null) {
                                flowListener.onSyncStarted();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Closing a board subscription takes two steps: the server is told through an
     * UNSUBSCRIBE_BOARD_FLOW request, then the local callback is unregistered.
     */
    private void unsubscribeBoardFlow() {
        if (StringUtils.isNotEmpty(boardSubscriptionId)) {
            // The unsubscribe request carries only the flow's object id and a fresh request id,
            // and is sent with a null callback, so its result is not observed.
            SdkRequest req = new SdkRequest("UNSUBSCRIBE_BOARD_FLOW");
            req.setObjectId(flow.getObjectId());
            req.setRequestId(UUID.randomUUID().toString());
            client.sendRequest(req, null);

            // The id is nulled after unregistering, so a second call neither sends another
            // unsubscribe request nor unregisters again.
            client.unregister(boardSubscriptionId);
            boardSubscriptionId = null;
        }
    }

    //=============================================================================================
    // FileService Implementation
    //=============================================================================================

    @Override
    public void setOfflineMode(boolean offline, Callback<Void> callback) {
        Log.i(TAG, "setBookmarked: bookmarked={}", offline);
        SdkRequest req = new SdkRequest("FLOW_BOOKMARK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.putData("is_bookmarked", offline);

        Log.i(TAG, "setBookmarked: req={}", req);
        client.sendRequestAsync(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends UPDATE_FLOW_COMMENT for the given comment with the new text, rich text and mentions. A
     * null comment is reported as error 404 without sending anything.
     */
    @Override
    public void shareFolder(BinderItem2 comment, String text, String richText, List<String> mentionedUserIds, Callback<Void> callback) {
        Log.i(TAG, "updateTextMessage: text={}, richText={}", text, richText);
        if (comment == null) {
            Log.w(TAG, "updateTextMessage: no comment object!");
            if (callback != null) {
                callback.onError(404, "No comment");
            }
            return;
        }

        SdkRequest req = new SdkRequest("UPDATE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(comment.getId());
        req.setObjectId(flow.getObjectId());
        // StringUtils.isEmpty only rejects null and "", so text "  hi " is sent as "hi", while
        // text made only of spaces passes the check and is sent as "" after trimming.
        if (!StringUtils.isEmpty(text)) {
            req.putData("text", text.trim());
        }
        if (!StringUtils.isEmpty(richText)) {
            req.putData("rich_text", richText.trim());
        }
        // Mentions are added only when the list has at least one id; a null or empty list leaves
        // the key out.
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionedUserIds);
        }
        // "is_modified" is set to true on every comment edit, whatever fields were included above.
        req.putData("is_modified", true);

        Log.i(TAG, "updateTextMessage: req={}", req);
        client.sendRequestAsync(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends UPDATE_FLOW_CHECKLIST to rename a checklist, with optional mentions. A null checklist
     * or empty name is reported as error 404 without a request.
     */
    @Override
    public void removeFolderPermissions(NamedEntity folder, String newName, List<String> mentionedUserIds, Callback<Void> callback) {
        Log.i(TAG, "updateChecklist: newChecklistName={}", newName);
        if (folder == null) {
            Log.w(TAG, "updateChecklist: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (StringUtils.isEmpty(newName)) {
            Log.w(TAG, "updateChecklist: <newChecklistName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No task name");
            }
            return;
        }

        // When the new name equals the checklist's current name the method returns without sending
        // and without calling the callback, so a caller waiting on it gets no reply.
        if (StringUtils.equals(newName, folder.getName())) {
            Log.w(TAG, "updateChecklist: no changes, ignore it!");
            return;
        }

        SdkRequest req = new SdkRequest("UPDATE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        // The checklist's own id goes in the item id; the flow's object id still scopes the
        // request.
        req.setItemId(folder.getId());
        req.setObjectId(flow.getObjectId());
        req.putData("name", newName);

        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "updateChecklist: req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends DELETE_FLOW_CHECKLIST for one checklist of the flow; a null checklist is reported as
     * error 404 without a request.
     */
    @Override
    public void removeFolderEntry(NamedEntity folder, Callback<Void> callback) {
        Log.i(TAG, "deleteChecklist");
        if (folder == null) {
            Log.w(TAG, "deleteChecklist: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        SdkRequest req = new SdkRequest("DELETE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        // Here the item id is the flow's, and the checklist to delete is named by "checklist_id"
        // in the data.
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.putData("checklist_id", folder.getId());

        Log.i(TAG, "deleteChecklist: req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends DELETE_FLOW_COMMENT for one comment of the flow; a null comment is reported as error
     * 404 without a request.
     */
    @Override
    public void syncFolder(BinderItem2 comment, Callback<Void> callback) {
        Log.i(TAG, "deleteTextMessage");
        if (comment == null) {
            Log.w(TAG, "deleteTextMessage: no comment object!");
            if (callback != null) {
                callback.onError(404, "No comment");
            }
            return;
        }

        SdkRequest req = new SdkRequest("DELETE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // As with checklist deletion, the flow's id is the item id and the comment is named by
        // "comment_id" in the data.
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.putData("comment_id", comment.getId());

        Log.i(TAG, "deleteTextMessage: req={}", req);
        client.sendRequestAsync(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends FLOW_REQUEST_SET_COMPLETE with autoSync as the "is_completed" value, but only for a
     * flow whose isFlowTodo() is true.
     */
    @Override
    public void setAutoSync(boolean autoSync, Callback<Void> callback) {
        if (flow != null && flow.isFlowTodo()) {
            SdkRequest req = new SdkRequest("FLOW_REQUEST_SET_COMPLETE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(flow.getId());
            req.setObjectId(flow.getObjectId());
            req.putData("is_completed", autoSync);

            Log.i(TAG, "setCompleted: req={}", req);
            client.sendRequest(req, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String itemId) {
                    if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });

        } else {
            if (callback != null) {
                callback.onError(500, "Invalid flow");
            }
        }

    }

    /**
     * Sends FLOW_REQUEST_SET_REMINDER with the given long as "reminder_time", passed through
     * unchanged; the callback receives null on success or the error code and description.
     */
    @Override
    public void deleteFolderById(long reminderTime, Callback<Void> callback) {
        SdkRequest req = new SdkRequest("FLOW_REQUEST_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.putData("reminder_time", reminderTime);

        Log.i(TAG, "setReminderMe(), req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends FLOW_SET_DUE_DATE with the given long as "due_time", unchanged, through
     * sendRequestAsync.
     */
    @Override
    public void deleteFileById(long dueTime, Callback<Void> callback) {
        Log.i(TAG, "setDueDate: dueTime={}", dueTime);
        SdkRequest req = new SdkRequest("FLOW_SET_DUE_DATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.putData("due_time", dueTime);

        Log.i(TAG, "setDueDate: req={}", req);
        client.sendRequestAsync(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setFolderSyncEnabled(boolean isTodo, String name, List<String> mentionedUserIds, Callback<Void> callback) {
        Log.i(TAG, "makeTodo: isTodo={}, name={}", isTodo, name);
        SdkRequest req = new SdkRequest("BASIC_FLOW_REQUEST_SET_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.putData("is_todo", isTodo);
        if (isTodo && !StringUtils.isEmpty(name)) {
            req.putData("name", name);
        } else if (isTodo) {
            throw new IllegalArgumentException("name must be specified!");
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "makeTodo: req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateFileTags(String name, List<String> mentionedUserIds, String description, boolean marked, Callback<Void> callback) {
        Log.i(TAG, "update: name={}, description={}, marked={}", name, description, marked);
        if (flow != null && flow.isFlowTodo()) {
            SdkRequest req = new SdkRequest("FLOW_REQUEST_UPDATE_FLOW_INFO");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(flow.getId());
            req.setObjectId(flow.getObjectId());
            // Only send the fields that changed
            if (!StringUtils.equals(name, flow.getName())) {
                req.putData("name", name);
            }
            // Mentions go in whenever present; if nothing else differs and there are no mentions
            // the request is still sent, with no data fields.
            if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
                req.putData("mentioned_user_ids", mentionedUserIds);
            }
            if (!StringUtils.equals(description, flow.getNote())) {
                req.putData("note", description);
            }
            if (marked != flow.isMarked()) {
                req.putData("is_marked", marked);
            }

            Log.i(TAG, "makeTodo: req={}", req);
            client.sendRequest(req, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String itemId) {
                    if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });

        } else {
            if (callback != null) {
                callback.onError(500, "Invalid flow");
            }
        }
    }

    /**
     * Sends CREATE_FLOW_CHECKLIST under the flow with the given name and optional mentions; an
     * empty or null name is reported as error 404 with no request.
     */
    @Override
    public void searchFolders(String checklistName, List<String> mentionedUserIds, Callback<NamedEntity> callback) {
        Log.i(TAG, "createCheckList: checklistName={}", checklistName);
        if (StringUtils.isEmpty(checklistName)) {
            Log.w(TAG, "createCheckList: <checklistName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No checklist name");
            }
            return;
        }

        SdkRequest req = new SdkRequest("CREATE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.putData("name", checklistName);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "createCheckList: req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    // The new checklist is built from the reply's "item_id" and returned to the
                    // caller only; the checklists map gains it through the subscription handlers,
                    // not here. No reply data means onCompleted(null).
                    NamedEntity checklist = null;
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        String id = data.getString("item_id");
                        checklist = new NamedEntity();
                        checklist.setEntityId(id);
                        checklist.setObjectId(flow.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(checklist);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends CREATE_FLOW_CHECKLIST_TASK to add a task to a checklist; a null checklist or empty
     * task name is reported as error 404 with no request.
     */
    @Override
    public void setFolderPermissions(NamedEntity checklist, String taskName, List<String> mentionedUserIds, Callback<Void> callback) {
        Log.i(TAG, "createChecklistTask: taskName={}", taskName);
        if (checklist == null) {
            Log.w(TAG, "createChecklistTask: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (StringUtils.isEmpty(taskName)) {
            Log.w(TAG, "createChecklistTask: <taskName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No task name");
            }
            return;
        }

        SdkRequest req = new SdkRequest("CREATE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        // The checklist's id is the item id, so the task is created under that checklist while the
        // flow's object id scopes the request.
        req.setItemId(checklist.getId());
        req.setObjectId(flow.getObjectId());
        req.putData("name", taskName);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "createChecklistTask: req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends UPDATE_FLOW_CHECKLIST_TASK for one task; a null task is reported as error 404 with no
     * request.
     */
    @Override
    public void shareFileEntry(TodoItem2 task, String newTaskName, List<String> mentionedUserIds, boolean completed, Callback<Void> callback) {
        Log.i(TAG, "updateChecklistTask: newTaskName={}", newTaskName);
        if (task == null) {
            Log.w(TAG, "updateChecklistTask: <checklistTask> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist task");
            }
            return;
        }

        SdkRequest req = new SdkRequest("UPDATE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(task.getId());
        req.setObjectId(flow.getObjectId());
        // The name is included only when non-empty, so an empty name keeps the current one.
        if (StringUtils.isNotEmpty(newTaskName)) {
            req.putData("name", newTaskName);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionedUserIds);
        }
        // The completed flag is sent on every call, so a rename alone also writes the current
        // completed state given by the caller.
        req.putData("is_completed", completed);

        Log.i(TAG, "updateChecklistTask: req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends DELETE_FLOW_CHECKLIST_TASK; a null checklist or a null task is reported as error 404,
     * the checklist check first, with no request.
     */
    @Override
    public void addFolderEntry(NamedEntity checklist, TodoItem2 task, Callback<Void> callback) {
        if (checklist == null) {
            Log.w(TAG, "deleteChecklistTask: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (task == null) {
            Log.w(TAG, "deleteChecklistTask: <task> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist task");
            }
            return;
        }

        SdkRequest req = new SdkRequest("DELETE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        // The checklist's id is the item id and the task is named by "task_id" in the data.
        req.setItemId(checklist.getId());
        req.setObjectId(flow.getObjectId());
        req.putData("task_id", task.getId());

        Log.i(TAG, "deleteChecklistTask: req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends FLOW_CREATE_REFERENCE to attach board files and pages to the flow, identified by their
     * ids.
     */
    @Override
    public void moveFileEntries(List<BoardFile> files, List<Page2> pages, Callback<Void> callback) {
        SdkRequest req = new SdkRequest("FLOW_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // Null elements are skipped: files [f1, null, f2] yield ["f1's id", "f2's id"]. A null or
        // empty list leaves its key out, and with both absent the request is still sent.
        if (files != null && !files.isEmpty()) {
            List<String> fileIds = new ArrayList<>();
            Iterator<BoardFile> iterator = files.iterator();
            while (iterator.hasNext()) {
                BoardFile file = iterator.next();
                if (file != null) {
                    fileIds.add(file.getId());
                }
            }
            req.putData("files", fileIds);
        }
        if (pages != null && !pages.isEmpty()) {
            List<String> pageIds = new ArrayList<>();
            Iterator<Page2> iterator = pages.iterator();
            while (iterator.hasNext()) {
                Page2 page = iterator.next();
                if (page != null) {
                    pageIds.add(page.getId());
                }
            }
            req.putData("pages", pageIds);
        }

        Log.i(TAG, "createReferences: req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends FLOW_DELETE_REFERENCE for one reference of the flow; a null reference is reported as
     * error 404 with no request.
     */
    @Override
    public void uploadFile(ReferenceFiles reference, Callback<Void> callback) {
        Log.i(TAG, "deleteReference");
        if (reference == null) {
            Log.w(TAG, "deleteReference: <reference> must not be null!");
            if (callback != null) {
                callback.onError(404, "No deleted file list");
            }
            return;
        }

        SdkRequest req = new SdkRequest("FLOW_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // The data field takes an array, so a single reference id is wrapped in a one-element
        // array.
        req.putData("references", new String[]{reference.getId()});

        Log.i(TAG, "deleteReference: req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Passes its arguments to uploadResourceFile with attachClip false; path and fileName trade
     * places in the argument list because the private method takes path first.
     */
    @Override
    public void uploadMedia(Folder3 folder, Uri uri, String fileName, String path, boolean useFileDescriptor, Callback<FileList> callback) {
        uploadResourceFile(folder, uri, path, fileName, useFileDescriptor, false, callback);
    }

    @Override
    public void setNotificationsEnabled(boolean flagged, Callback<Void> callback) {
        Log.i(TAG, "setFlagged: flagged={}", flagged);
        SdkRequest req = new SdkRequest("FLOW_REQUEST_UPDATE_FLOW_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // When flagged already equals the flow's marked state, the request is still sent, with no
        // data fields.
        if (flagged != flow.isMarked()) {
            req.putData("is_marked", flagged);
        }

        Log.i(TAG, "setFlagged: req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends BOARD_REQUEST_ASSIGN_FLOW to set or clear the flow's assignee.
     */
    @Override
    public void loadUserData(User2 assignee, Callback<Void> callback) {
        SdkRequest req = new SdkRequest("BOARD_REQUEST_ASSIGN_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        if (assignee != null) {
            BoardMember member;
            // A BoardMember that is a team is assigned by its group's team id alone, with no user
            // id.
            if (assignee instanceof BoardMember && (member = (BoardMember) assignee).isTeam()) {
                req.putData("assignee_team_id", member.getGroup().getTeamId());
            } else {
                // Any other assignee is sent by user id, plus a team id when it is an
                // OrgMembership.
                req.putData("assignee_id", assignee.getId());
                if (assignee instanceof OrgMembership) {
                    req.putData("assignee_team_id", ((OrgMembership) assignee).getTeamId());
                }
            }
        } else {
            // Clear the assignee
            req.putOption("is_null", true);
        }

        Log.i(TAG, "assignTo(), req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Uploads a file as a flow attachment through the owner binder. It needs a uri or a non-empty
     * path, fresh upload ids from the generator, and the owner built by openFileSession.
     */
    private void uploadResourceFile(Folder3 folder, Uri uri, String path, String fileName, boolean useFileDescriptor, boolean attachClip, Callback<FileList> callback) {
        Log.i(TAG, "uploadResourceFile: path={}, fileName={}", path, fileName);
        // Only both inputs missing is rejected, as error 404; either one alone passes this check.
        if (uri == null && StringUtils.isEmpty(path)) {
            Log.w(TAG, "uploadResourceFile: no file uri or path!");
            if (callback != null) {
                callback.onError(404, "no file uri or path");
            }
            return;
        }

        // Generate the upload ids for the owner binder
        UploadIdGenerator generator = new UploadIdGeneratorImpl();
        // The generator is bound to the owner binder and fills both ids into the UploadIds object
        // passed to it.
        generator.setBinder(owner);
        UploadIdGenerator.UploadIds ids = new UploadIdGenerator.UploadIds();
        generator.generate(ids);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", ids.uploadId, ids.uploadFileId);
        // If either generated id is null or empty the method only logs and returns below, without
        // calling the callback.
        if (!StringUtils.isEmpty(ids.uploadId) && !StringUtils.isEmpty(ids.uploadFileId)) {
            SdkRequest req = new SdkRequest("FLOW_UPLOAD_ATTACHMENT");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(flow.getId());
            // The item id is the flow's, but the object id is the owner's, which is the flow's
            // title.
            req.setObjectId(owner.getObjectId());
            // Progress reporting is switched on, so the reply handler can be called with statuses
            // other than SUCCESS and ERROR.
            req.setReportProgress(true);
            // useFileDescriptor picks the uri's string form as the path value; otherwise the plain
            // path string is sent.
            req.putData("path", useFileDescriptor ? uri.toString() : path);
            // A null file name is sent as an empty string rather than leaving the key out.
            req.putData("name", fileName == null ? "" : fileName);
            req.putData("upload_id", ids.uploadId);
            req.putData("upload_file_id", ids.uploadFileId);
            req.putOption("attach_clip", attachClip);
            req.putOption("use_file_descriptor", useFileDescriptor);

            Log.i(TAG, "uploadResourceFile(), req={}", req);
            client.sendRequest(req, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String itemId) {
                    handleUploadResourceResponse(response, callback);
                }
            });
            return;
        }
        Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
    }

    @Override
    public void setFileTagsLegacy(String fileId, String[] tags, Callback<Void> callback) {
        throw new UnsupportedOperationException("Not supported!");
    }


    /**
     * Turns an upload reply into a FileList for the caller, stamped with the owner's object id.
     */
    private void handleUploadResourceResponse(SdkResponse response, Callback<FileList> callback) {
        SdkResponse.ResponseStatus status = response.getStatus();
        if (status == SdkResponse.ResponseStatus.SUCCESS) {
            FileList entity = null;
            JsonWrapper data = response.getData();
            if (data != null) {
                String id = data.getString("item_id");
                Log.d(TAG, "handleUploadResourceResponse(), id={}", id);
                // An empty or missing "item_id" leaves the entity null, and the caller still gets
                // onCompleted(null).
                if (!StringUtils.isEmpty(id)) {
                    entity = new FileList();
                    entity.setEntityId(id);
                    entity.setObjectId(owner.getObjectId());
                }
            }

            if (callback != null) {
                callback.onCompleted(entity);
            }

        } else if (status == SdkResponse.ResponseStatus.ERROR) {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
