/*
 * Adds onResult, taking a key, request id and id, and onError to BinderApi.PublicUrlCallback.
 */
package com.belrazo.binder.service;

public interface ResultHandler extends BinderApi.PublicUrlCallback {
    void onResult(String key, String requestId, String id);

    void onError(int errCode, String errMessage);
}
