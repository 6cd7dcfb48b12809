package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.base.BaseView;

/**
 * A total of 0 means there is nothing to show.
 */
public interface ProcessingView extends BaseView {
    /**
     * Shows the current process status.
     * @param total Tasks need to be deal with
     * @param completedCount The number of successful tasks
     * @param failedCount The number of failed tasks
     */
    public void updateProcessView(int total, int completedCount, int failedCount);
}
