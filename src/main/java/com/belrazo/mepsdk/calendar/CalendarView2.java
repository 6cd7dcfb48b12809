package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.DateStampedEntry;
import com.belrazo.binder.ui.vo.DateState;

import java.util.Date;
import java.util.List;

/**
 * The meeting calendar screen: a strip of days and the list of meets under them.
 */
public interface CalendarView2 extends BaseView {
    void setTitle(String title);

    void setCalendarListItems(List<DateState> days, int position);

    void showFutureDates(List<DateState> list, int position);

    void showSelectedDate(Date date);

    void addMeets(List<UserBinder> binders);

    void showUpdatedMeets(List<UserBinder> binders);

    void removeMeets(List<UserBinder> binders);

    void replaceMeetItems(List<DateStampedEntry> items, int position);

    void appendMeetItems(List<DateStampedEntry> items, int position);

    void refreshMeets();

    void showNoPreviousMeets();

    void prepareMeetStart();

    void showMeetStarted(String meetId);

    /** Joining the meet, I am held in its waiting room until the host lets me in. */
    void showWaitingRoom(UserBinder meet);

    void showAudioCallJoined(UserBinder binder);

    void showInvitees(InviteesVO inviteesVO);
}
