package com.belrazo.meetsdk;

/**
 * The helper callback interface to comply with the asynchronous API.
 *
 * Callback interface has two methods, onCompleted and onFailed.
 *
 * onCompleted method means this operation already is complete.
 * onFailed method means this operation error occurs.
 */
public interface Callback<T> {

    /**
     * The method will be called when everything is done well,
     *
     * @param response
     */
    void onCompleted(T response);

    /**
     * The method will be called if something failed.
     *
     * @param error
     */
    void onFailed(MeetError error);
}
