/*
 * Contract the selection fragment uses to load binders for an action id, fetch them through a
 * callback, create one by name, and hand a chosen binder on with its arguments.
 */
package com.belrazo.binder.select;

import android.os.Bundle;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * This interface declares the behaviors for binder selection.
 *
 */
public interface SelectBinderPresenter extends Presenter<SelectBinderView, Void> {

    public void retrieveBinders(final Callback<List<UserBinder>> callback);

    public void createBinder(String name);

    public void loadBindersForAction(int actionId);

    public void openBinder(final UserBinder binder, final Bundle args);

}
