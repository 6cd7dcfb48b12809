package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Drives the incoming meet ring: watches the ringing meet, joins it on accept, declines it, and
 * gives up after the ring timeout.
 */
public interface MeetRingPresenter {
    void attachView(RingCallView view);

    void detach();

    void start(UserBinder roomBinder);

    void joinMeet();

    void joinMeet(String binderId);

    void dismiss();

    void dismissView();

    void cleanup();
}
