/*
 * Presenter contract tying ProjectView to a model bound with no input.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.base.Presenter;

public interface ProjectPresenter extends Presenter<ProjectView, Void> {
}
