/*
 * Contract for the processing bar: retry pending work, re-read counts.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.base.Presenter;

public interface ProcessingPresenter extends Presenter<ProcessingView,Void> {

    public void retry();

    public void reload();
}
