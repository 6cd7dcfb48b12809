/*
 * A Callback that also receives progress reports as strings.
 */
package com.belrazo.binder.service;

public interface ProgressCallback<T> extends Callback<T> {
    void onProgress(String str);
}
