package com.belrazo.binder.select;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;

/**
 * This interface declares the behaviors for UI of loading binders.
 *
 */
public interface SelectBinderView extends BaseView {

    /**
     * Called with the binder found by createBinder.
     */
    public void onBinderChosen(UserBinder userBinder);

    /**
     * The collection may be modified in place by the receiver.
     */
    public void onBindersLoaded(Collection<UserBinder> userBinders);

    public void onError(final int errorCode, final String errorMsg);
}
