/*
 * Handles one page of a binder for the UI layer, turning page operations into SdkRequest objects
 * sent through the shared BinderSdkApi and reporting each outcome to a per-call Callback. Those
 * operations cover elements, signature fields, signees, position comments, replies, rotation,
 * renaming, the editor lock and vector upload. attach must run first, because nearly every request
 * takes its item and object ids from the attached page. Its CommentServiceCallback receives page
 * events and batches of incremental element and position-comment changes. listElements,
 * listPositionComments and subscribe register long-lived listeners whose ids are kept in fields,
 * and the handle methods keep id-keyed caches so one id maps to one object across responses.
 * cleanup unregisters those listeners and ends the page subscription.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.SignatureField;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All state is per instance, and an instance is bound to one page at a time through attach. attach
 * replaces the page and the receiver but does not clear the caches or the registered listener ids.
 */
public class PageRepository implements CommentService {
    private static final String TAG = "d1";

    /**
     * Set by attach. Requests take from it the item id (getId), the object id, the binder id and
     * the binder. Some methods check it for null and only log; the rest dereference it directly,
     * so they need attach to have run.
     */
    private Page2 mPage;

    /**
     * Receives pushed changes: page events from the subscription, and created, updated or deleted
     * batches from the element and position-comment listeners. Every use is guarded by a null
     * check, so pushes are dropped while it is null.
     */
    private CommentService.CommentServiceCallback mCallback;

    /**
     * Id under which listElements registered its listener. cancelElementsRequest unregisters it
     * and resets it to null, and each listElements call replaces it with a fresh UUID.
     */
    private String mElementsRequestId;

    /**
     * Id of the page-event listener. subscribe creates and registers it only while it is empty, so
     * repeated subscribe calls share one listener. unsubscribe unregisters it and clears it.
     */
    private String mSubscribeRequestId;

    /**
     * Cleared by cancelPendingRequest during cleanup, following the same unregister-then-null
     * pattern as the other request ids.
     */
    private String mPendingRequestId;

    /**
     * Id of the listPositionComments listener, replaced on each listing and cleared by
     * cancelPositionCommentsRequest.
     */
    private String mPositionCommentsRequestId;

    /**
     * Obtained from SdkHolder once, when the instance is created. Requests, listener registration
     * and unregistration all go through this instance. Most file copies ask SdkHolder again for
     * the session token; updateVector uses this field's token instead.
     */
    private BinderSdkApi mSdk = SdkHolder.getSdk();

    /**
     * Cache of elements by server id. It is filled by listings and by ADD updates, and emptied by
     * listElements. Reusing the cached object for a known id keeps the instances handed to the UI
     * identical across responses, so a later UPDATE or DELETE reports the same object the UI
     * already holds.
     */
    private Map<String, PageElement> mElements = new HashMap<>();

    /**
     * Cache of position comments by id, kept the same way as mElements. It is not cleared when the
     * list is requested again, so entries from an earlier listing stay until a DELETE update
     * removes them.
     */
    private Map<String, CommentPosition> mPositionComments;

    /**
     * Of the maps built here, only the one assigned to mPositionComments is kept. mElements is
     * initialised at its declaration, and mPage stays null until attach.
     */
    public PageRepository() {
        new HashMap<>();
        mPositionComments = new HashMap<>();
        new HashMap<>();
    }

    /**
     * Unregisters the element-list listener if one is registered and forgets its id, so calling
     * this twice, or before any listing, does nothing.
     */
    private void cancelElementsRequest() {
        if (StringUtils.isNotEmpty(this.mElementsRequestId)) {
            this.mSdk.unregister(this.mElementsRequestId);
            this.mElementsRequestId = null;
        }
    }

    /**
     * Same unregister-then-null step for the pending request id; an empty id makes this a no-op.
     */
    private void cancelPendingRequest() {
        if (StringUtils.isNotEmpty(this.mPendingRequestId)) {
            this.mSdk.unregister(this.mPendingRequestId);
            this.mPendingRequestId = null;
        }
    }

    /**
     * Same step for the position-comment listener, so a second cleanup or a re-listing never
     * unregisters a stale id twice.
     */
    private void cancelPositionCommentsRequest() {
        if (StringUtils.isNotEmpty(this.mPositionCommentsRequestId)) {
            this.mSdk.unregister(this.mPositionCommentsRequestId);
            this.mPositionCommentsRequestId = null;
        }
    }

    /**
     * Looks up an existing signee on the page's binder by email through GET_SIGNEE. The
     * SignatureRequest is returned as soon as the request is handed to the SDK, and the response
     * callback sets its ids when they arrive. An empty email, or no attached page or binder,
     * returns null without sending anything.
     */
    private SignatureRequest getSigneeByEmail(String email) {
        if (StringUtils.isEmpty(email)) {
            Log.w(TAG, "getSigneeByEmail: <email> cannot be null!");
            return null;
        } else if (this.mPage == null || this.mPage.getBinder() == null) {
            Log.w(TAG, "getSigneeByEmail: cannot get file object!");
            return null;
        } else {
            // The signee id is filled in when the GET_SIGNEE response arrives.
            SignatureRequest signatureRequest = new SignatureRequest();
            // The item id is the binder id rather than the page id, so the lookup is scoped to the
            // binder while the object id still names the page's object.
            SdkRequest sdkRequest = new SdkRequest("GET_SIGNEE");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setItemId(this.mPage.getBinder().getId());
            sdkRequest.setObjectId(this.mPage.getObjectId());
            sdkRequest.putData("email", email);
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String requestId) {
                    // Only a success that carries data fills the object. Other statuses and empty
                    // data leave it as constructed, and no error reaches the caller.
                    if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        JsonWrapper data = sdkResponse.getData();
                        if (data != null) {
                            signatureRequest.setEntityId(data.getString("signee_id"));
                            signatureRequest.setObjectId(PageRepository.this.mPage.getObjectId());
                            return;
                        }
                        Log.w(TAG, "onResponse: no data!");
                    }
                }
            });
            return signatureRequest;
        }
    }

    /**
     * Same lookup as getSigneeByEmail, keyed by a member instead of an email. A missing page or
     * binder and a null member each log and return null without a request.
     */
    private SignatureRequest getSigneeByUserId(User2 user2) {
        if (this.mPage == null || this.mPage.getBinder() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
            return null;
        } else if (user2 == null) {
            Log.w(TAG, "getSigneeByUserId: <member> cannot be null!");
            return null;
        } else {
            // The signee id is filled in when the GET_SIGNEE response arrives.
            SignatureRequest signatureRequest = new SignatureRequest();
            SdkRequest sdkRequest = new SdkRequest("GET_SIGNEE");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setItemId(this.mPage.getBinder().getId());
            sdkRequest.setObjectId(this.mPage.getObjectId());
            // Prefers the user id. Example: a member known only by email has an empty user id, so
            // email is sent. A member with user id u1 is sent as user_id u1, and the email is left
            // out.
            if (StringUtils.isEmpty(user2.getUserId())) {
                sdkRequest.putData("email", user2.getEmail());
            } else {
                sdkRequest.putData("user_id", user2.getUserId());
            }
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String requestId) {
                    // Handled the same way as the email lookup: failures are swallowed and the
                    // object keeps no ids.
                    if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        JsonWrapper data = sdkResponse.getData();
                        if (data != null) {
                            signatureRequest.setEntityId(data.getString("signee_id"));
                            signatureRequest.setObjectId(PageRepository.this.mPage.getObjectId());
                            return;
                        }
                        Log.w(TAG, "onResponse: no data!");
                    }
                }
            });
            return signatureRequest;
        }
    }

    /**
     * Turns a full element listing into PageElement objects, in the order the server sent them,
     * and hands the list to the listElements caller. Known ids reuse the cached object and new ids
     * are cached; ids missing from the listing are not removed here. A success without data or
     * without an elements array yields an empty list. A null response only logs, and the callback
     * gets nothing.
     */
    private void handleElementsResponse(SdkResponse sdkResponse, Callback<List<PageElement>> callback) {
        if (sdkResponse == null) {
            Log.w(TAG, "handleElementsResponse(), no response content!");
        } else if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            ArrayList elements = new ArrayList();
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("elements");
                if (objectList != null) {
                    for (JsonWrapper jsonWrapper : objectList) {
                        String id = jsonWrapper.getString("id");
                        // Looking in the cache first keeps one PageElement per id for as long as
                        // the cache holds it.
                        PageElement pageElement = this.mElements.get(id);
                        if (pageElement == null) {
                            pageElement = new PageElement();
                            pageElement.setEntityId(id);
                            // The object id comes from the attached page, so mPage must be set
                            // when a listing arrives.
                            pageElement.setObjectId(this.mPage.getObjectId());
                            this.mElements.put(id, pageElement);
                        }
                        elements.add(pageElement);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(elements);
            }
        } else if (callback != null) {
            // A failure passes the SDK's error code and description through unchanged.
            callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
        }
    }

    /**
     * Applies incremental element changes to mElements and reports them to mCallback in three
     * batches. Each entry carries an id and an operation. ADD creates or reuses the cached
     * element, UPDATE reports only ids already cached, DELETE removes and reports only ids that
     * were cached, and any other operation is ignored. Non-success responses are dropped without a
     * log.
     */
    private void handleElementsUpdate(SdkResponse sdkResponse) {
        if (sdkResponse == null) {
            Log.w(TAG, "handleElementsUpdate(), no response content!");
        } else if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            ArrayList added = new ArrayList();
            ArrayList<PageElement> updated = new ArrayList<>();
            ArrayList deleted = new ArrayList();
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("elements");
                if (objectList != null) {
                    for (JsonWrapper jsonWrapper : objectList) {
                        String id = jsonWrapper.getString("id");
                        String operation = jsonWrapper.getString("operation");
                        // Example: the entries a ADD, then b UPDATE with b uncached, then a DELETE
                        // give added [a], updated [] and deleted [a]. onPageElementsCreated and
                        // then onPageElementsDeleted fire with the same object, and the cache ends
                        // without a.
                        if ("ADD".equals(operation)) {
                            PageElement pageElement = this.mElements.get(id);
                            if (pageElement == null) {
                                pageElement = new PageElement();
                                pageElement.setEntityId(id);
                                pageElement.setObjectId(this.mPage.getObjectId());
                                this.mElements.put(id, pageElement);
                            }
                            added.add(pageElement);
                        } else if ("UPDATE".equals(operation)) {
                            PageElement pageElement = this.mElements.get(id);
                            if (pageElement != null) {
                                updated.add(pageElement);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove returns null for an unknown id, so deleting an element this
                            // instance never cached produces no callback.
                            PageElement removed = this.mElements.remove(id);
                            if (removed != null) {
                                deleted.add(removed);
                            }
                        }
                    }
                }
            }
            // Batches go out in the fixed order created, updated, deleted, and an empty batch
            // produces no call.
            if (this.mCallback != null) {
                if (!added.isEmpty()) {
                    this.mCallback.onPageElementsCreated(added);
                }
                if (!updated.isEmpty()) {
                    this.mCallback.onPageElementsUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    this.mCallback.onPageElementsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Dispatches page events from the subscription. Each entry of the event array is matched by
     * name to onVectorUpdated, onPageUpdated or onPageDeleted, in the array's order. Unknown
     * names, non-success responses and a null mCallback produce no call.
     */
    private void handlePageUpdated(SdkResponse sdkResponse) {
        if (sdkResponse == null) {
            Log.w(TAG, "handlePageUpdated(), no response content!");
        } else if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                // A success whose data lacks the event array dispatches nothing.
                List<JsonWrapper> objectList = data.getObjectList("event");
                if (objectList != null) {
                    for (JsonWrapper jsonWrapper : objectList) {
                        String name = jsonWrapper.getString("name");
                        if ("PAGE_VECTOR_UPDATED".equals(name)) {
                            if (this.mCallback != null) {
                                this.mCallback.onVectorUpdated();
                            }
                        } else if ("PAGE_UPDATED".equals(name)) {
                            if (this.mCallback != null) {
                                this.mCallback.onPageUpdated();
                            }
                        } else if ("PAGE_DELETED".equals(name) && this.mCallback != null) {
                            this.mCallback.onPageDeleted();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as handleElementsResponse, applied to the page_position_comments array and
     * building CommentPosition objects through mPositionComments. Because a new listing does not
     * clear that cache, an id seen in an earlier listing gets back the object created then.
     */
    private void handlePositionCommentsResponse(SdkResponse sdkResponse, Callback<List<CommentPosition>> callback) {
        if (sdkResponse == null) {
            Log.w(TAG, "handlePositionCommentsResponse(), no response content!");
        } else if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            ArrayList comments = new ArrayList();
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("page_position_comments");
                if (objectList != null) {
                    for (JsonWrapper jsonWrapper : objectList) {
                        String id = jsonWrapper.getString("id");
                        // Reusing the cached entry means the list passed to the callback can
                        // contain objects the UI already received earlier.
                        CommentPosition commentPosition = this.mPositionComments.get(id);
                        if (commentPosition == null) {
                            commentPosition = new CommentPosition();
                            commentPosition.setEntityId(id);
                            commentPosition.setObjectId(this.mPage.getObjectId());
                            this.mPositionComments.put(id, commentPosition);
                        }
                        comments.add(commentPosition);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(comments);
            }
        } else if (callback != null) {
            callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
        }
    }

    /**
     * Mirror of handleElementsUpdate over page_position_comments. It keeps the same ADD, UPDATE
     * and DELETE rules and batch order, reporting through onCommentsAdded, onCommentsUpdated and
     * onCommentsDeleted.
     */
    private void handlePositionCommentsUpdate(SdkResponse sdkResponse) {
        if (sdkResponse == null) {
            Log.w(TAG, "handlePositionCommentsUpdate(), no response content!");
        } else if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            ArrayList added = new ArrayList();
            ArrayList<CommentPosition> updated = new ArrayList<>();
            ArrayList deleted = new ArrayList();
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("page_position_comments");
                if (objectList != null) {
                    for (JsonWrapper jsonWrapper : objectList) {
                        String id = jsonWrapper.getString("id");
                        String operation = jsonWrapper.getString("operation");
                        if ("ADD".equals(operation)) {
                            // An ADD for an id already cached, for example one returned by a
                            // listing, reports the cached object instead of creating a duplicate.
                            CommentPosition commentPosition = this.mPositionComments.get(id);
                            if (commentPosition == null) {
                                commentPosition = new CommentPosition();
                                commentPosition.setEntityId(id);
                                commentPosition.setObjectId(this.mPage.getObjectId());
                                this.mPositionComments.put(id, commentPosition);
                            }
                            added.add(commentPosition);
                        } else if ("UPDATE".equals(operation)) {
                            CommentPosition commentPosition = this.mPositionComments.get(id);
                            if (commentPosition != null) {
                                updated.add(commentPosition);
                            }
                        } else if ("DELETE".equals(operation)) {
                            CommentPosition removed = this.mPositionComments.remove(id);
                            if (removed != null) {
                                deleted.add(removed);
                            }
                        }
                    }
                }
            }
            if (this.mCallback != null) {
                if (!added.isEmpty()) {
                    this.mCallback.onCommentsAdded(added);
                }
                if (!updated.isEmpty()) {
                    this.mCallback.onCommentsUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    this.mCallback.onCommentsDeleted(deleted);
                }
            }
        }
    }

    @Override
    public void subscribe() {
        SdkRequest sdkRequest = new SdkRequest("SUBSCRIBE_BOARD_PAGE");
        if (StringUtils.isEmpty(this.mSubscribeRequestId)) {
            this.mSubscribeRequestId = UUID.randomUUID().toString();
            // The listener is registered under the id before the request carrying that id is sent.
            // Only onItem deliveries reach handlePageUpdated; onItemUpdated deliveries are
            // ignored.
            this.mSdk.loadItem(this.mSubscribeRequestId, new BinderSdkApi.ItemUpdateCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String requestId) {
                    PageRepository.this.handlePageUpdated(sdkResponse);
                }

                @Override
                public void onItemUpdated(SdkResponse sdkResponse, String requestId) {
                }
            });
        }
        // The stored id is reused for the request, so the answer is routed to the listener
        // registered above, whether that happened in this call or an earlier one.
        sdkRequest.setRequestId(this.mSubscribeRequestId);
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        Log.i(TAG, "subscribe(), req={}", sdkRequest);
        this.mSdk.send(sdkRequest);
    }

    /**
     * Sends UNSUBSCRIBE_BOARD_PAGE with a fresh request id and then drops the local listener. With
     * no page attached it returns before either step, so a subscription listener stays registered.
     */
    private void unsubscribe() {
        if (this.mPage == null) {
            Log.w(TAG, "unsubscribe(), no page object!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UNSUBSCRIBE_BOARD_PAGE");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        Log.i(TAG, "unsubscribe(), req={}", sdkRequest);
        // Passing null means the outcome of the unsubscribe is not observed. The listener below is
        // unregistered whatever the server answers.
        this.mSdk.sendRequest(sdkRequest, null);
        if (StringUtils.isNotEmpty(this.mSubscribeRequestId)) {
            this.mSdk.unregister(this.mSubscribeRequestId);
            this.mSubscribeRequestId = null;
        }
    }

    @Override
    public void assignSignatureElementTo(final PageElement pageElement, User2 user2, final Callback<Void> callback) {
        if (user2 == null) {
            Log.w(TAG, "assignSignatureElementTo: no signee!");
            return;
        }
        SignatureRequest signeeByUserId = getSigneeByUserId(user2);
        // A null result (no page or binder) and an empty id both route the flow through
        // createSignee.
        if (signeeByUserId == null || StringUtil.isNullOrEmpty(signeeByUserId.getId())) {
            createSignee(user2, new Callback<SignatureRequest>() {

                @Override
                public void onCompleted(SignatureRequest signatureRequest) {
                    Log.i(TAG, "onCompleted");
                    // A creation success without data gives a null signee here. Nothing is then
                    // assigned, and the callback is never called.
                    if (signatureRequest != null) {
                        PageRepository.this.assignSignatureElementToSignee(pageElement, signatureRequest, callback);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                    // Creation failures are forwarded, and the assignment request is not sent.
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        } else {
            assignSignatureElementToSignee(pageElement, signeeByUserId, callback);
        }
    }

    @Override
    public void attach(Page2 page2, CommentService.CommentServiceCallback commentServiceCallback) {
        this.mPage = page2;
        this.mCallback = commentServiceCallback;
    }

    @Override
    public void cleanup() {
        cancelElementsRequest();
        cancelPendingRequest();
        cancelPositionCommentsRequest();
        unsubscribe();
    }

    @Override
    public void createComment(String text, List<String> mentionedUserIds, String mediaPath, long mediaLength, Callback<BinderItem2> callback) {
        createReplyComment(text, mentionedUserIds, mediaPath, mediaLength, null, callback);
    }

    @Override
    public void createPositionComment(int x, int y, String text, String mediaPath, long mediaLength, List<String> mentionedUserIds, final Callback<CommentPosition> callback) {
        Log.i(TAG, "createPositionComment() called with: x = {}, y = {}, text = {}, mediaPath = {}, mediaLength = {}, callback = {}", x, y, text, mediaPath, mediaLength, callback);
        SdkRequest sdkRequest = new SdkRequest("CREATE_PAGE_COMMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        if (StringUtils.isNotEmpty(mediaPath)) {
            // The copy's absolute path is sent, not the caller's path. Example: media set with
            // empty text is accepted, while both empty throws below.
            sdkRequest.putData("path", FileUtils.copyToDirectory(mediaPath, SdkHolder.getSdk().getSessionToken()).getAbsolutePath());
            sdkRequest.putData("duration", Long.valueOf(mediaLength));
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (StringUtils.isNotEmpty(text)) {
            sdkRequest.putData("text", text);
        }
        // Both coordinates are always sent, including zero and negative values, unlike
        // updateCommentPosition, which leaves out negatives.
        sdkRequest.putData("index_x", Integer.valueOf(x));
        sdkRequest.putData("index_y", Integer.valueOf(y));
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            sdkRequest.putData("mentioned_user_ids", mentionedUserIds);
        }
        // When the SDK reports the page's binder as enabled, the request is marked silent; the
        // other create calls apply the same check.
        if (this.mSdk.isEnabled(this.mPage.getBinderId())) {
            sdkRequest.setSilent(true);
        }
        Log.i(TAG, "createPositionComment(), req={}", sdkRequest);
        this.mSdk.sendRequestAsync(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                CommentPosition commentPosition = null;
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        // The result is a new CommentPosition built from comment_id and is not
                        // placed in mPositionComments. A success without data completes with null.
                        String commentId = data.getString("comment_id");
                        commentPosition = new CommentPosition();
                        commentPosition.setEntityId(commentId);
                        commentPosition.setObjectId(PageRepository.this.mPage.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(commentPosition);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void createElement(String svgTag, int type, List<String> resourceNames, List<String> resourcePaths, final Callback<PageElement> callback) {
        if (StringUtils.isEmpty(svgTag)) {
            Log.w(TAG, "createElement(), <svgTag> cannot be empty!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("CREATE_PAGE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        if (this.mSdk.isEnabled(this.mPage.getBinderId())) {
            sdkRequest.setSilent(true);
        }
        sdkRequest.putData("svg_tag", svgTag);
        sdkRequest.putData("type", Integer.valueOf(type));
        // resource_names is sent only when non-null, while resource_paths is always sent, possibly
        // empty.
        if (resourceNames != null) {
            sdkRequest.putData("resource_names", resourceNames);
        }
        // Each non-empty path is copied into the session directory and the copy's absolute path is
        // collected. Null and empty entries are skipped, so the paths list can be shorter than
        // resource_names. Example: a.png, an empty string and null send one path.
        ArrayList arrayList = new ArrayList();
        if (resourcePaths != null) {
            for (String resourcePath : resourcePaths) {
                if (!StringUtils.isEmpty(resourcePath)) {
                    arrayList.add(FileUtils.copyToDirectory(resourcePath, SdkHolder.getSdk().getSessionToken()).getAbsolutePath());
                }
            }
        }
        sdkRequest.putData("resource_paths", arrayList);
        Log.i(TAG, "createElement(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                PageElement pageElement = null;
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        String itemId = data.getString("item_id");
                        pageElement = PageRepository.this.mElements.get(itemId);
                        if (pageElement == null) {
                            pageElement = new PageElement();
                            pageElement.setEntityId(itemId);
                            pageElement.setObjectId(PageRepository.this.mPage.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(pageElement);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void createReplyComment(String text, List<String> mentionedUserIds, String mediaPath, long mediaLength, BinderItem2 binderItem2, final Callback<BinderItem2> callback) {
        // Example: mediaPath voice.m4a with text Hi sends UPLOAD_PAGE_COMMENT with path, duration
        // and text. A null mediaPath with text Hi sends CREATE_PAGE_COMMENT with text only.
        SdkRequest sdkRequest = new SdkRequest(StringUtils.isEmpty(mediaPath) ? "CREATE_PAGE_COMMENT" : "UPLOAD_PAGE_COMMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        if (StringUtils.isNotEmpty(mediaPath)) {
            sdkRequest.putData("path", FileUtils.copyToDirectory(mediaPath, SdkHolder.getSdk().getSessionToken()).getAbsolutePath());
            sdkRequest.putData("duration", Long.valueOf(mediaLength));
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (StringUtils.isNotEmpty(text)) {
            // The text is trimmed only after the emptiness check, so whitespace-only text such as
            // three spaces passes validation and is sent as an empty string.
            sdkRequest.putData("text", text.trim());
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            sdkRequest.putData("mentioned_user_ids", mentionedUserIds);
        }
        if (binderItem2 != null) {
            // Only the id of the original comment is sent.
            sdkRequest.putData("original_comment", binderItem2.getId());
        }
        if (this.mSdk.isEnabled(this.mPage.getBinderId())) {
            sdkRequest.setSilent(true);
        }
        Log.i(TAG, "createComment(), req={}", sdkRequest);
        this.mSdk.sendRequestAsync(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                BinderItem2 binderItem2 = null;
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        // The result is a fresh BinderItem2 built from item_id and the page's
                        // object id. A success without data completes with null.
                        String itemId = data.getString("item_id");
                        binderItem2 = new BinderItem2();
                        binderItem2.setEntityId(itemId);
                        binderItem2.setObjectId(PageRepository.this.mPage.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(binderItem2);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void createSignatureElement(String svgTag, int type, final Callback<PageElement> callback) {
        if (svgTag == null) {
            Log.w(TAG, "createSignatureElement: no svg tag!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("CREATE_PAGE_SIGNATURE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        if (this.mSdk.isEnabled(this.mPage.getBinderId())) {
            sdkRequest.setSilent(true);
        }
        sdkRequest.putData("svg_tag", svgTag);
        sdkRequest.putData("type", Integer.valueOf(type));
        Log.i(TAG, "createSignatureElement(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                SignatureField signatureField = null;
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        String elementId = data.getString("element_id");
                        signatureField = new SignatureField();
                        signatureField.setEntityId(elementId);
                        signatureField.setObjectId(PageRepository.this.mPage.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(signatureField);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void createSignee(User2 user2, Callback<SignatureRequest> callback) {
        if (user2 == null) {
            Log.w(TAG, "createSignee: no member object!");
        } else if (this.mPage == null || this.mPage.getBinder() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
        } else {
            SignatureRequest signeeByUserId = getSigneeByUserId(user2);
            // This lookup runs again even when assignSignatureElementTo has already looked up the
            // same member before calling here.
            if (signeeByUserId == null || StringUtil.isNullOrEmpty(signeeByUserId.getId())) {
                SdkRequest sdkRequest = new SdkRequest("CREATE_SIGNATURE_SIGNEE");
                sdkRequest.setRequestId(UUID.randomUUID().toString());
                sdkRequest.setItemId(this.mPage.getBinder().getId());
                sdkRequest.setObjectId(this.mPage.getObjectId());
                // Same key choice as getSigneeByUserId: user id when present, email otherwise.
                if (StringUtils.isEmpty(user2.getUserId())) {
                    sdkRequest.putData("email", user2.getEmail());
                } else {
                    sdkRequest.putData("user_id", user2.getUserId());
                }
                Log.i(TAG, "createSignee: req={}", sdkRequest);
                this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                    @Override
                    public void onItem(SdkResponse sdkResponse, String requestId) {
                        SignatureRequest signatureRequest = null;
                        if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                            JsonWrapper data = sdkResponse.getData();
                            if (data != null) {
                                String signeeId = data.getString("signee_id");
                                signatureRequest = new SignatureRequest();
                                signatureRequest.setEntityId(signeeId);
                                signatureRequest.setObjectId(PageRepository.this.mPage.getObjectId());
                            }
                            if (callback != null) {
                                callback.onCompleted(signatureRequest);
                            }
                        } else if (callback != null) {
                            callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                        }
                    }
                });
                return;
            }
            Log.i(TAG, "No need to create signee as it was existed.");
            callback.onCompleted(signeeByUserId);
        }
    }

    @Override
    public void createSigneeByEmail(String email, Callback<SignatureRequest> callback) {
        if (StringUtils.isEmpty(email)) {
            Log.w(TAG, "createSignee: email must not be empty!");
            if (callback != null) {
                callback.onError(404, "Email is empty");
            }
        } else if (this.mPage == null || this.mPage.getBinder() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
        } else {
            SignatureRequest signeeByEmail = getSigneeByEmail(email);
            if (signeeByEmail == null || StringUtil.isNullOrEmpty(signeeByEmail.getId())) {
                SdkRequest sdkRequest = new SdkRequest("CREATE_SIGNATURE_SIGNEE");
                sdkRequest.setRequestId(UUID.randomUUID().toString());
                sdkRequest.setItemId(this.mPage.getBinder().getId());
                sdkRequest.setObjectId(this.mPage.getObjectId());
                // The email is known to be non-empty by this point, so this branch is always
                // taken.
                if (!StringUtils.isEmpty(email)) {
                    sdkRequest.putData("email", email);
                }
                Log.i(TAG, "createSignee: req={}", sdkRequest);
                this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                    @Override
                    public void onItem(SdkResponse sdkResponse, String requestId) {
                        SignatureRequest signatureRequest = null;
                        if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                            JsonWrapper data = sdkResponse.getData();
                            if (data != null) {
                                String signeeId = data.getString("signee_id");
                                signatureRequest = new SignatureRequest();
                                signatureRequest.setEntityId(signeeId);
                                signatureRequest.setObjectId(PageRepository.this.mPage.getObjectId());
                            }
                            if (callback != null) {
                                callback.onCompleted(signatureRequest);
                            }
                        } else if (callback != null) {
                            callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                        }
                    }
                });
                return;
            }
            Log.i(TAG, "No need to create signee as it was existed.");
            callback.onCompleted(signeeByEmail);
        }
    }

    @Override
    public void createSignees(JSONArray jSONArray, final Callback<SignatureRequest> callback) {
        if (this.mPage == null || this.mPage.getBinder() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("CREATE_SIGNATURE_SIGNEES");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getBinder().getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("signees", jSONArray);
        Log.i(TAG, "createSignee: req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * Links a signature element to a signee. The request's item id is the element id rather than
     * the page id, and the signee id travels as data. Any null input only logs and leaves the
     * callback uncalled.
     */
    private void assignSignatureElementToSignee(PageElement pageElement, SignatureRequest signatureRequest, final Callback<Void> callback) {
        if (pageElement == null) {
            Log.w(TAG, "assignSignatureElementTo: no element!");
        } else if (signatureRequest == null) {
            Log.w(TAG, "assignSignatureElementTo: no signee!");
        } else if (this.mPage == null) {
            Log.w(TAG, "assignSignatureElementTo: <mPage> cannot be null!");
        } else {
            SdkRequest sdkRequest = new SdkRequest("ASSIGN_PAGE_SIGNATURE_ELEMENT");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setItemId(pageElement.getId());
            sdkRequest.setObjectId(this.mPage.getObjectId());
            sdkRequest.putData("signee_id", signatureRequest.getId());
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String requestId) {
                    if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            });
        }
    }

    @Override
    public void deleteComment(BinderItem2 binderItem2, final Callback<Void> callback) {
        if (binderItem2 == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        SdkRequest sdkRequest = new SdkRequest("DELETE_PAGE_COMMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("comment_id", binderItem2.getId());
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteElement(PageElement pageElement, Callback<Void> callback) {
        deleteElements(Arrays.asList(pageElement), callback);
    }

    /**
     * Deletes any number of elements in one request carrying their ids. mElements is not changed
     * here; cached entries leave it when a DELETE update arrives through the listElements
     * listener. A null or empty list only logs, and the callback is not called.
     */
    public void deleteElements(List<PageElement> elements, final Callback<Void> callback) {
        if (elements == null || elements.isEmpty()) {
            Log.w(TAG, "deleteElements(), <elements> cannot be empty!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("DELETE_PAGE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        ArrayList arrayList = new ArrayList();
        for (PageElement pageElement : elements) {
            // Only ids are sent; the element objects themselves are left untouched.
            arrayList.add(pageElement.getId());
        }
        sdkRequest.putData("elements", arrayList);
        Log.i(TAG, "deleteElements(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteSignatureElements(List<PageElement> elements, final Callback<Void> callback) {
        if (elements == null || elements.isEmpty()) {
            Log.w(TAG, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("DELETE_PAGE_SIGNATURE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        ArrayList arrayList = new ArrayList();
        for (PageElement pageElement : elements) {
            arrayList.add(pageElement.getId());
        }
        sdkRequest.putData("elements", arrayList);
        Log.i(TAG, "deleteSignatureElements(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void listElements(final Callback<List<PageElement>> callback) {
        // Clearing first means every element in the next listing becomes a new object, so
        // references kept from an earlier listing are no longer the cached ones.
        this.mElements.clear();
        cancelElementsRequest();
        SdkRequest sdkRequest = new SdkRequest("RETRIEVE_LIST");
        // The earlier id was unregistered just above, so deliveries addressed to it no longer
        // reach a listener of this instance.
        this.mElementsRequestId = UUID.randomUUID().toString();
        this.mSdk.loadItem(this.mElementsRequestId, new BinderSdkApi.ItemUpdateCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                PageRepository.this.handleElementsUpdate(sdkResponse);
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String requestId) {
                PageRepository.this.handleElementsResponse(sdkResponse, callback);
            }
        });
        sdkRequest.setRequestId(this.mElementsRequestId);
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("property", "elements");
        // The request names the property to list and is flagged as a subscription. Its listener
        // stays registered until cancelElementsRequest runs.
        sdkRequest.setSubscribe(true);
        this.mSdk.send(sdkRequest);
    }

    @Override
    public void listPositionComments(final Callback<List<CommentPosition>> callback) {
        cancelPositionCommentsRequest();
        SdkRequest sdkRequest = new SdkRequest("RETRIEVE_LIST");
        this.mPositionCommentsRequestId = UUID.randomUUID().toString();
        this.mSdk.loadItem(this.mPositionCommentsRequestId, new BinderSdkApi.ItemUpdateCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                PageRepository.this.handlePositionCommentsUpdate(sdkResponse);
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String requestId) {
                PageRepository.this.handlePositionCommentsResponse(sdkResponse, callback);
            }
        });
        sdkRequest.setRequestId(this.mPositionCommentsRequestId);
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("property", "page_position_comments");
        sdkRequest.setSubscribe(true);
        this.mSdk.send(sdkRequest);
    }

    @Override
    public void rotatePage(long degrees, final Callback<Void> callback) {
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("rotate", Long.valueOf(degrees));
        Log.i(TAG, "rotate(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void removePageEditorLock(final Callback<Void> callback) {
        SdkRequest sdkRequest = new SdkRequest("REMOVE_PAGE_EDITOR_LOCK");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void renamePage(String newName, final Callback<Void> callback) {
        if (StringUtils.isEmpty(newName)) {
            Log.w(TAG, "<name> cannot be empty!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("new_name", newName);
        Log.i(TAG, "rename(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void requestPageEditor(final Callback<Void> callback) {
        SdkRequest sdkRequest = new SdkRequest("REQUEST_PAGE_EDITOR_LOCK");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        Log.i(TAG, "requestPageEditor(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void signElement(SignatureField signatureField, String svgTag, String resourceName, String resourcePath, final Callback<Void> callback) {
        Log.i(TAG, "signElement() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", signatureField, svgTag, resourceName, resourcePath, callback);
        if (signatureField == null) {
            Log.w(TAG, "signElementOffline: no signature element");
        } else if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourcePath)) {
            // Example: a resourceName with an empty resourcePath takes this branch, so nothing is
            // uploaded. A null svgTag here makes updateSignatureElementState return without
            // calling the callback.
            updateSignatureElementState(signatureField, svgTag, signatureField.isSignedFlag(), callback);
        } else {
            uploadSignatureElementResource(signatureField, svgTag, resourceName, resourcePath, false, callback);
        }
    }

    @Override
    public void signElementOffline(SignatureField signatureField, String svgTag, String resourceName, String resourcePath, final Callback<Void> callback) {
        Log.i(TAG, "signElementOffline() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", signatureField, svgTag, resourceName, resourcePath, callback);
        if (signatureField == null) {
            Log.w(TAG, "signElementOffline: no signature element");
        } else if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourcePath)) {
            // The signed flag is forced to false when svgTag is null. Example: a field flagged
            // signed but given no tag is written as unsigned, and svg_tag is left out of the
            // request.
            updateSignatureElementOffline(signatureField, svgTag, svgTag != null && signatureField.isSignedFlag(), callback);
        } else {
            uploadSignatureElementResource(signatureField, svgTag, resourceName, resourcePath, true, callback);
        }
    }

    @Override
    public void unassignSignatureElement(PageElement pageElement, final Callback<Void> callback) {
        if (pageElement == null) {
            Log.w(TAG, "unassignSignatureElement: no element!");
        } else if (this.mPage == null) {
            Log.w(TAG, "unassignSignatureElement: <mPage> cannot be null!");
        } else {
            SdkRequest sdkRequest = new SdkRequest("UNASSIGN_PAGE_SIGNATURE_ELEMENT");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setItemId(pageElement.getId());
            sdkRequest.setObjectId(this.mPage.getObjectId());
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String requestId) {
                    if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            });
        }
    }

    @Override
    public void updateComment(BinderItem2 binderItem2, String text, List<String> mentionedUserIds, Callback<Void> callback) {
        updateCommentPosition(binderItem2, -1, -1, text, mentionedUserIds, callback);
    }

    @Override
    public void updateCommentPosition(BinderItem2 binderItem2, int x, int y, String text, List<String> mentionedUserIds, final Callback<Void> callback) {
        if (binderItem2 == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE_COMMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        // This call comes after the page id was set, so the comment's id is the item id value set
        // last.
        sdkRequest.setItemId(binderItem2.getId());
        if (!StringUtils.isEmpty(text)) {
            sdkRequest.putData("text", text.trim());
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            sdkRequest.putData("mentioned_user_ids", mentionedUserIds);
        }
        // Only coordinates of zero or more pass. Example: x 5 and y -3 send index_x 5 and no
        // index_y.
        if (x != -1 && x >= 0) {
            sdkRequest.putData("index_x", Integer.valueOf(x));
        }
        if (y != -1 && y >= 0) {
            sdkRequest.putData("index_y", Integer.valueOf(y));
        }
        // is_modified reflects whether text was passed at all. Example: an empty string gives true
        // while sending no text, and null gives false.
        sdkRequest.putData("is_modified", Boolean.valueOf(text != null));
        Log.i(TAG, "updateComment(), req={}", sdkRequest);
        this.mSdk.sendRequestAsync(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void updateElement(PageElement pageElement, String svgTag, List<String> resourceNames, List<String> resourcePaths, final Callback<PageElement> callback) {
        if (pageElement == null || svgTag == null) {
            Log.w(TAG, "updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(pageElement.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("svg_tag", svgTag);
        sdkRequest.putData("resource_names", resourceNames);
        ArrayList arrayList = new ArrayList();
        if (resourcePaths != null) {
            for (String resourcePath : resourcePaths) {
                if (!StringUtils.isEmpty(resourcePath)) {
                    arrayList.add(FileUtils.copyToDirectory(resourcePath, SdkHolder.getSdk().getSessionToken()).getAbsolutePath());
                }
            }
        }
        sdkRequest.putData("resource_paths", arrayList);
        Log.i(TAG, "updateElement(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                PageElement pageElement = null;
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        String itemId = data.getString("item_id");
                        pageElement = PageRepository.this.mElements.get(itemId);
                        if (pageElement == null) {
                            pageElement = new PageElement();
                            pageElement.setEntityId(itemId);
                            pageElement.setObjectId(PageRepository.this.mPage.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(pageElement);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void updateSignatureElement(PageElement pageElement, String svgTag, List<String> resourceNames, List<String> resourcePaths, final Callback<Void> callback) {
        if (pageElement == null || svgTag == null) {
            Log.w(TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(pageElement.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("svg_tag", svgTag);
        sdkRequest.putData("resource_names", resourceNames);
        ArrayList arrayList = new ArrayList();
        if (resourcePaths != null) {
            for (String resourcePath : resourcePaths) {
                if (!StringUtils.isEmpty(resourcePath)) {
                    arrayList.add(FileUtils.copyToDirectory(resourcePath, SdkHolder.getSdk().getSessionToken()).getAbsolutePath());
                }
            }
        }
        sdkRequest.putData("resource_paths", arrayList);
        Log.i(TAG, "updateSignatureElement(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * Writes a signature field's state through LOCAL_UPDATE_SIGNATURE_ELEMENT. An empty svgTag is
     * left out. A null element or page only logs.
     */
    private void updateSignatureElementOffline(PageElement pageElement, String svgTag, boolean isSigned, final Callback<Void> callback) {
        Log.i(TAG, "updateSignatureElementOffline() called with: element = {}, svgTag = {}, isSigned = {}, callback = {}", pageElement, svgTag, isSigned, callback);
        if (pageElement == null) {
            Log.w(TAG, "updateSignatureElementOffline: no page element!");
        } else if (this.mPage == null) {
            Log.w(TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
        } else {
            SdkRequest sdkRequest = new SdkRequest("LOCAL_UPDATE_SIGNATURE_ELEMENT");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setItemId(pageElement.getId());
            sdkRequest.setObjectId(this.mPage.getObjectId());
            if (!StringUtils.isEmpty(svgTag)) {
                sdkRequest.putData("svg_tag", svgTag);
            }
            // is_signed is sent for both values, so a false flag is written as well.
            sdkRequest.putData("is_signed", Boolean.valueOf(isSigned));
            Log.i(TAG, "updateSignatureElementOffline: req={}", sdkRequest);
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String requestId) {
                    if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            });
        }
    }

    /**
     * Online state write under UPDATE_PAGE_SIGNATURE_ELEMENT, sending svg_tag and is_signed but no
     * resources. A null element or tag only logs, and the callback is not called.
     */
    private void updateSignatureElementState(PageElement pageElement, String svgTag, boolean isSigned, final Callback<Void> callback) {
        Log.i(TAG, "updateSignatureElement() called with: element = {}, svgTag = {}, isLocalSigned = {}, callback = {}", pageElement, svgTag, isSigned, callback);
        if (pageElement == null || svgTag == null) {
            Log.w(TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(pageElement.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("svg_tag", svgTag);
        sdkRequest.putData("is_signed", Boolean.valueOf(isSigned));
        Log.i(TAG, "updateSignatureElement(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void updateSigneeInitials(SignatureRequest signatureRequest, String initialsText, boolean isClearSignature, final Callback<Void> callback) {
        if (signatureRequest != null) {
            if (this.mPage == null) {
                Log.w(TAG, "updateSigneeInitials: <mPage> cannot be null!");
                callback.onError(404, "");
                return;
            }
            SdkRequest sdkRequest = new SdkRequest("BOARD_REQUEST_SIGNEE_UPDATE");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setItemId(signatureRequest.getId());
            sdkRequest.setObjectId(this.mPage.getObjectId());
            sdkRequest.putData("initials_text", initialsText);
            sdkRequest.putData("is_clear_signature", Boolean.valueOf(isClearSignature));
            Log.i(TAG, "updateSigneeInitials: req={}", sdkRequest);
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String requestId) {
                    if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            });
        }
    }

    @Override
    public void updateSigneeSignature(SignatureRequest signatureRequest, String resourcePath, String resourceName, final Callback<Void> callback) {
        if (signatureRequest != null) {
            if (this.mPage == null) {
                Log.w(TAG, "updateSigneeSignature: <mPage> cannot be null!");
                callback.onError(404, "");
                return;
            }
            SdkRequest sdkRequest = new SdkRequest("BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setItemId(signatureRequest.getId());
            sdkRequest.setObjectId(this.mPage.getObjectId());
            sdkRequest.putData("resource_path", resourcePath);
            sdkRequest.putData("resource_name", resourceName);
            Log.i(TAG, "updateSigneeSignature: req={}", sdkRequest);
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String requestId) {
                    if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            });
        }
    }

    @Override
    public void submitSigneeViewTime(SignatureRequest signatureRequest, final Callback<Void> callback) {
        if (signatureRequest != null) {
            SdkRequest sdkRequest = new SdkRequest("SUBMIT_SIGNEE_VIEW_TIME");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setItemId(signatureRequest.getId());
            sdkRequest.setObjectId(this.mPage.getObjectId());
            Log.i(TAG, "submitSigneeViewTime: req={}", sdkRequest);
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String requestId) {
                    if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            });
        }
    }

    @Override
    public void updateVector(String filePath, boolean generateFeed, final Callback<Void> callback) {
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "updateVector(), <filePath> cannot be empty!");
            return;
        }
        File copyToDirectory = FileUtils.copyToDirectory(filePath, this.mSdk.getSessionToken());
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE_VECTOR");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("file_path", copyToDirectory.getAbsolutePath());
        sdkRequest.putData("generate_feed", Boolean.valueOf(generateFeed));
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void uploadSignatureElementResource(final SignatureField signatureField, final String svgTag, String resourceName, String resourcePath, final boolean isOffline, final Callback<Void> callback) {
        Log.i(TAG, "uploadSignatureElementResource() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, isOffline = {}, callback = {}", signatureField, svgTag, resourceName, resourcePath, isOffline, callback);
        if (this.mPage == null) {
            Log.w(TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        // The upload addresses the page, while the follow-up state write addresses the field's own
        // id.
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        if (!StringUtils.isEmpty(resourceName)) {
            sdkRequest.putData("resource_name", resourceName);
        }
        if (!StringUtils.isEmpty(resourcePath)) {
            sdkRequest.putData("resource_path", resourcePath);
        }
        Log.i(TAG, "uploadSignatureElementResource(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            // The callback parameter is named requestId here, so it does not shadow the svg tag
            // captured as svgTag, which the follow-up update below relies on.
            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    // Unlike signElementOffline, this path passes the signed flag unchanged even
                    // when svgTag is null.
                    if (isOffline) {
                        PageRepository.this.updateSignatureElementOffline(signatureField, svgTag, signatureField.isSignedFlag(), callback);
                    } else {
                        PageRepository.this.updateSignatureElementState(signatureField, svgTag, signatureField.isSignedFlag(), callback);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }
}
