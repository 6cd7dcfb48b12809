/*
 * Callbacks the presenter drives: one show* call sets the progress or status area, showStepInfo
 * fills the header, setSteps fills the list, and close ends the screen.
 */
package com.belrazo.binder.ui.flow.transaction2;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Task2;

import java.util.Collection;

public interface GroupStepsView extends BaseView {
    void showDeclined(boolean showYours);

    void showProgress(int progress, int max);

    void showPendingProgress(int total, boolean showYours);

    void close();

    void showRemaining(int total, boolean showYours);

    void setSteps(Collection<Task2.Step> steps);

    void showCanceled(boolean showYours);

    void showStepInfo(int order, String title, int required, int total);
}
