/*
 * Calendar helpers for meets, most of them built on RecurrenceCalculator. Each recurrence query
 * copies the meet with copyForRecurrence, builds a millisecond window, and reads the first or last
 * occurrence from the returned array. Several helpers bound the window with the lastUpdated date
 * of the PageState that the client provider finds for the rrule, and refreshRecurrenceDeadline
 * clears that date. The other helpers check expiry, identity and permissions, and open the meet
 * editor.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ViewProviderHolder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.meet.edit.MeetDetailsFragment;

import app.recurrence.RecurrenceCalculator;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

public class MeetCalendarUtils {
    /**
     * Returns true when the first occurrence in a window from now to 31 days ahead falls on the
     * same day as this meet's scheduled start.
     */
    public static boolean hasUpcomingOccurrence(UserBinder meet) {
        UserBinder r = meet.copyForRecurrence();
        RecurrenceCalculator rec = new RecurrenceCalculator();

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        long startMS = now.getTimeInMillis();
        // If now lies inside the scheduled start and end, the window starts at the scheduled start
        // instead, so the running instance is counted. For example, with a meet from 10:00 to
        // 11:00 and now at 10:30, startMS moves back to 10:00.
        if (startMS > r.getScheduledStartTime() && startMS < r.getScheduledEndTime()) {
            startMS = r.getScheduledStartTime();
        }
        /* look ahead 31 days for possible occurrences */
        now.add(Calendar.DATE, 31);
        // The end is 31 days after now even when startMS was moved back.
        long endMS = now.getTimeInMillis();
        long[] occurrences = rec.getRecurrenceEvents(r.getMeetTimezone(),
                        r.getRrule(),
                        r.getExdate(),
                        r.getScheduledStartTime(),
                        startMS,
                        endMS,
                        true);

        if (occurrences != null && occurrences.length > 0) {
            // Only the first occurrence is compared, and only by calendar day, not by exact time.
            return DateTimeUtil.isSameDay(occurrences[0], meet.getScheduledStartTime());
        }

        return false;
    }

    /**
     * Checks whether the last occurrence between the series start and the lastUpdated date of the
     * rrule's PageState is on the same day as this meet's start.
     */
    public static boolean hasOccurrenceSinceProviderDate(UserBinder meet) {
        if (meet == null) {
            return false;
        }

        if (!meet.isRecurringMeet()) {
            return false;
        }

        UserBinder r = meet.copyForRecurrence();

        String rrule = r.getRrule();
        PageState rvo = BinderSdkController.getInstance()
                .getClientCallback()
                .getProvider()
                .findVo(rrule);
        Date lu = rvo.getLastUpdated();
        // A PageState without a lastUpdated date has no bounded window, so the answer is false.
        if (lu == null) {
            return false;
        }

        RecurrenceCalculator rec = new RecurrenceCalculator();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(r.getScheduledStartTime());
        long startMS = now.getTimeInMillis();

        now.setTimeInMillis(lu.getTime());
        long endMS = now.getTimeInMillis();

        long[] occurrences = rec.getRecurrenceEvents(r.getMeetTimezone(),
                        rrule,
                        r.getExdate(),
                        r.getScheduledStartTime(),
                        startMS,
                        endMS,
                        true);

        if (occurrences != null && occurrences.length > 0) {
            return DateTimeUtil.isSameDay(
                    occurrences[occurrences.length - 1],
                    meet.getScheduledStartTime());
        }

        return false;
    }

    /**
     * Converts the result of findNextOccurrence to a Date, with null meaning that no occurrence
     * was found.
     */
    public static Date getNextOccurrenceDate(UserBinder meet) {
        long ts = findNextOccurrence(meet);
        Date time = null;
        if (ts != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ts);
            time = cal.getTime();
        }
        return time;
    }

    /**
     * Searches from 1 ms after this meet's scheduled end up to 31 days later, so the current
     * instance is excluded. Returns the first occurrence's start, or 0 when there is none in the
     * window.
     */
    public static long findNextOccurrence(UserBinder meet) {
        UserBinder r = meet.copyForRecurrence();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(meet.getScheduledEndTime() + 1);
        long startMS = cal.getTimeInMillis();
        /* look ahead 31 days for possible occurrences */
        cal.add(Calendar.DATE, 31);
        long endMS = cal.getTimeInMillis();
        RecurrenceCalculator rec = new RecurrenceCalculator();
        long[] occurrences = rec.getRecurrenceEvents(r.getMeetTimezone(),
                        r.getRrule(),
                        r.getExdate(),
                        r.getScheduledStartTime(),
                        startMS,
                        endMS,
                        true);

        if (occurrences != null && occurrences.length > 0) {
            return occurrences[0];
        }
        return 0;
    }

    /**
     * Takes the previous occurrence from findLastOccurrence and moves it to 23:59:59.999 of that
     * day in the default time zone. Returns null when there is no previous occurrence.
     */
    public static Date getLastOccurrenceEnd(UserBinder meet) {
        long ts = findLastOccurrence(meet);
        Date time = null;
        if (ts != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ts);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
            time = cal.getTime();
        }
        return time;
    }

    /**
     * For a meet that starts on day D at 09:00, this returns D-1 at 23:59:59.999 in the default
     * time zone.
     */
    public static Date getEndOfPreviousDay(UserBinder meet) {
        Date sd = new Date(meet.getScheduledStartTime());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sd.getTime());
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

    /**
     * Returns the same time of day one calendar day after the scheduled start.
     */
    public static Date getNextDay(UserBinder meet) {
        Date sd = new Date(meet.getScheduledStartTime());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sd.getTime());
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /**
     * The window runs from the recurrence copy's start to 1 ms before this meet's start, so the
     * result is the latest earlier occurrence, or 0 when there is none.
     */
    public static long findLastOccurrence(UserBinder meet) {
        UserBinder r = meet.copyForRecurrence();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(r.getScheduledStartTime());
        long startMS = cal.getTimeInMillis();
        cal.setTimeInMillis(meet.getScheduledStartTime() - 1);
        long endMS = cal.getTimeInMillis();
        RecurrenceCalculator rec = new RecurrenceCalculator();
        long[] occurrences = rec.getRecurrenceEvents(r.getMeetTimezone(),
                        r.getRrule(),
                        r.getExdate(),
                        r.getScheduledStartTime(),
                        startMS,
                        endMS,
                        true);

        if (occurrences != null && occurrences.length > 0) {
            return occurrences[occurrences.length - 1];
        }
        return 0;
    }

    /**
     * A null binder counts as expired. So does a meet with no scheduled start (0) that is already
     * ended. Otherwise a meet is expired only when now is strictly after its scheduled end, so now
     * equal to the end is not expired.
     */
    public static boolean isExpired(UserBinder binder) {
        if (binder == null) {
            return true;
        }
        if (binder.getScheduledStartTime() == 0 && binder.isMeetEnded()) {
            return true;
        }
        long endTime = binder.getScheduledEndTime();
        long nowTime = System.currentTimeMillis();
        if (nowTime > endTime) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Fills the PageState's items with one label computed in the given time zone. A total of 2
     * gives the weekday name and a total of 3 gives the day of the month. Any other total leaves
     * the items untouched.
     */
    public static void addRecurrenceDayLabel(TimeZone tz, long time, PageState rvo) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(tz);
        cal.setTimeInMillis(time);

        List<String> labels = new ArrayList<>();
        if (rvo.getTotal() == 2) {
            labels.add(AppUiUtils.getWeekdayName(cal.get(Calendar.DAY_OF_WEEK)));
            rvo.setItems(labels);
        } else if (rvo.getTotal() == 3) {
            labels.add(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            rvo.setItems(labels);
        }
    }

    /**
     * When the meet's start date is later than the stored lastUpdated date, that date is cleared,
     * the index is set to 4, and the provider's id for the updated PageState is written into the
     * MeetInfo location. Without a stored date, nothing changes.
     */
    public static void refreshRecurrenceDeadline(String rrule, MeetInfo mi) {
        ViewProviderHolder holder = BinderSdkController.getInstance().getClientCallback();
        PageState rvo = holder.getProvider().findVo(rrule);

        if (rvo.getLastUpdated() != null) {
            if (mi.getStartDate().getTime() > rvo.getLastUpdated().getTime()) {
                rvo.setLastUpdated(null);
                rvo.setIndex(4);
                mi.setLocation(holder.getProvider().getVoId(rvo));
            }
        }
    }

    /**
     * Requires a non-null binder that the user owns, with exactly one member, and a profile whose
     * isBot flag is set.
     */
    public static boolean canStartInstantMeet(UserBinder binder) {
        return binder == null ? false :
                binder.isOwner()
                        && binder.getTotalMembers() == 1
                        && MyProfileInteractorImpl.getInstance().getSettings().isBot();
    }

    /**
     * Only recurring meets can match. The binder matches its recurrence copy when both are the
     * same object, or when they share a non-empty board id and identical scheduled start and end
     * times.
     */
    public static boolean isSameMeet(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        if (binder.isRecurringMeet()) {
            UserBinder r = binder.copyForRecurrence();
            if (r == null) {
                return false;
            }
            if (binder == r) {
                return true;
            }
            if (!StringUtils.isEmpty(binder.getBoardId())
                    && !StringUtils.isEmpty(r.getBoardId())
                    && binder.getBoardId().equals(r.getBoardId())
                    && binder.getScheduledStartTime() == r.getScheduledStartTime()
                    && binder.getScheduledEndTime() == r.getScheduledEndTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same window as hasOccurrenceSinceProviderDate, from the series start to
     * lastUpdated, and is true only when exactly one occurrence falls inside it.
     */
    public static boolean hasSingleOccurrence(UserBinder meet) {
        if (meet == null) {
            return false;
        }
        if (!meet.isRecurringMeet()) {
            return false;
        }

        UserBinder r = meet.copyForRecurrence();
        String rrule = r.getRrule();
        PageState rvo = BinderSdkController.getInstance()
                .getClientCallback()
                .getProvider()
                .findVo(rrule);
        Date lu = rvo.getLastUpdated();
        if (lu == null) {
            return false;
        }
        RecurrenceCalculator rec = new RecurrenceCalculator();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(r.getScheduledStartTime());
        long startMS = now.getTimeInMillis();

        now.setTimeInMillis(lu.getTime());
        long endMS = now.getTimeInMillis();
        long[] occurrences = rec.getRecurrenceEvents(r.getMeetTimezone(),
                        rrule,
                        r.getExdate(),
                        r.getScheduledStartTime(),
                        startMS,
                        endMS,
                        true);
        return occurrences != null && occurrences.length == 1;
    }

    /**
     * isJoin chooses between the unable-to-join and unable-to-start messages, which are shown in
     * an OK dialog on the application context.
     */
    public static void showJoinFailure(boolean isJoin) {
        String msg = BinderSdkController.getLocalizedString(isJoin ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet);
        MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(), msg, null);
    }

    /**
     * A null meet does nothing. Otherwise the meet is wrapped in a BinderVO, parceled under
     * "arg_meet_from_calendar", and MeetDetailsFragment is started for result with request code
     * 133.
     */
    public static void openMeetEditor(Context context, Fragment fragment, UserBinder meet) {
        if (meet != null) {
            BinderVO vo = new BinderVO();
            vo.setBinder(meet);
            Bundle args = new Bundle();
            args.putParcelable("arg_meet_from_calendar", Parcels.wrap(vo));
            ViewUtils.startFragmentForResultWithTag(context,
                    fragment,
                    133,
                    NavigationHelper.getActivityClass(8),
                    MeetDetailsFragment.class.getName(),
                    args,
                    MeetDetailsFragment.TAG);
        }
    }
}
