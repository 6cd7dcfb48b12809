/*
 * Base presenter that holds a view reference between attachView and detachView or cleanup, and
 * forwards progress and error calls to it only while it is set. newCallbackWithProgress builds
 * service callbacks that log each outcome under the given tag, optionally hide progress, and on
 * error pass the message to the view.
 */
package com.belrazo.binder.base;

import com.belrazo.binder.service.Callback;
import com.belrazo.util.Log;

public abstract class BasePresenter<T extends BaseView, V> implements Presenter<T, V> {
    protected T view;

    @Override
    public void attachView(T v) {
        view = v;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    protected void hideProgress() {
        if (view != null) {
            view.hideProgress();
        }
    }

    protected void showProgress() {
        if (view != null) {
            view.showProgress();
        }
    }

    protected void showError(String errorMsg) {
        if (view != null) {
            view.showError(errorMsg);
        }
    }

    /**
     * Shorthand that always hides progress when the call finishes.
     */
    protected <M> Callback<M> newCallback(final Class<M> clazz, final String tag) {
        return newCallbackWithProgress(clazz, tag, true);
    }

    protected <M> Callback<M> newCallbackWithProgress(final Class<M> clazz, final String tag,
            boolean withProgress) {
        return new Callback<M>() {

            @Override
            public void onCompleted(M response) {
                // onCompleted only logs the response; callers needing the data must supply their
                // own callback.
                Log.i(tag, "onCompleted called with: response = {}", response);
                if (withProgress)
                    hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(tag, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                if (withProgress)
                    hideProgress();
                showError(errorMsg);
            }
        };
    }
}
