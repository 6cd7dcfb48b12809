/*
 * Keeps an id-keyed cache of one binder's agents and sends agent commands through the shared SDK
 * client. fetchItems must run first, because it stores the binder and the listener. Every
 * subscription request and every new Device uses that binder's object id, and the listener hears
 * incremental changes. loadItems opens one subscription under requestId. Full-list replies go
 * through handleAgentsResponse to the caller's callback, and change messages go through
 * handleAgentsUpdate to the listener; both handlers write the agents map. rename, refresh,
 * fetchFolder and moveItem are one-shot sendRequest calls whose replies never touch the cache, and
 * cleanup cancels the subscription.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.User2;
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

public class AgentService implements BinderItemService {
    private static final String TAG = "f2";

    public static String label = "";

    /**
     * Id of the single registered subscription, or null when none is open; each loadItems call
     * replaces it.
     */
    private String requestId;

    /**
     * Agent cache keyed by entity id and filled by both subscription handlers. It is never
     * cleared, so entries outlive a new loadItems call unless a DELETE removes them.
     */
    private Map<String, Device> agents;

    private BinderSdkApi client;

    /**
     * Set by fetchItems. Its object id goes on the subscription request and on every Device built
     * from a reply, so it must be non-null before loadItems runs.
     */
    private User2 binder;
    private ItemListCallback listener;

    public AgentService() {
        agents = new HashMap<>();
        client = SdkHolder.getSdk();
    }

    /**
     * Nulls the id after unregistering, so a second call in a row does nothing.
     */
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

    @Override
    public void fetchItems(User2 binder, ItemListCallback listener) {
        this.binder = binder;
        this.listener = listener;
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public void loadItems(final Callback<List<Device>> callback) {
        // Drops any earlier subscription first, so only one stays registered per service.
        unsubscribe();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();

        // The handler is registered before client.send below, so the first reply to this id
        // already has a handler. onItem feeds the change handler, and onItemUpdated feeds the
        // full-list handler with this call's callback.
        client.loadItem(requestId, new BinderSdkApi.ItemUpdateCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                handleAgentsUpdate(sdkResponse);
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String s) {
                handleAgentsResponse(sdkResponse, callback);
            }
        });

        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        req.setSubscribe(true);
        // The subscribe flag plus property agents match the agents list that both handlers read
        // from the replies.
        req.putData("property", "agents");

        Log.i(TAG, "subscribeAgents(), req={}", req);
        client.send(req);
    }

    @Override
    public void delete(Device agent) {

    }

    /**
     * Sends AGENT_REQUEST_SET_PASSCODE for the agent. The passcode is checked before the agent,
     * and a failed check only logs and returns. The reply is only logged, so the caller is told
     * nothing of the outcome.
     */
    @Override
    public void rename(Device agent, String passcode) {
        if (StringUtils.isEmpty(passcode)) {
            Log.w(TAG, "<passcode> cannot be empty!");
            return;
        }

        if (agent == null) {
            Log.w(TAG, "<agent> cannot be null!");
            return;
        }

        SdkRequest request = new SdkRequest("AGENT_REQUEST_SET_PASSCODE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(agent.getId());
        request.setObjectId(agent.getObjectId());
        request.putData("passcode", passcode);

        Log.i(TAG, "setPasscode(), req={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String s) {
                Log.i(TAG, "setPasscode(), response={}", resp);
            }
        });
    }

    @Override
    public void refresh(final Device agent, final ItemCallback callback) {
        // A null agent only logs and returns, and the callback is not invoked.
        if (agent == null) {
            Log.w(TAG, "<agent> cannot be null!");
            return;
        }

        SdkRequest request = new SdkRequest("AGENT_REQUEST_LIST_FOLDER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(agent.getId());
        request.setObjectId(agent.getObjectId());

        Log.i(TAG, "listAgentRootFolder(), req={}", request);
        // On success the callback gets back the same agent object that was passed in. The reply's
        // data is never read, so this call does not change the agent.
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String s) {
                if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onSuccess(agent);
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
    public void fetchFolder(final Folder2 entry, final FolderCallback callback) {
        // Same flow as refresh, keyed by the folder entry. On success the callback gets the passed
        // entry back unchanged, and on failure it gets the reply's error code and text. A null
        // entry returns with no callback.
        if (entry == null) {
            Log.w(TAG, "<entry> cannot be null!");
            return;
        }

        SdkRequest request = new SdkRequest("AGENT_REQUEST_LIST_FOLDER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(entry.getId());
        request.setObjectId(entry.getObjectId());

        Log.i(TAG, "listFolder(), req={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String s) {
                if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onSuccess(entry);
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
    public void moveItem(
            Device agent,
            Folder2 entry,
            String destBinderId,
            final Callback<Void> callback) {
        // Invalid input, meaning a null agent or entry or an empty destination, logs and returns
        // without calling the callback.
        if (agent == null || entry == null) {
            Log.w(TAG, "<agent> or <entry> cannot be null!");
            return;
        }

        if (StringUtils.isEmpty(destBinderId)) {
            Log.w(TAG, "<destBinderId> cannot be empty!");
            return;
        }

        // The agent supplies the item and object ids, while the destination binder and the entry
        // travel in the data. For example, agent a1, entry e7 and binder b2 send board_id b2 and
        // entry_id e7 against item a1.
        SdkRequest request = new SdkRequest("AGENT_REQUEST_UPLOAD_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(agent.getId());
        request.setObjectId(agent.getObjectId());
        request.putData("board_id", destBinderId);
        request.putData("entry_id", entry.getId());

        Log.i(TAG, "importEntryTo(), req={}", request);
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

    /**
     * Merges a full-list reply into the cache. Each listed id gets a fresh Device that replaces
     * any cached one. The callback then gets every cached agent, not only the listed ones, in
     * HashMap order. For example, cache {a,b} and reply [b,c] give a new b, add c, and report a, b
     * and c. A SUCCESS with no data still reports the cache.
     */
    private void handleAgentsResponse(SdkResponse response, final Callback<List<Device>> callback) {
        if (response == null) {
            Log.w(TAG, "no response content!");
            return;
        }

        SdkResponse.ResponseStatus status = response.getStatus();
        if (status == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> items = data.getObjectList("agents");
                if (items != null) {
                    for (JsonWrapper item : items) {
                        String id = item.getString("id");
                        Device agent = new Device();
                        agent.setEntityId(id);
                        agent.setObjectId(binder.getObjectId());
                        agents.put(id, agent);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(new ArrayList<>(agents.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies change messages to the cache without touching the loadItems callback. ADD reuses or
     * creates an agent, UPDATE counts only known ids, and DELETE removes and counts known ids. Any
     * other operation is ignored, and non-SUCCESS replies are dropped silently.
     */
    private void handleAgentsUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "no response content!");
            return;
        }

        SdkResponse.ResponseStatus status = response.getStatus();
        if (status == SdkResponse.ResponseStatus.SUCCESS) {

            List<Device> createdList = new ArrayList<>();
            List<Device> updatedList = new ArrayList<>();
            List<Device> deletedList = new ArrayList<>();

            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> items = data.getObjectList("agents");
                if (items != null) {
                    for (JsonWrapper item : items) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        if ("ADD".equals(operation)) {
                            Device agent = agents.get(id);
                            if (agent == null) {
                                agent = new Device();
                                agent.setEntityId(id);
                                agent.setObjectId(binder.getObjectId());
                                agents.put(id, agent);
                            }
                            createdList.add(agent);

                        } else if ("UPDATE".equals(operation)) {
                            Device agent = agents.get(id);
                            if (agent != null) {
                                updatedList.add(agent);
                            }

                        } else if ("DELETE".equals(operation)) {
                            Device agent = agents.remove(id);
                            if (agent != null) {
                                deletedList.add(agent);
                            }
                        }
                    }
                }

                // The listener hears additions, then updates, then removals, each only when
                // non-empty. For example, [ADD a, UPDATE unknown x, DELETE a] yields
                // onItemsAdded([a]) then onItemsRemoved([a]), and a ends up gone from the cache.
                if (listener != null) {
                    if (!createdList.isEmpty()) {
                        listener.onItemsAdded(createdList);
                    }

                    if (!updatedList.isEmpty()) {
                        listener.onItemsUpdated(updatedList);
                    }

                    if (!deletedList.isEmpty()) {
                        listener.onItemsRemoved(deletedList);
                    }
                }
            }
        }
    }
}
