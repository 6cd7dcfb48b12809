/*
 * Presenter contract tying TeamView to a model bound with no input.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.base.Presenter;

public interface TeamPresenter extends Presenter<TeamView, Void> {
}
