package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteService;
import com.belrazo.binder.service.MeetManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Schedules a new meet: offers a one-hour meet at the chosen time, then creates it with its
 * agenda, repeat rule, time zone and recording flag and invites the chosen contacts.
 */
public class DefaultMeetSchedulePresenter implements CalendarMeetView {
    private static final String TAG = "DefaultMeetSchedulePresenter";
    static final long DEFAULT_DURATION = 60 * 60 * 1000L;

    private ScheduleMeetView view;
    private long scheduleTime;
    private List<ContactInfo> contacts = new ArrayList<>();
    private final MeetManager meetService = new MeetManager();

    @Override
    public void bindModel(Long time) {
        scheduleTime = time != null ? time : System.currentTimeMillis();
    }

    @Override
    public void attachView(ScheduleMeetView view) {
        this.view = view;
        MeetInfo info = new MeetInfo();
        info.setStartDate(new Date(scheduleTime));
        info.setEndDate(new Date(scheduleTime + DEFAULT_DURATION));
        String topic = NameUtils.getDisplayName(MyProfileInteractorImpl.getInstance().getSettings());
        view.onMeetInfoReady(info, topic);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        meetService.cleanup();
    }

    @Override
    public void showContacts(List<ContactInfo> contactInfos) {
        contacts = contactInfos != null ? contactInfos : new ArrayList<ContactInfo>();
    }

    @Override
    public boolean isInviteEnabled() {
        return MeetFeatures.canRecordMeeting();
    }

    @Override
    public boolean isEnabled() {
        return MeetFeatures.canInviteParticipants();
    }

    /**
     * Creates the meet; the raw title holds the zone id, the location the repeat rule. The
     * contacts (or the ones given with showContacts) are invited once it exists.
     */
    @Override
    public void showMeetInfo(MeetInfo mi, List<ContactInfo> invitees, UserBinder ub, List<BoardMember> members) {
        final List<ContactInfo> selected = invitees != null ? invitees : contacts;
        if (view != null) {
            view.showProgress();
        }
        meetService.inviteByEmail(mi.getTopic(), mi.getStartDate().getTime(), mi.getEndDate().getTime(), mi.getRawTitle(),
                ub != null ? ub.getBoardId() : null, mi.getAgenda(), mi.isRecording(), mi.getLocation(),
                new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder meet) {
                        InviteesVO vo = toInvitees(selected);
                        if (vo.getEmails().isEmpty() && vo.getUserIds().isEmpty() && vo.getTeamIds().isEmpty()) {
                            done();
                            return;
                        }
                        meetService.sendInvites(meet, null, vo, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void v) {
                                done();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                failed(errorCode, message);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        failed(errorCode, message);
                    }
                });
    }

    private void done() {
        if (view != null) {
            view.hideProgress();
            view.onMeetCreated();
            view.onClose();
        }
    }

    private void failed(int errorCode, String message) {
        Log.e(TAG, "schedule: errorCode={}, message={}", errorCode, message);
        if (view != null) {
            view.hideProgress();
            view.onMeetError(errorCode, message);
        }
    }

    /**
     * Teams and internal members go by team id, other contacts by email, else by user id; myself
     * is left out.
     */
    static InviteesVO toInvitees(List<ContactInfo> list) {
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        if (list != null) {
            for (ContactInfo contact : list) {
                if (contact == null || contact.isMyself()) {
                    continue;
                }
                Object entity = contact.getEntity();
                if (entity instanceof Team2) {
                    teamIds.add(((Team2) entity).getTeamId());
                } else if (entity instanceof BoardMember && ((BoardMember) entity).isInternalType()) {
                    teamIds.add(((BoardMember) entity).getGroup().getTeamId());
                } else if (!TextUtils.isEmpty(contact.getEmail())) {
                    emails.add(contact.getEmail());
                } else if (!TextUtils.isEmpty(contact.getTeamId())) {
                    userIds.add(contact.getTeamId());
                }
            }
        }
        InviteesVO vo = new InviteesVO();
        vo.setEmails(emails);
        vo.setUserIds(userIds);
        vo.setTeamIds(teamIds);
        return vo;
    }
}
