/*
 * Turns SDK item responses for one request into calls on an EntityCallback. A successful response
 * yields the value of one named property. A pending response yields byte progress, and any other
 * status yields the error code and description. Every branch does nothing when no callback was
 * given.
 */
package com.belrazo.binder.core;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkResponse;

public class PropertyDownloadCallback implements BinderSdkApi.ItemCallback {

    private final String propertyName;
    private final EntityBase.EntityCallback callback;

    public PropertyDownloadCallback(String propertyName, EntityBase.EntityCallback callback) {
        this.propertyName = propertyName;
        this.callback = callback;
    }

    @Override
    public void onItem(SdkResponse response, String id) {
        SdkResponse.ResponseStatus status = response.getStatus();
        if (status == SdkResponse.ResponseStatus.SUCCESS) {
            String propertyValue = null;
            JsonWrapper data = response.getData();
            if (data != null) {
                // With data holding properties {title: "x"} and propertyName "title", the callback
                // gets "x". Missing data, properties or key gives null, which is still reported as
                // completion.
                JsonWrapper properties = data.getObject("properties");
                if (properties != null) {
                    propertyValue = properties.getString(propertyName);
                }
            }
            if (callback != null) {
                callback.onCompleted(id, propertyValue);
            }
        } else if (status == SdkResponse.ResponseStatus.PENDING) {
            // These zeroes remain when data is absent, so progress is then reported as 0 of 0.
            long total = 0;
            long bytes = 0;
            JsonWrapper data = response.getData();
            if (data != null) {
                total = data.getLong("total_bytes");
                bytes = data.getLong("bytes");
            }
            if (callback != null) {
                callback.onProgress(id, bytes, total);
            }
        } else {
            // Any status other than SUCCESS or PENDING counts as an error.
            if (callback != null) {
                int errorCode = response.getErrorCode();
                String errorMessage = response.getErrorDescription();
                callback.onError(id, errorCode, errorMessage);
            }
        }
    }
}
