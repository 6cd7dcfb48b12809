package com.belrazo.binder.service;

/**
 * Receives the result of an asynchronous request: the value on success, or an error code and message.
 */
public interface Callback<T> {
    void onCompleted(T t);

    void onError(int errorCode, String message);
}
