/*
 * Presents one page element with its svg tag and type, a cached creator wrapper, and a
 * SignatureField view that shares its ids. fetchResourcePath sends a GET_RESOURCE_PATH request for
 * a named resource of this element and reports the path, or the error, through the given callback.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.service.Callback;
import com.belrazo.isdk.BinderSdkApi.ItemCallback;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.model.SdkResponse.ResponseStatus;

import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class PageElement extends EntityBase {

    /**
     * Cached wrapper for getCreator, built on this element's object id.
     */
    private User2 creator;

    public String getSvgTag() {
        return super.getString("svg_tag");
    }

    public int getSvgTagType() {
        return (int) super.getLong("svg_tag_type");
    }

    public User2 getCreator() {
        String creator = super.getString("creator");
        if (!StringUtils.isEmpty(creator)) {
            // Rebuilt only when the stored creator id changes; an empty id resets it to null.
            if (this.creator == null || !StringUtils.equals(this.creator.getId(), creator)) {
                this.creator = new User2(this.objectId, creator);
            }
        } else {
            this.creator = null;
        }
        return this.creator;
    }

    public SignatureField createLinkedEntity() {
        // The field takes this element's entity and object ids, so it addresses the same stored
        // item as a SignatureField.
        SignatureField field = new SignatureField();
        field.setEntityId(getId());
        field.setObjectId(getObjectId());
        return field;
    }

    public void fetchResourcePath(final String resourceName, final Callback<String> callback) {
        // With a null or empty resource name no request is sent and the callback is never called.
        if (!StringUtils.isEmpty(resourceName)) {
            SdkRequest request = new SdkRequest("GET_RESOURCE_PATH");
            String requestId = UUID.randomUUID().toString();
            request.setRequestId(requestId);
            request.setItemId(entityId);
            request.setObjectId(objectId);
            request.putData("resource_name", resourceName);
            store.sendRequest(request, new ItemCallback() {

                @Override
                public void onItem(SdkResponse response, String item) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        JsonWrapper data = response.getData();
                        // On success the path stays null when data or its properties object is
                        // missing, and onCompleted is still called with that null.
                        String path = null;
                        if (data != null) {
                            JsonWrapper properties = data.getObject("properties");
                            if (properties != null) {
                                path = properties.getString("resource_path");
                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(path);
                        }
                    } else {
                        // Any status other than SUCCESS goes to onError with the response's code
                        // and description; on both paths a null callback is skipped.
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }

                    }
                }
            });
        }

    }

}
