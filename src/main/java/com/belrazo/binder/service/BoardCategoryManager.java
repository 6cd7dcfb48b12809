/*
 * Keeps a user's board categories in step with the SDK session and edits them. loadItems opens one
 * subscribed RETRIEVE_LIST request. Its first reply goes through handleCategoriesResponse to the
 * caller's callback, and later pushed changes go through handleCategoriesUpdate to the single
 * listener. Both handlers share categoryCache, so a category id keeps mapping to the same
 * Category2 object across the full list and the pushes. Rename, create, delete and board
 * assignment are one-shot requests that report only to their own callback, while pendingRequestId
 * tracks the subscription that loadItems replaces and cleanup closes.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.Category2;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BoardCategoryManager implements ItemApi {
    private static final String TAG = "t1";

    /**
     * Taken from SdkHolder when the manager is constructed, and used for every request, for the
     * current user id and for unregistering the subscription.
     */
    private BinderSdkApi session = SdkHolder.getSdk();

    /**
     * Category objects keyed by category id. The full list and ADD pushes fill it, and only DELETE
     * pushes empty it; cleanup leaves it as is, so a later loadItems hands back the same
     * instances.
     */
    private Map<String, Category2> categoryCache = new HashMap<>();
    private ItemListener listener;
    /**
     * Id of the open subscription, or null when none is open.
     */
    private String        pendingRequestId;

    @Override
    public void cleanup() {
        // Closes any open subscription, then drops the listener; a second call finds no pending id
        // and only resets the listener again.
        clearPendingRequest();
        listener = null;
    }

    @Override
    public void addListener(ItemListener listener) {
        // Replaces any earlier listener, since only one is held; it receives the added, changed
        // and removed groups built by handleCategoriesUpdate.
        this.listener = listener;
    }

    @Override
    public void loadItems(final Callback<List<Category2>> callback) {
        // Closes the previous subscription first, so repeated calls do not leave two open requests
        // feeding the same cache and listener.
        clearPendingRequest();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        // The same fresh id keys the callback registration below and is set on the request, which
        // ties replies to this subscription.
        pendingRequestId = UUID.randomUUID().toString();
        // register the listener to the request
        session.loadItem(pendingRequestId, new ItemUpdateCallback() {
            // pushed changes of the subscribed categories
            @Override
            public void onItem(SdkResponse response, String itemId) {
                handleCategoriesUpdate(response);
            }

            // initial response with the full category list
            @Override
            public void onItemUpdated(SdkResponse response, String itemId) {
                handleCategoriesResponse(response, callback);
            }
        });

        req.setRequestId(pendingRequestId);
        req.setObjectId(session.getUserId());
        // Subscribing keeps the request open, and later changes come back through onItem
        // under the same id.
        req.setSubscribe(true);
        req.putData("property", "categories");
        // Asks for each category's boards_count, which both handlers store with setOrder.
        req.putData("properties", Arrays.asList("boards_count"));

        Log.d(TAG, "subscribeCategories(), req={}", req);
        session.send(req);
    }

    @Override
    public void renameItem(Category2 category, String name, final Callback<Void> callback) {
        // Arguments are checked before any request is built, so bad input throws at once and the
        // callback is never called; an empty name is rejected as well as null.
        if (category == null) throw new IllegalArgumentException("<category> must not be null!");
        if (StringUtils.isEmpty(name)) throw new IllegalArgumentException("<name> must not be null!");

        SdkRequest req = new SdkRequest("UPDATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());

        // The category being renamed is named through the item id, while the new name travels in
        // the data.
        req.setItemId(category.getId());
        req.setObjectId(session.getUserId());
        req.putData("category_name", name);

        Log.d(TAG, "updateCategory(), req={}", req);
        session.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                // Any status other than SUCCESS goes to onError with the response's code and
                // description; the callback itself may be null.
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void loadItem(String name, final Callback<Category2> callback) {
        if (StringUtils.isEmpty(name)) throw new IllegalArgumentException("<name> must not be null!");

        // Only the name is sent; the new category's id comes back in the response data as
        // category_id.
        SdkRequest req = new SdkRequest("CREATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(session.getUserId());

        req.putData("category_name", name);
        Log.d(TAG, "createCategory(), req={}", req);
        session.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == com.belrazo.isdk.model.SdkResponse.ResponseStatus.SUCCESS) {
                    // Stays null when a successful response carries no data, so the callback can
                    // receive null on success; the built object is not stored in categoryCache.
                    Category2 category = null;
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        String categoryId = data.getString("category_id");
                        category = new Category2();
                        category.setEntityId(categoryId);
                        category.setObjectId(session.getUserId());
                    }
                    if (callback != null) callback.onCompleted(category);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void removeItem(Category2 category, final Callback<Void> callback) {
        if (category == null) throw new IllegalArgumentException("<category> must not be null!");

        SdkRequest req = new SdkRequest("DELETE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(session.getUserId());

        // Unlike renameItem, the category id goes into the data rather than the item id.
        req.putData("category_id", category.getId());
        Log.d(TAG, "deleteCategory(), req={}", req);
        session.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void attachItem(UserBinder binder, Category2 category,
                           final Callback<Void> callback) {
        if (binder == null || category == null) throw new IllegalArgumentException("<binder> or <category> must not be null!");

        SdkRequest req = new SdkRequest("ASSIGN_BOARD_TO_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        // The board is the request's item, and the target category travels in the data.
        req.setItemId(binder.getId());
        req.setObjectId(session.getUserId());

        req.putData("category_id", category.getId());
        Log.d(TAG, "assignToCategory(), req={}", req);

        session.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    private void handleCategoriesResponse(SdkResponse response, Callback<List<Category2>> callback) {
        // A null response is only logged, and the loadItems callback is not invoked.
        if (response == null) {
            Log.w(TAG, "handleCategoriesResponse(), no response content!");
            return;
        }

        if (response.getStatus() == ResponseStatus.SUCCESS) {
            // Entries keep the server's order; a missing data node or categories list gives an
            // empty list rather than an error.
            List<Category2> result = new ArrayList<Category2>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> categories = data.getObjectList("categories");
                if (categories != null) {
                    for (JsonWrapper json : categories) {
                        String id = json.getString("id");
                        int boardsCount = (int) json.getLong("boards_count");

                        // A cached id reuses that object unchanged, and only a new id gets a fresh
                        // Category2. For example, a reply listing a and b with only a cached adds
                        // one entry and returns both.
                        Category2 category = categoryCache.get(id);
                        if (category == null) {
                            category = new Category2();
                            category.setEntityId(id);
                            category.setObjectId(session.getUserId());
                            category.setOrder(boardsCount);

                            categoryCache.put(id, category);
                        }
                        result.add(category);
                    }
                }
            }

            if (callback != null) callback.onCompleted(result);
        } else {
            if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Applies one pushed batch to the cache and reports it grouped by operation; non-SUCCESS
     * responses are ignored without logging.
     */
    private void handleCategoriesUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleCategoriesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<Category2> added = new ArrayList<Category2>();
            List<Category2> removed = new ArrayList<Category2>();
            List<Category2> updated = new ArrayList<Category2>();

            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> categories = data.getObjectList("categories");
                if (categories != null) {
                    for (JsonWrapper json: categories) {
                        String id = json.getString("id");
                        int boardsCount = (int) json.getLong("boards_count");

                        String operation = json.getString("operation");
                        if ("ADD".equals(operation)) {
                            Category2 category = categoryCache.get(id);
                            // An ADD for a cached id reuses that object, so a repeated ADD reports
                            // it again without a second cache entry.
                            if (category == null) {
                                category = new Category2();
                                category.setEntityId(id);
                                category.setObjectId(session.getUserId());
                                category.setOrder(boardsCount);

                                categoryCache.put(id, category);
                            }
                            added.add(category);
                        } else if ("UPDATE".equals(operation)) {
                            Category2 category = categoryCache.get(id);
                            // An UPDATE for an id not in the cache is dropped and not reported.
                            if (category != null) {
                                category.setOrder(boardsCount);
                                updated.add(category);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove returns the dropped object, so a DELETE of an unknown id
                            // reports nothing; entries with any other operation are skipped.
                            Category2 category = categoryCache.remove(id);
                            if (category != null) {
                                removed.add(category);
                            }
                        }
                    }
                }
            }

            // Each non-empty group triggers one call, in the order added, changed, removed. For
            // example, UPDATE of cached a with boards_count 4 plus DELETE of unknown z sets a's
            // order to 4 and calls only onItemsChanged. The cache changes even with no listener.
            if (listener != null) {
                if (!added.isEmpty()) {
                    listener.onItemsLoaded(added);
                }

                if (!updated.isEmpty()) {
                    listener.onItemsChanged(updated);
                }

                if (!removed.isEmpty()) {
                    listener.onItemsRemoved(removed);
                }
            }
        }
    }

    private void clearPendingRequest() {
        // Unregisters only when an id is held and then nulls it, so extra calls do nothing.
        if (!StringUtils.isEmpty(pendingRequestId)) {
            session.unregister(pendingRequestId);
            pendingRequestId = null;
        }
    }
}
