/*
 * Presenter contract for a single ringing Call that adds rejecting it.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.base.Presenter;
import com.belrazo.sdk2.meet.model.Call;

public interface CallPresenter extends Presenter<CallView, Call> {
    void rejectCall();
}
