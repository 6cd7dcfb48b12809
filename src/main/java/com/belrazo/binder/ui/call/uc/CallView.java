/*
 * View side of the call presenter: it receives state changes and can be closed.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.base.BaseView;
import com.belrazo.sdk2.meet.model.CallState;

public interface CallView extends BaseView {
    void onCallStateChanged(CallState callState);

    void dismiss();
}
