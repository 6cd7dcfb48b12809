package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * The schedule-a-meet form: filled from the presenter's defaults, told when the meet is created
 * or scheduling failed.
 */
public interface ScheduleMeetView extends BaseView {
    void onMeetInfoReady(MeetInfo meetInfo, String defaultTopic);

    void onMeetCreated();

    void onMeetError(int errorCode, String errorMessage);

    void onInviteesChanged(List<ContactInfo> contacts);

    void onContactChanged(List<ContactInfo> contacts);

    void onClose();
}
