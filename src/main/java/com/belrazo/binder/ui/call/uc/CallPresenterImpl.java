/*
 * Links one Call to a CallView. bindModel stores the call and registers with EventBus, onCallEvent
 * forwards UPDATE events as state changes on the main thread, and cleanup unregisters again.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallPresenterImpl implements CallPresenter {
    private static final String TAG = "b";
    private CallView view;
    private Call call;

    public CallPresenterImpl() {
    }

    /**
     * Pairs with bindModel, because registering the same presenter twice without this call in
     * between makes EventBus throw.
     */
    public void cleanup() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no bound call, updates for any call reach the view; INCOMING events are never
     * forwarded.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onCallEvent(CallManager.CallEvent event) {
        // Only updates for the call this presenter is bound to are forwarded.
        if (event.getType() == CallManager.CallEventType.UPDATE
                && (this.call == null || this.call.equals(event.getCall()))) {
            Log.i(TAG, "onCallUpdated");
            if (this.view != null) {
                this.view.onCallStateChanged(event.getCall().getState());
            }
        }

    }

    /**
     * On success this only logs, so the view stays open until a state update closes it; on error
     * the view is dismissed at once.
     */
    public void rejectCall() {
        ChatClientImpl.getInstance().rejectCall(this.call, new ApiCallback<Void>() {
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "rejectCall: completed");
            }

            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "rejectCall: errorCode={}, errorMsg", errorCode, errorMsg);
                if (CallPresenterImpl.this.view != null) {
                    CallPresenterImpl.this.view.dismiss();
                }

            }
        });
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * Registers for EventBus call events on every call, so each bindModel needs one cleanup before
     * the next.
     */
    public void bindModel(Call call) {
        this.call = call;
        EventBus.getDefault().register(this);
    }

    public void attachView(CallView view) {
        this.view = view;
    }
}
