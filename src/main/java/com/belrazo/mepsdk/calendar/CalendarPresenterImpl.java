package com.belrazo.mepsdk.calendar;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteService;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.vo.DateStampedEntry;
import com.belrazo.binder.ui.vo.DateState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps a window of days, from the earliest loaded day to MAX_DAYS ahead of today, and the
 * user's meets in it. Earlier meets are loaded a PAGE_DAYS page at a time; the list is refreshed
 * every minute while the screen is shown so meet states (started, ended) stay current.
 */
public class CalendarPresenterImpl implements CalendarPresenter, InviteService.InviteListener {
    private static final String TAG = "CalendarPresenterImpl";
    static final int MAX_DAYS = 90;
    static final int PAGE_DAYS = 30;
    static final long REFRESH_INTERVAL = DateUtils.MINUTE_IN_MILLIS;

    private CalendarView2 view;
    private InviteService meetService;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Date selectedDate = startOfDay(new Date());
    private long firstLoadedTime;
    private final long maxEndTime;
    private boolean refreshing;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.refreshMeets();
            }
            if (refreshing) {
                handler.postDelayed(this, REFRESH_INTERVAL);
            }
        }
    };

    public CalendarPresenterImpl() {
        Calendar end = Calendar.getInstance();
        end.setTime(startOfDay(new Date()));
        end.add(Calendar.DAY_OF_YEAR, MAX_DAYS + 1);
        maxEndTime = end.getTimeInMillis() - 1;
        firstLoadedTime = startOfDay(new Date()).getTime();
    }

    static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Override
    public void bindModel(Void data) {
        meetService = InteractorFactory.getInstance().makeUserMeetsInteractor();
        meetService.addListener(this);
    }

    @Override
    public void attachView(CalendarView2 view) {
        this.view = view;
        view.setCalendarListItems(buildDays(firstLoadedTime, maxEndTime), indexOfDay(selectedDate));
        // the meet list starts empty; addMeets files each loaded meet under its day
        view.appendMeetItems(new ArrayList<DateStampedEntry>(), indexOfDay(selectedDate));
        loadMeets(firstLoadedTime, maxEndTime, false);
    }

    @Override
    public void detachView() {
        stopRefreshTimer();
        view = null;
    }

    @Override
    public void cleanup() {
        stopRefreshTimer();
        if (meetService != null) {
            meetService.cleanup();
            meetService = null;
        }
    }

    /**
     * One DateState a day from start to end; days before today are shown but not selectable.
     */
    List<DateState> buildDays(long start, long end) {
        List<DateState> days = new ArrayList<>();
        long today = startOfDay(new Date()).getTime();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        while (c.getTimeInMillis() <= end) {
            Date day = c.getTime();
            days.add(new DateState(day, day.getTime() >= today && day.equals(selectedDate)));
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return days;
    }

    private int indexOfDay(Date date) {
        long days = (startOfDay(date).getTime() - firstLoadedTime) / DateUtils.DAY_IN_MILLIS;
        return (int) Math.max(0, days);
    }

    @Override
    public Date getSelectedDate() {
        return selectedDate;
    }

    @Override
    public void setSelectedDate(Date date) {
        if (date == null) {
            return;
        }
        selectedDate = startOfDay(date);
        if (view != null) {
            view.showSelectedDate(selectedDate);
        }
        getTitle();
    }

    @Override
    public long getMaxEndTime() {
        return maxEndTime;
    }

    @Override
    public void getTitle() {
        if (view != null) {
            view.setTitle(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(selectedDate));
        }
    }

    /**
     * Loads the page of PAGE_DAYS days before the earliest loaded day, or starts over from today
     * when reset is set.
     */
    @Override
    public void loadPreviousMeets(boolean reset) {
        long end;
        if (reset) {
            firstLoadedTime = startOfDay(new Date()).getTime();
            end = maxEndTime;
        } else {
            end = firstLoadedTime - 1;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(firstLoadedTime);
            c.add(Calendar.DAY_OF_YEAR, -PAGE_DAYS);
            firstLoadedTime = c.getTimeInMillis();
            if (view != null) {
                view.showFutureDates(buildDays(firstLoadedTime, end), 0);
            }
        }
        loadMeets(firstLoadedTime, end, !reset);
    }

    private void loadMeets(long start, long end, final boolean previous) {
        if (meetService == null) {
            return;
        }
        if (view != null && !previous) {
            view.showProgress();
        }
        meetService.fetchInvitees(start, end, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> meets) {
                if (view == null) {
                    return;
                }
                view.hideProgress();
                List<UserBinder> sorted = sortByTime(meets);
                if (previous && sorted.isEmpty()) {
                    view.showNoPreviousMeets();
                    return;
                }
                view.addMeets(sorted);
                if (previous) {
                    view.showNoPreviousMeets();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "loadMeets: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    if (previous) {
                        view.showNoPreviousMeets();
                    }
                    view.showError(message);
                }
            }
        });
    }

    static List<UserBinder> sortByTime(Collection<UserBinder> meets) {
        List<UserBinder> list = meets != null ? new ArrayList<>(meets) : new ArrayList<UserBinder>();
        Collections.sort(list, new Comparator<UserBinder>() {
            @Override
            public int compare(UserBinder a, UserBinder b) {
                long ta = ConversationUtils.getTimestamp(a);
                long tb = ConversationUtils.getTimestamp(b);
                return ta < tb ? -1 : (ta == tb ? 0 : 1);
            }
        });
        return list;
    }

    @Override
    public void startRefreshTimer() {
        if (!refreshing) {
            refreshing = true;
            handler.postDelayed(refreshTask, REFRESH_INTERVAL);
        }
    }

    @Override
    public void stopRefreshTimer() {
        refreshing = false;
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void startScheduledMeet(final UserBinder binder) {
        if (view != null) {
            view.prepareMeetStart();
            view.showProgress();
        }
        LiveMeetManager.getInstance().startScheduledMeet(binder, null, new LiveMeetManager.MeetCreateCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                if (view != null) {
                    view.hideProgress();
                    view.showMeetStarted(meetId);
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMsg) {
                Log.e(TAG, "startScheduledMeet: errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorMsg);
                }
            }
        });
    }

    @Override
    public void joinMeet(final UserBinder binder) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInstance().joinMeetById(binder.getMeetSessionKey(), new LiveMeetManager.MeetStartCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if (view != null) {
                    view.hideProgress();
                    view.showMeetStarted(meetId);
                }
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                Log.e(TAG, "joinMeet: errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorMsg);
                }
            }

            @Override
            public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState state) {
                if (state == LiveMeetManager.MeetWaitingState.WAITING && view != null) {
                    view.hideProgress();
                    view.showWaitingRoom(binder);
                }
            }
        }, null);
    }

    @Override
    public void joinCall(final UserBinder binder) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInstance().joinAudioCall(new MeetImpl(binder), new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                CallSessionHolder.getInstance().setSession(session);
                if (view != null) {
                    view.hideProgress();
                    view.showAudioCallJoined(binder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "joinCall: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void addInvitee(UserBinder binder, final InviteesVO inviteesVO) {
        if (meetService == null) {
            return;
        }
        meetService.sendInvites(binder, null, inviteesVO, new Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (view != null) {
                    view.showInvitees(inviteesVO);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void deleteMeet(final UserBinder binder) {
        if (meetService == null) {
            return;
        }
        meetService.declineInvite(binder, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder deleted) {
                if (view != null) {
                    view.removeMeets(Collections.singletonList(binder));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteMeet: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void onInviteesLoaded(List<UserBinder> meets) {
        if (view != null) {
            view.addMeets(sortByTime(meets));
        }
    }

    @Override
    public void onInviteesUpdated2(List<UserBinder> meets) {
        if (view != null) {
            view.removeMeets(meets);
        }
    }

    @Override
    public void onInviteesRemoved(List<UserBinder> meets) {
        if (view != null) {
            view.showUpdatedMeets(meets);
        }
    }
}
