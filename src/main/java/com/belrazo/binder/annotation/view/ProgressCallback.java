package com.belrazo.binder.annotation.view;

/**
 * Callback interface to show progress
 */
public interface ProgressCallback {
    /**
     * Progress is reported as a step out of a maximum.
     */
    void setProgress(int xStep, int xMax);

    void setMessage(String msg);

    /**
     * Hides the progress display.
     */
    void hideProgress();

    void showProgress();
}
