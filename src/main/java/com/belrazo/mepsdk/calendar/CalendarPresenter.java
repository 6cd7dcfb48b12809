package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Date;

/**
 * Loads the user's meets for the calendar and starts, joins or deletes them.
 */
public interface CalendarPresenter extends Presenter<CalendarView2, Void> {
    Date getSelectedDate();

    void setSelectedDate(Date date);

    long getMaxEndTime();

    void getTitle();

    void loadPreviousMeets(boolean reset);

    void startRefreshTimer();

    void stopRefreshTimer();

    void startScheduledMeet(UserBinder binder);

    void joinMeet(UserBinder binder);

    void joinCall(UserBinder binder);

    void addInvitee(UserBinder binder, InviteesVO inviteesVO);

    void deleteMeet(UserBinder binder);
}
