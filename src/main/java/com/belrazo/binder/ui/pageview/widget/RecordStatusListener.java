package com.belrazo.binder.ui.pageview.widget;

/**
 * Told how long the clip being recorded has run.
 */
public interface RecordStatusListener {

    void onRecordDurationChanged(int seconds);
}
