/*
 * Callbacks a presenter uses to show progress and error messages.
 */
package com.belrazo.binder.base;

public interface BaseView {
    void showProgress();

    void hideProgress();

    void showError(String error);
}
