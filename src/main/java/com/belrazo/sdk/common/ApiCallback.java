package com.belrazo.sdk.common;

/**
 * Result of an asynchronous SDK call: either onCompleted with the result or onError with a code
 * and a message.
 */
public interface ApiCallback<T> {

    void onCompleted(T result);

    void onError(int errorCode, String errorMsg);
}
