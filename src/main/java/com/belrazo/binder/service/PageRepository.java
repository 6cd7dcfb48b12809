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

public class PageRepository implements CommentService {
    private static final String TAG = "d1";

    private Page2 mPage;

    private CommentService.CommentServiceCallback mCallback;

    private String mElementsRequestId;

    private String mSubscribeRequestId;

    private String mPendingRequestId;

    private String mPositionCommentsRequestId;

    private BinderSdkApi mSdk = SdkHolder.getSdk();

    private Map<String, PageElement> mElements = new HashMap<>();

    private Map<String, CommentPosition> mPositionComments;

    /**
     * The element map is initialised at its declaration; here only the position-comment map needs
     * creating.
     */
    public PageRepository() {
        new HashMap<>();
        mPositionComments = new HashMap<>();
        new HashMap<>();
    }

    private void cancelElementsRequest() {
        if (StringUtils.isNotEmpty(this.mElementsRequestId)) {
            this.mSdk.unregister(this.mElementsRequestId);
            this.mElementsRequestId = null;
        }
    }

    private void cancelPendingRequest() {
        if (StringUtils.isNotEmpty(this.mPendingRequestId)) {
            this.mSdk.unregister(this.mPendingRequestId);
            this.mPendingRequestId = null;
        }
    }

    private void cancelPositionCommentsRequest() {
        if (StringUtils.isNotEmpty(this.mPositionCommentsRequestId)) {
            this.mSdk.unregister(this.mPositionCommentsRequestId);
            this.mPositionCommentsRequestId = null;
        }
    }

    /**
     * Returns a signee whose id is set only later by the callback, or never if the request fails
     * or has no data. Callers must not expect the id to be set on return.
     */
    private SignatureRequest getSigneeByEmail(String str) {
        if (StringUtils.isEmpty(str)) {
            Log.w(TAG, "getSigneeByEmail: <email> cannot be null!");
            return null;
        } else if (this.mPage == null || this.mPage.getBinder() == null) {
            Log.w(TAG, "getSigneeByEmail: cannot get file object!");
            return null;
        } else {
            // The signee id is filled in when the GET_SIGNEE response arrives.
            SignatureRequest signatureRequest = new SignatureRequest();
            SdkRequest sdkRequest = new SdkRequest("GET_SIGNEE");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setItemId(this.mPage.getBinder().getId());
            sdkRequest.setObjectId(this.mPage.getObjectId());
            sdkRequest.putData("email", str);
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String str) {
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
     * Like getSigneeByEmail, but identifies the user by user id when one is present and falls back
     * to email otherwise.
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
            if (StringUtils.isEmpty(user2.getUserId())) {
                sdkRequest.putData("email", user2.getEmail());
            } else {
                sdkRequest.putData("user_id", user2.getUserId());
            }
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String str) {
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
     * Builds the full element list from a response and reuses cached instances by id. Objects
     * handed out earlier therefore stay the same objects, and new ids are added to the cache.
     */
    private void handleElementsResponse(SdkResponse sdkResponse, Callback<List<PageElement>> callback) {
        if (sdkResponse == null) {
            Log.w(TAG, "handleElementsResponse(), no response content!");
        } else if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            // An empty list is still reported as completed when the response succeeded but had no
            // data or no elements key.
            ArrayList arrayList = new ArrayList();
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("elements");
                if (objectList != null) {
                    for (JsonWrapper jsonWrapper : objectList) {
                        String string = jsonWrapper.getString("id");
                        PageElement pageElement = this.mElements.get(string);
                        if (pageElement == null) {
                            pageElement = new PageElement();
                            pageElement.setEntityId(string);
                            pageElement.setObjectId(this.mPage.getObjectId());
                            this.mElements.put(string, pageElement);
                        }
                        arrayList.add(pageElement);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(arrayList);
            }
        } else if (callback != null) {
            callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
        }
    }

    /**
     * Applies incremental changes to the element cache and reports them grouped by kind. Adds are
     * reported first, then updates, then deletes, and empty groups are not reported.
     */
    private void handleElementsUpdate(SdkResponse sdkResponse) {
        if (sdkResponse == null) {
            Log.w(TAG, "handleElementsUpdate(), no response content!");
        } else if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            ArrayList arrayList = new ArrayList();
            ArrayList<PageElement> arrayList2 = new ArrayList<>();
            ArrayList arrayList3 = new ArrayList();
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("elements");
                if (objectList != null) {
                    for (JsonWrapper jsonWrapper : objectList) {
                        String string = jsonWrapper.getString("id");
                        String string2 = jsonWrapper.getString("operation");
                        if ("ADD".equals(string2)) {
                            // ADD reuses an already cached element with the same id, so a repeated
                            // add does not create a duplicate instance.
                            PageElement pageElement = this.mElements.get(string);
                            if (pageElement == null) {
                                pageElement = new PageElement();
                                pageElement.setEntityId(string);
                                pageElement.setObjectId(this.mPage.getObjectId());
                                this.mElements.put(string, pageElement);
                            }
                            arrayList.add(pageElement);
                        } else if ("UPDATE".equals(string2)) {
                            // UPDATE for an id not in the cache is dropped and not reported.
                            PageElement pageElement2 = this.mElements.get(string);
                            if (pageElement2 != null) {
                                arrayList2.add(pageElement2);
                            }
                        } else if ("DELETE".equals(string2)) {
                            // DELETE removes the element from the cache and reports it only if it
                            // was cached. Unknown ids are ignored, and so are operations other
                            // than the three named.
                            PageElement remove = this.mElements.remove(string);
                            if (remove != null) {
                                arrayList3.add(remove);
                            }
                        }
                    }
                }
            }
            if (this.mCallback != null) {
                if (!arrayList.isEmpty()) {
                    this.mCallback.onPageElementsCreated(arrayList);
                }
                if (!arrayList2.isEmpty()) {
                    this.mCallback.onPageElementsUpdated(arrayList2);
                }
                if (!arrayList3.isEmpty()) {
                    this.mCallback.onPageElementsDeleted(arrayList3);
                }
            }
        }
    }

    /**
     * Translates each page event name into a callback; names it does not recognise are ignored.
     * Several events in one response fire in the order they arrive.
     */
    private void handlePageUpdated(SdkResponse sdkResponse) {
        if (sdkResponse == null) {
            Log.w(TAG, "handlePageUpdated(), no response content!");
        } else if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("event");
                if (objectList != null) {
                    for (JsonWrapper jsonWrapper : objectList) {
                        String string = jsonWrapper.getString("name");
                        if ("PAGE_VECTOR_UPDATED".equals(string)) {
                            if (this.mCallback != null) {
                                this.mCallback.onVectorUpdated();
                            }
                        } else if ("PAGE_UPDATED".equals(string)) {
                            if (this.mCallback != null) {
                                this.mCallback.onPageUpdated();
                            }
                        } else if ("PAGE_DELETED".equals(string) && this.mCallback != null) {
                            this.mCallback.onPageDeleted();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern as handleElementsResponse, applied to position comments and their own cache.
     */
    private void handlePositionCommentsResponse(SdkResponse sdkResponse, Callback<List<CommentPosition>> callback) {
        if (sdkResponse == null) {
            Log.w(TAG, "handlePositionCommentsResponse(), no response content!");
        } else if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            ArrayList arrayList = new ArrayList();
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("page_position_comments");
                if (objectList != null) {
                    for (JsonWrapper jsonWrapper : objectList) {
                        String string = jsonWrapper.getString("id");
                        CommentPosition commentPosition = this.mPositionComments.get(string);
                        if (commentPosition == null) {
                            commentPosition = new CommentPosition();
                            commentPosition.setEntityId(string);
                            commentPosition.setObjectId(this.mPage.getObjectId());
                            this.mPositionComments.put(string, commentPosition);
                        }
                        arrayList.add(commentPosition);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(arrayList);
            }
        } else if (callback != null) {
            callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
        }
    }

    /**
     * Same add/update/delete rules as handleElementsUpdate, applied to the position-comment cache
     * and reported through the comment callbacks.
     */
    private void handlePositionCommentsUpdate(SdkResponse sdkResponse) {
        if (sdkResponse == null) {
            Log.w(TAG, "handlePositionCommentsUpdate(), no response content!");
        } else if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            ArrayList arrayList = new ArrayList();
            ArrayList<CommentPosition> arrayList2 = new ArrayList<>();
            ArrayList arrayList3 = new ArrayList();
            JsonWrapper data = sdkResponse.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("page_position_comments");
                if (objectList != null) {
                    for (JsonWrapper jsonWrapper : objectList) {
                        String string = jsonWrapper.getString("id");
                        String string2 = jsonWrapper.getString("operation");
                        if ("ADD".equals(string2)) {
                            CommentPosition commentPosition = this.mPositionComments.get(string);
                            if (commentPosition == null) {
                                commentPosition = new CommentPosition();
                                commentPosition.setEntityId(string);
                                commentPosition.setObjectId(this.mPage.getObjectId());
                                this.mPositionComments.put(string, commentPosition);
                            }
                            arrayList.add(commentPosition);
                        } else if ("UPDATE".equals(string2)) {
                            CommentPosition commentPosition2 = this.mPositionComments.get(string);
                            if (commentPosition2 != null) {
                                arrayList2.add(commentPosition2);
                            }
                        } else if ("DELETE".equals(string2)) {
                            CommentPosition remove = this.mPositionComments.remove(string);
                            if (remove != null) {
                                arrayList3.add(remove);
                            }
                        }
                    }
                }
            }
            if (this.mCallback != null) {
                if (!arrayList.isEmpty()) {
                    this.mCallback.onCommentsAdded(arrayList);
                }
                if (!arrayList2.isEmpty()) {
                    this.mCallback.onCommentsUpdated(arrayList2);
                }
                if (!arrayList3.isEmpty()) {
                    this.mCallback.onCommentsDeleted(arrayList3);
                }
            }
        }
    }

    @Override
    public void subscribe() {
        SdkRequest sdkRequest = new SdkRequest("SUBSCRIBE_BOARD_PAGE");
        if (StringUtils.isEmpty(this.mSubscribeRequestId)) {
            this.mSubscribeRequestId = UUID.randomUUID().toString();
            this.mSdk.loadItem(this.mSubscribeRequestId, new BinderSdkApi.ItemUpdateCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String str) {
                    PageRepository.this.handlePageUpdated(sdkResponse);
                }

                @Override
                public void onItemUpdated(SdkResponse sdkResponse, String str) {
                }
            });
        }
        sdkRequest.setRequestId(this.mSubscribeRequestId);
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        Log.i(TAG, "subscribe(), req={}", sdkRequest);
        this.mSdk.send(sdkRequest);
    }

    /**
     * Sends the unsubscribe request without waiting for an answer, then drops the listener
     * registration so a later subscribe registers again.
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
        this.mSdk.sendRequest(sdkRequest, null);
        if (StringUtils.isNotEmpty(this.mSubscribeRequestId)) {
            this.mSdk.unregister(this.mSubscribeRequestId);
            this.mSubscribeRequestId = null;
        }
    }

    @Override
    public void assignSignatureElementTo(final PageElement pageElement, User2 user2, final Callback<Void> callback) {
        if (user2 == null) {
            // Returns without calling the callback when there is no user.
            Log.w(TAG, "assignSignatureElementTo: no signee!");
            return;
        }
        SignatureRequest signeeByUserId = getSigneeByUserId(user2);
        // The lookup fills its id from an asynchronous response, so the id may still be empty at
        // this point. That leads down the create path.
        if (signeeByUserId == null || StringUtil.isNullOrEmpty(signeeByUserId.getId())) {
            createSignee(user2, new Callback<SignatureRequest>() {

                @Override
                public void onCompleted(SignatureRequest signatureRequest) {
                    Log.i(TAG, "onCompleted");
                    // A null signee from a successful create finishes silently: neither assignment
                    // nor the caller's callback runs.
                    if (signatureRequest != null) {
                        PageRepository.this.assignSignatureElementToSignee(pageElement, signatureRequest, callback);
                    }
                }

                @Override
                public void onError(int i, String str) {
                    Log.e(TAG, "onError: errorCode={}, message={}", Integer.valueOf(i), str);
                    if (callback != null) {
                        callback.onError(i, str);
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

    /**
     * Cancels all registrations and unsubscribes. The page and callback remain set, so this
     * instance can be attached or listed again.
     */
    @Override
    public void cleanup() {
        cancelElementsRequest();
        cancelPendingRequest();
        cancelPositionCommentsRequest();
        unsubscribe();
    }

    @Override
    public void createComment(String str, List<String> list, String str2, long j2, Callback<BinderItem2> callback) {
        createReplyComment(str, list, str2, j2, null, callback);
    }

    @Override
    public void createPositionComment(int i, int i2, String str, String str2, long j2, List<String> list, final Callback<CommentPosition> callback) {
        Log.i(TAG, "createPositionComment() called with: x = {}, y = {}, text = {}, mediaPath = {}, mediaLength = {}, callback = {}", Integer.valueOf(i), Integer.valueOf(i2), str, str2, Long.valueOf(j2), callback);
        SdkRequest sdkRequest = new SdkRequest("CREATE_PAGE_COMMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        if (StringUtils.isNotEmpty(str2)) {
            // The file is copied into the session-token directory and the copy's path is sent, so
            // the original may be moved afterwards.
            sdkRequest.putData("path", FileUtils.copyToDirectory(str2, SdkHolder.getSdk().getSessionToken()).getAbsolutePath());
            sdkRequest.putData("duration", Long.valueOf(j2));
        } else if (StringUtils.isEmpty(str)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (StringUtils.isNotEmpty(str)) {
            sdkRequest.putData("text", str);
        }
        sdkRequest.putData("index_x", Integer.valueOf(i));
        sdkRequest.putData("index_y", Integer.valueOf(i2));
        if (list != null && !list.isEmpty()) {
            sdkRequest.putData("mentioned_user_ids", list);
        }
        if (this.mSdk.isEnabled(this.mPage.getBinderId())) {
            sdkRequest.setSilent(true);
        }
        Log.i(TAG, "createPositionComment(), req={}", sdkRequest);
        this.mSdk.sendRequestAsync(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
                CommentPosition commentPosition = null;
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        String string = data.getString("comment_id");
                        CommentPosition commentPosition2 = new CommentPosition();
                        commentPosition2.setEntityId(string);
                        commentPosition2.setObjectId(PageRepository.this.mPage.getObjectId());
                        commentPosition = commentPosition2;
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
    public void createElement(String str, int i, List<String> list, List<String> list2, final Callback<PageElement> callback) {
        if (StringUtils.isEmpty(str)) {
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
        sdkRequest.putData("svg_tag", str);
        sdkRequest.putData("type", Integer.valueOf(i));
        if (list != null) {
            sdkRequest.putData("resource_names", list);
        }
        ArrayList arrayList = new ArrayList();
        if (list2 != null) {
            for (String str2 : list2) {
                if (!StringUtils.isEmpty(str2)) {
                    arrayList.add(FileUtils.copyToDirectory(str2, SdkHolder.getSdk().getSessionToken()).getAbsolutePath());
                }
            }
        }
        sdkRequest.putData("resource_paths", arrayList);
        Log.i(TAG, "createElement(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
                PageElement pageElement = null;
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        String string = data.getString("item_id");
                        // Returns the cached element when the listing already knows the new id,
                        // otherwise a new uncached one.
                        pageElement = (PageElement) PageRepository.this.mElements.get(string);
                        if (pageElement == null) {
                            pageElement = new PageElement();
                            pageElement.setEntityId(string);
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
    public void createReplyComment(String str, List<String> list, String str2, long j2, BinderItem2 binderItem2, final Callback<BinderItem2> callback) {
        SdkRequest sdkRequest = new SdkRequest(StringUtils.isEmpty(str2) ? "CREATE_PAGE_COMMENT" : "UPLOAD_PAGE_COMMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        if (StringUtils.isNotEmpty(str2)) {
            sdkRequest.putData("path", FileUtils.copyToDirectory(str2, SdkHolder.getSdk().getSessionToken()).getAbsolutePath());
            sdkRequest.putData("duration", Long.valueOf(j2));
        } else if (StringUtils.isEmpty(str)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (StringUtils.isNotEmpty(str)) {
            // Text is trimmed before sending, whereas createPositionComment sends it untrimmed.
            sdkRequest.putData("text", str.trim());
        }
        if (list != null && !list.isEmpty()) {
            sdkRequest.putData("mentioned_user_ids", list);
        }
        if (binderItem2 != null) {
            // Only the id of the comment replied to is sent.
            sdkRequest.putData("original_comment", binderItem2.getId());
        }
        // Silent is set whenever the SDK reports the binder as enabled.
        if (this.mSdk.isEnabled(this.mPage.getBinderId())) {
            sdkRequest.setSilent(true);
        }
        Log.i(TAG, "createComment(), req={}", sdkRequest);
        this.mSdk.sendRequestAsync(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
                BinderItem2 binderItem2 = null;
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        String string = data.getString("item_id");
                        binderItem2 = new BinderItem2();
                        binderItem2.setEntityId(string);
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
    public void createSignatureElement(String str, int i, final Callback<PageElement> callback) {
        if (str == null) {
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
        sdkRequest.putData("svg_tag", str);
        sdkRequest.putData("type", Integer.valueOf(i));
        Log.i(TAG, "createSignatureElement(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
                SignatureField signatureField = null;
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        // The response key is element_id, not item_id as in createElement.
                        String string = data.getString("element_id");
                        signatureField = new SignatureField();
                        signatureField.setEntityId(string);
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
            // Both early exits only log; the callback is not called.
            Log.w(TAG, "createSignee: no member object!");
        } else if (this.mPage == null || this.mPage.getBinder() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
        } else {
            // The lookup fills its id from an asynchronous response, so an empty id here sends a
            // create request.
            SignatureRequest signeeByUserId = getSigneeByUserId(user2);
            if (signeeByUserId == null || StringUtil.isNullOrEmpty(signeeByUserId.getId())) {
                SdkRequest sdkRequest = new SdkRequest("CREATE_SIGNATURE_SIGNEE");
                sdkRequest.setRequestId(UUID.randomUUID().toString());
                sdkRequest.setItemId(this.mPage.getBinder().getId());
                sdkRequest.setObjectId(this.mPage.getObjectId());
                // A user with no user id is identified by email instead; the request carries
                // exactly one of the two keys.
                if (StringUtils.isEmpty(user2.getUserId())) {
                    sdkRequest.putData("email", user2.getEmail());
                } else {
                    sdkRequest.putData("user_id", user2.getUserId());
                }
                Log.i(TAG, "createSignee: req={}", sdkRequest);
                this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                    @Override
                    public void onItem(SdkResponse sdkResponse, String str) {
                        SignatureRequest signatureRequest = null;
                        if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                            JsonWrapper data = sdkResponse.getData();
                            if (data != null) {
                                String string = data.getString("signee_id");
                                signatureRequest = new SignatureRequest();
                                signatureRequest.setEntityId(string);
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
            // This branch calls the callback without a null check, so a caller reaching it must
            // supply one.
            callback.onCompleted(signeeByUserId);
        }
    }

    @Override
    public void createSigneeByEmail(String str, Callback<SignatureRequest> callback) {
        if (StringUtils.isEmpty(str)) {
            Log.w(TAG, "createSignee: email must not be empty!");
            if (callback != null) {
                callback.onError(404, "Email is empty");
            }
        } else if (this.mPage == null || this.mPage.getBinder() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
        } else {
            SignatureRequest signeeByEmail = getSigneeByEmail(str);
            if (signeeByEmail == null || StringUtil.isNullOrEmpty(signeeByEmail.getId())) {
                SdkRequest sdkRequest = new SdkRequest("CREATE_SIGNATURE_SIGNEE");
                sdkRequest.setRequestId(UUID.randomUUID().toString());
                sdkRequest.setItemId(this.mPage.getBinder().getId());
                sdkRequest.setObjectId(this.mPage.getObjectId());
                // Always true at this point, because empty emails were rejected at the top of the
                // method.
                if (!StringUtils.isEmpty(str)) {
                    sdkRequest.putData("email", str);
                }
                Log.i(TAG, "createSignee: req={}", sdkRequest);
                this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                    @Override
                    public void onItem(SdkResponse sdkResponse, String str) {
                        SignatureRequest signatureRequest = null;
                        if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                            JsonWrapper data = sdkResponse.getData();
                            if (data != null) {
                                String string = data.getString("signee_id");
                                signatureRequest = new SignatureRequest();
                                signatureRequest.setEntityId(string);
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
            // Called without a null check, unlike the error path above.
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
            public void onItem(SdkResponse sdkResponse, String str) {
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
     * Assigns using the element's id as the item id and the page's object id. Any missing input
     * only logs and leaves the callback uncalled.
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
                public void onItem(SdkResponse sdkResponse, String str) {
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
            public void onItem(SdkResponse sdkResponse, String str) {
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
     * One request deletes all given ids. An empty or null list logs and returns without calling
     * back, and a null element in the list throws.
     */
    public void deleteElements(List<PageElement> list, final Callback<Void> callback) {
        if (list == null || list.isEmpty()) {
            Log.w(TAG, "deleteElements(), <elements> cannot be empty!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("DELETE_PAGE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        ArrayList arrayList = new ArrayList();
        for (PageElement pageElement : list) {
            arrayList.add(pageElement.getId());
        }
        sdkRequest.putData("elements", arrayList);
        Log.i(TAG, "deleteElements(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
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
    public void deleteSignatureElements(List<PageElement> list, final Callback<Void> callback) {
        if (list == null || list.isEmpty()) {
            Log.w(TAG, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("DELETE_PAGE_SIGNATURE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        ArrayList arrayList = new ArrayList();
        for (PageElement pageElement : list) {
            arrayList.add(pageElement.getId());
        }
        sdkRequest.putData("elements", arrayList);
        Log.i(TAG, "deleteSignatureElements(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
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
     * Clears the element cache before subscribing, so instances from an earlier listing are not
     * reused. Any earlier listing registration is cancelled first, so only one is active.
     */
    @Override
    public void listElements(final Callback<List<PageElement>> callback) {
        this.mElements.clear();
        cancelElementsRequest();
        SdkRequest sdkRequest = new SdkRequest("RETRIEVE_LIST");
        this.mElementsRequestId = UUID.randomUUID().toString();
        // The listener is registered under the request id before the request is sent, so no
        // response can arrive unhandled.
        this.mSdk.loadItem(this.mElementsRequestId, new BinderSdkApi.ItemUpdateCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
                PageRepository.this.handleElementsUpdate(sdkResponse);
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String str) {
                PageRepository.this.handleElementsResponse(sdkResponse, callback);
            }
        });
        sdkRequest.setRequestId(this.mElementsRequestId);
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("property", "elements");
        // A subscribing request: after the initial list, later changes keep arriving on the same
        // request id until cleanup cancels it.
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
            public void onItem(SdkResponse sdkResponse, String str) {
                PageRepository.this.handlePositionCommentsUpdate(sdkResponse);
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String str) {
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
    public void rotatePage(long j2, final Callback<Void> callback) {
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("rotate", Long.valueOf(j2));
        Log.i(TAG, "rotate(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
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
            public void onItem(SdkResponse sdkResponse, String str) {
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
    public void renamePage(String str, final Callback<Void> callback) {
        if (StringUtils.isEmpty(str)) {
            Log.w(TAG, "<name> cannot be empty!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("new_name", str);
        Log.i(TAG, "rename(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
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
            public void onItem(SdkResponse sdkResponse, String str) {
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
     * Routes signing either to a plain state update or to a resource upload followed by a state
     * update. A null field only logs, and the callback is never called.
     */
    @Override
    public void signElement(SignatureField signatureField, String str, String str2, String str3, final Callback<Void> callback) {
        Log.i(TAG, "signElement() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", signatureField, str, str2, str3, callback);
        if (signatureField == null) {
            Log.w(TAG, "signElementOffline: no signature element");
        } else if (StringUtils.isEmpty(str2) || StringUtils.isEmpty(str3)) {
            // Without both a resource name and path there is nothing to upload, so only the state
            // and tag are sent. The signed flag comes straight from the field.
            updateSignatureElementState(signatureField, str, signatureField.isSignedFlag(), callback);
        } else {
            uploadSignatureElementResource(signatureField, str, str2, str3, false, callback);
        }
    }

    /**
     * Same routing as signElement, but the state change goes through the local-update request
     * instead of the server update.
     */
    @Override
    public void signElementOffline(SignatureField signatureField, String str, String str2, String str3, final Callback<Void> callback) {
        Log.i(TAG, "signElementOffline() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", signatureField, str, str2, str3, callback);
        if (signatureField == null) {
            Log.w(TAG, "signElementOffline: no signature element");
        } else if (StringUtils.isEmpty(str2) || StringUtils.isEmpty(str3)) {
            // Offline signing reports the element as signed only when an svg tag is given. A null
            // tag sends is_signed false even if the field's flag is set.
            updateSignatureElementOffline(signatureField, str, str != null && signatureField.isSignedFlag(), callback);
        } else {
            uploadSignatureElementResource(signatureField, str, str2, str3, true, callback);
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
                public void onItem(SdkResponse sdkResponse, String str) {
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
     * -1 for both coordinates means "leave the position unchanged". updateCommentPosition skips
     * any negative coordinate.
     */
    @Override
    public void updateComment(BinderItem2 binderItem2, String str, List<String> list, Callback<Void> callback) {
        updateCommentPosition(binderItem2, -1, -1, str, list, callback);
    }

    /**
     * A null comment throws rather than calling back, unlike most methods here, which log and
     * return.
     */
    @Override
    public void updateCommentPosition(BinderItem2 binderItem2, int i, int i2, String str, List<String> list, final Callback<Void> callback) {
        if (binderItem2 == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE_COMMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        // This replaces the page id set just above, so the request targets the comment itself
        // while the object id stays the page's.
        sdkRequest.setItemId(binderItem2.getId());
        if (!StringUtils.isEmpty(str)) {
            sdkRequest.putData("text", str.trim());
        }
        if (list != null && !list.isEmpty()) {
            sdkRequest.putData("mentioned_user_ids", list);
        }
        // Only coordinates of zero or more are sent, so -1, or any other negative value, keeps the
        // stored position.
        if (i != -1 && i >= 0) {
            sdkRequest.putData("index_x", Integer.valueOf(i));
        }
        if (i2 != -1 && i2 >= 0) {
            sdkRequest.putData("index_y", Integer.valueOf(i2));
        }
        // is_modified is true whenever text was passed, including an empty string, even though
        // empty text itself is not sent.
        sdkRequest.putData("is_modified", Boolean.valueOf(str != null));
        Log.i(TAG, "updateComment(), req={}", sdkRequest);
        this.mSdk.sendRequestAsync(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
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
    public void updateElement(PageElement pageElement, String str, List<String> list, List<String> list2, final Callback<PageElement> callback) {
        if (pageElement == null || str == null) {
            Log.w(TAG, "updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(pageElement.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("svg_tag", str);
        sdkRequest.putData("resource_names", list);
        ArrayList arrayList = new ArrayList();
        if (list2 != null) {
            for (String str2 : list2) {
                if (!StringUtils.isEmpty(str2)) {
                    arrayList.add(FileUtils.copyToDirectory(str2, SdkHolder.getSdk().getSessionToken()).getAbsolutePath());
                }
            }
        }
        sdkRequest.putData("resource_paths", arrayList);
        Log.i(TAG, "updateElement(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
                PageElement pageElement = null;
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        String string = data.getString("item_id");
                        pageElement = (PageElement) PageRepository.this.mElements.get(string);
                        if (pageElement == null) {
                            pageElement = new PageElement();
                            pageElement.setEntityId(string);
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
    public void updateSignatureElement(PageElement pageElement, String str, List<String> list, List<String> list2, final Callback<Void> callback) {
        if (pageElement == null || str == null) {
            Log.w(TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(pageElement.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("svg_tag", str);
        sdkRequest.putData("resource_names", list);
        ArrayList arrayList = new ArrayList();
        if (list2 != null) {
            for (String str2 : list2) {
                if (!StringUtils.isEmpty(str2)) {
                    arrayList.add(FileUtils.copyToDirectory(str2, SdkHolder.getSdk().getSessionToken()).getAbsolutePath());
                }
            }
        }
        sdkRequest.putData("resource_paths", arrayList);
        Log.i(TAG, "updateSignatureElement(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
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
     * Offline variant: the svg tag is optional here, while updateSignatureElementState requires
     * it. is_signed is always sent.
     */
    private void updateSignatureElementOffline(PageElement pageElement, String str, boolean z, final Callback<Void> callback) {
        Log.i(TAG, "updateSignatureElementOffline() called with: element = {}, svgTag = {}, isSigned = {}, callback = {}", pageElement, str, Boolean.valueOf(z), callback);
        if (pageElement == null) {
            Log.w(TAG, "updateSignatureElementOffline: no page element!");
        } else if (this.mPage == null) {
            Log.w(TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
        } else {
            SdkRequest sdkRequest = new SdkRequest("LOCAL_UPDATE_SIGNATURE_ELEMENT");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setItemId(pageElement.getId());
            sdkRequest.setObjectId(this.mPage.getObjectId());
            if (!StringUtils.isEmpty(str)) {
                sdkRequest.putData("svg_tag", str);
            }
            sdkRequest.putData("is_signed", Boolean.valueOf(z));
            Log.i(TAG, "updateSignatureElementOffline: req={}", sdkRequest);
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String str) {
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
     * Needs both element and svg tag. If either is null it returns without calling the callback,
     * so a caller waiting on it gets no answer.
     */
    private void updateSignatureElementState(PageElement pageElement, String str, boolean z, final Callback<Void> callback) {
        Log.i(TAG, "updateSignatureElement() called with: element = {}, svgTag = {}, isLocalSigned = {}, callback = {}", pageElement, str, Boolean.valueOf(z), callback);
        if (pageElement == null || str == null) {
            Log.w(TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(pageElement.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("svg_tag", str);
        sdkRequest.putData("is_signed", Boolean.valueOf(z));
        Log.i(TAG, "updateSignatureElement(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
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
    public void updateSigneeInitials(SignatureRequest signatureRequest, String str, boolean z, final Callback<Void> callback) {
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
            sdkRequest.putData("initials_text", str);
            sdkRequest.putData("is_clear_signature", Boolean.valueOf(z));
            Log.i(TAG, "updateSigneeInitials: req={}", sdkRequest);
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String str) {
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
    public void updateSigneeSignature(SignatureRequest signatureRequest, String str, String str2, final Callback<Void> callback) {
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
            sdkRequest.putData("resource_path", str);
            sdkRequest.putData("resource_name", str2);
            Log.i(TAG, "updateSigneeSignature: req={}", sdkRequest);
            this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

                @Override
                public void onItem(SdkResponse sdkResponse, String str) {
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
                public void onItem(SdkResponse sdkResponse, String str) {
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
    public void updateVector(String str, boolean z, final Callback<Void> callback) {
        if (StringUtils.isEmpty(str)) {
            Log.w(TAG, "updateVector(), <filePath> cannot be empty!");
            return;
        }
        File copyToDirectory = FileUtils.copyToDirectory(str, this.mSdk.getSessionToken());
        SdkRequest sdkRequest = new SdkRequest("UPDATE_PAGE_VECTOR");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        sdkRequest.putData("file_path", copyToDirectory.getAbsolutePath());
        sdkRequest.putData("generate_feed", Boolean.valueOf(z));
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse sdkResponse, String str) {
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
     * Uploads the signature image first and updates the element's state only after that succeeds.
     * On failure the callback gets the server error and no state update is sent. With no attached
     * page it returns without calling the callback.
     */
    @Override
    public void uploadSignatureElementResource(final SignatureField signatureField, final String str, String str2, String str3, final boolean z, final Callback<Void> callback) {
        Log.i(TAG, "uploadSignatureElementResource() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, isOffline = {}, callback = {}", signatureField, str, str2, str3, Boolean.valueOf(z), callback);
        if (this.mPage == null) {
            Log.w(TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }
        SdkRequest sdkRequest = new SdkRequest("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setItemId(this.mPage.getId());
        sdkRequest.setObjectId(this.mPage.getObjectId());
        // Name and path are sent only when each is present, so either one may be left out of the
        // request.
        if (!StringUtils.isEmpty(str2)) {
            sdkRequest.putData("resource_name", str2);
        }
        if (!StringUtils.isEmpty(str3)) {
            sdkRequest.putData("resource_path", str3);
        }
        Log.i(TAG, "uploadSignatureElementResource(), req={}", sdkRequest);
        this.mSdk.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {

            // The callback parameter is named requestId here, so it does not shadow the svg tag
            // captured as str, which the follow-up update below relies on.
            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    // The flag chosen by the caller decides the follow-up step. Offline sends
                    // LOCAL_UPDATE_SIGNATURE_ELEMENT, online sends UPDATE_PAGE_SIGNATURE_ELEMENT.
                    // Either way, the signed state is read from the field at the moment the upload
                    // succeeds, not when the upload was started.
                    if (z) {
                        PageRepository.this.updateSignatureElementOffline(signatureField, str, signatureField.isSignedFlag(), callback);
                    } else {
                        PageRepository.this.updateSignatureElementState(signatureField, str, signatureField.isSignedFlag(), callback);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }
}
