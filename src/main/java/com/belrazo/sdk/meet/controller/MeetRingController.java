package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.common.BaseController;

/**
 * Controls the ringing screen of an incoming meet.
 */
public interface MeetRingController extends BaseController {
}
