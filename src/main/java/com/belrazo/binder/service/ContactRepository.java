/*
 * Keeps an in-memory map of the current user's contacts, filled from SDK RETRIEVE_LIST responses,
 * and answers lookups by user id or phone number against it. registerListener must be called
 * first, since the two listing methods throw when no SDK is set. listCategories opens a subscribed
 * request. Its first response fills the map and completes the callback, while later pushes apply
 * ADD, UPDATE and DELETE changes and notify the listener. cleanup or a new listCategories
 * unregisters that subscription. Both lookups check the user's own profile before the contacts.
 */
package com.belrazo.binder.service;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkApi.ItemCallback;
import com.belrazo.isdk.BinderSdkApi.ItemUpdateCallback;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ContactRepository implements CategoryRepository {
    private static final String TAG = "v1";
    /**
     * Contacts keyed by contact user id. An id that arrives again reuses its existing object, and
     * the lookups iterate the map under its own lock.
     */
    private final Map<String, BasicUser> contacts = new HashMap<>();
    private BinderSdkApi sdk;
    private CategoryListener listener;
    /**
     * Id of the live subscribed request from listCategories, or null when none is registered;
     * cancelPendingRequest uses it to unregister.
     */
    private String pendingRequestId;

    @Override
    public void cleanup() {
        // Drops the contact subscription so no further pushes reach this repository; the contacts
        // map itself is left as it is.
        cancelPendingRequest();
    }

    @Override
    public void registerListener(BinderSdkApi binderSdkApi, CategoryListener callback) {
        this.sdk = binderSdkApi;
        this.listener = callback;
    }

    @Override
    public void listCategories(final Callback<Collection<BasicUser>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // Only one subscription is kept: any earlier one is unregistered before a fresh random id
        // replaces it.
        cancelPendingRequest();
        SdkRequest sdkRequest = new SdkRequest("RETRIEVE_LIST");
        pendingRequestId = UUID.randomUUID().toString();
        // The callback is registered with the SDK under the new id, the same id that is set on the
        // request below and later passed to unregister.
        sdk.loadItem(pendingRequestId, new ItemUpdateCallback() {
            @Override
            public void onItemUpdated(SdkResponse response, String requestId) {
                // The first response merges the listed ids into the map and completes the caller's
                // callback.
                handleContactsLoaded(response, callback);
            }

            @Override
            public void onItem(SdkResponse response, String requestId) {
                // Later pushed responses carry per-contact operations and go to the listener, not
                // to the caller's callback.
                handleContactsUpdate(response);
            }
        });
        sdkRequest.setRequestId(pendingRequestId);
        sdkRequest.setObjectId(sdk.getUserId());
        sdkRequest.putData("property", "contacts");

        // mark this request as the initial contact sync
        sdkRequest.putOption("is_initall_contact", true);

        // The subscription is what makes onItem fire after the initial load.
        sdkRequest.setSubscribe(true);
        sdk.send(sdkRequest);
    }

    @Override
    public void subscribeCategories(final Callback<Collection<BasicUser>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // A one-shot read with no subscription. It leaves pendingRequestId unchanged, so an active
        // listCategories subscription stays registered.
        SdkRequest sdkRequest = new SdkRequest("RETRIEVE_LIST");
        sdkRequest.setRequestId(UUID.randomUUID().toString());
        sdkRequest.setObjectId(sdk.getUserId());
        sdkRequest.putData("property", "contacts");
        sdk.sendRequest(sdkRequest, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                handleContactsLoaded(response, callback);
            }
        });
    }

    @Override
    public void fetchCategory(String id, final Callback<BasicUser> callback) {
        // Null or empty ids are only logged, and no request is sent.
        if (org.apache.commons.lang3.StringUtils.isEmpty(id)) {
            Log.w(TAG, "addContactWithUserId(), <userId> cannot be empty!");
            return;
        }

        // Sends an ADD_CONTACT request for the given id on the current user's object; the response
        // is not read here.
        SdkRequest request = new SdkRequest("ADD_CONTACT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("contact_user_id", id);

        Log.d(TAG, "addContactWithUserId(), request={}", request);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                // do nothing here
            }
        });
    }

    @Override
    public User2 findBinderOf(String id) {
        // A null or empty id returns null. The current user's own id resolves to the profile
        // settings rather than to the contacts map.
        if (org.apache.commons.lang3.StringUtils.isEmpty(id))
            return null;
        if (org.apache.commons.lang3.StringUtils.equals(sdk.getUserId(), id)) {
            return MyProfileInteractorImpl.getInstance().getSettings();
        }
        synchronized (contacts) {
            // Linear scan over all contacts that returns the first one whose user id matches, or
            // null after the loop.
            for (BasicUser entity : contacts.values()) {
                // Assumes every stored contact is a User2; any other BasicUser fails this
                // cast.
                User2 buddy = (User2) entity;
                if (org.apache.commons.lang3.StringUtils.equals(buddy.getUserId(), id)) {
                    return buddy;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized User2 findBinder(String phone) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(phone)) {
            return null;
        }
        //find myself
        User2 buddy = MyProfileInteractorImpl.getInstance().getSettings();
        if (buddy != null && (PhoneNumberUtils.compare(phone, buddy.getPhoneNumber()) ||
                PhoneNumberUtils.compare(phone, buddy.getWorkPhoneNumber()) ||
                PhoneNumberUtils.compare(phone, buddy.getExtensionPhoneNumber()))) {
            return buddy;
        }

        // find it in contacts
        synchronized (contacts) {
            if (contacts != null) {
                // HashMap iteration order is unspecified, so if two contacts share a number either
                // one may be returned.
                for (BasicUser entity : contacts.values()) {
                    buddy = (User2) entity;
                    if (PhoneNumberUtils.compare(phone, buddy.getPhoneNumber()) ||
                            PhoneNumberUtils.compare(phone, buddy.getWorkPhoneNumber()) ||
                            PhoneNumberUtils.compare(phone, buddy.getExtensionPhoneNumber())) {
                        return buddy;
                    }
                }
            }
        }
        return null;
    }

    private void cancelPendingRequest() {
        // Does nothing when no request is pending, so calling cleanup twice, or before any
        // listCategories, is harmless.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(pendingRequestId)) {
            sdk.unregister(pendingRequestId);
            pendingRequestId = null;
        }
    }

    private void handleContactsUpdate(SdkResponse response) {
        // A null response is logged and dropped. A failed response is also ignored, since only the
        // success branch below does any work.
        if (response == null) {
            Log.w(TAG, "handleContactsUpdated(), no response content!!");
            return;
        }

        BasicUser contact;
        // Each list is created only when an entry of that kind appears, so an empty batch triggers
        // no listener calls.
        List<BasicUser> deleted = null, added = null, updated = null;
        if (response.isSuccess()) {
            List<JsonWrapper> contactList = response.getData().getObjectList("contacts");
            if (contactList == null)
                return;

            for (JsonWrapper jsonObj : contactList) {
                String id = jsonObj.getString("id");
                String operation = jsonObj.getString("operation");

                // ADD reuses the existing object for a known id, so a repeated ADD still appears
                // in the batch without adding a second map entry. New entries carry the contact id
                // as entity id and the current user id as object id.
                if ("ADD".equals(operation)) {
                    contact = contacts.get(id);
                    if (contact == null) {
                        contact = new BasicUser();
                        contact.setEntityId(id);
                        contact.setObjectId(sdk.getUserId());
                        contacts.put(id, contact);
                    }
                    if (added == null) {
                        added = new ArrayList<>();
                    }
                    added.add(contact);
                } else if ("UPDATE".equals(operation)) {
                    contact = contacts.get(id);
                    if (contact != null) {
                        if (updated == null) {
                            updated = new ArrayList<>();
                        }
                        updated.add(contact);
                    }
                } else if ("DELETE".equals(operation)) {
                    contact = contacts.remove(id);
                    if (contact != null) {
                        if (deleted == null) {
                            deleted = new ArrayList<>();
                        }
                        deleted.add(contact);
                    }
                }
            }

            // Each non-empty batch is handed to the listener once, after the whole list has been
            // applied to the map; with no listener the map still changes.
            if (listener != null) {
                if (added != null && !added.isEmpty()) {
                    listener.onCategoriesRemoved(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    listener.onCategoriesAdded(updated);
                }
                if (deleted != null && !deleted.isEmpty()) {
                    listener.onCategoriesUpdated(deleted);
                }
            }
        }
    }

    private void handleContactsLoaded(SdkResponse response, Callback<Collection<BasicUser>> callback) {
        // Any status other than SUCCESS goes to onError with the server's code and description,
        // and the map is left untouched.
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {

            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("contacts");
                // Merges only: ids already in the map keep their objects, and contacts missing
                // from this response are not removed.
                for (JsonWrapper obj : objectList) {
                    String userId = obj.getString("id");
                    BasicUser contact = contacts.get(userId);
                    if (contact == null) {
                        contact = new BasicUser(sdk.getUserId(), userId);
                        contacts.put(userId, contact);
                    }
                }
            }
            if (callback != null) {
                // Passes the map's live values view. The callback therefore sees every stored
                // contact, including ones from earlier loads, and later changes to the map show
                // through it.
                callback.onCompleted(contacts.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
