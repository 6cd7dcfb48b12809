package com.belrazo.sdk.meet.impl;

import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetRingController;

/**
 * Registered with ActionListenerManager while the ringing screen may look it up; cleanup removes
 * it.
 */
public class MeetRingControllerImpl implements MeetRingController {

    public MeetRingControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, ActionListenerManager.TAG_MEET_RING_CONTROLLER, this);
    }

    @Override
    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(null, ActionListenerManager.TAG_MEET_RING_CONTROLLER);
    }
}
