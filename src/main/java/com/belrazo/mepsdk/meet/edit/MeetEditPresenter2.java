/*
 * Drives the edit screen for an existing meet: it compares edited values with the stored meet,
 * saves them through MeetManager, adds and removes members, and reports back to a MeetEditView2.
 * bindModel must run first, because it sets the meet and creates the memberManager that
 * attachView, isValid and buildMeetInfo use without a null check. A save starts several
 * asynchronous requests that share pendingCount. The callback that brings that count to zero, in
 * finishPendingRequest, hides progress, hands over any new meet and closes the view. For recurring
 * meets, menu ids 10, 20 and 30 choose whether the old series gets an extra excluded date, a moved
 * start or a rewritten rule, or is edited as a whole.
 */
package com.belrazo.mepsdk.meet.edit;

import android.text.TextUtils;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteService;
import com.belrazo.binder.service.MeetManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.UserCapabilityManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ViewProviderHolder;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.calendar.TimeZoneInfo;
import com.belrazo.mepsdk.util.MeetCalendarUtils;
import com.belrazo.mepsdk.util.TimeZoneUtils;
import com.belrazo.util.Log;
import com.google.ical.values.DateTimeValueImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds per-screen state shared by the asynchronous callbacks: the meet under edit, the
 * pending-request count, the deleting and close-after-save flags, and the meet to hand to the view
 * when all requests finish.
 */
public class MeetEditPresenter2 implements MeetInfoView {
    private static final String TAG = "g";

    /**
     * Meet being edited; set in bindModel and read by the save, menu and attach paths, which all
     * assume bindModel has run.
     */
    private UserBinder meet;
    /**
     * Meet to hand to the view. It is set by scheduleMeet's success callback, or by updateMeetInfo
     * when needOpenNewMeet is true. finishPendingRequest passes it to onNewMeetCreated once the
     * pending count reaches zero, then clears it.
     */
    private UserBinder newMeet;
    /**
     * Original board id of the meet; a non-empty value makes scheduleMeet count one fewer selected
     * contact against the user limit, and getMeetTitle looks it up.
     */
    private String meetId;
    /**
     * Latest member list returned by reloadMembers.
     */
    private List<BoardMember> members;
    private MeetEditView2 view;
    private final MeetManager meetService = new MeetManager();
    private final BinderService binderService = MyProfileInteractorImpl.getInstance();
    /**
     * Created in bindModel and set to null by cleanup; removeMembers and reloadMembers check it
     * for null, while attachView, isValid and buildMeetInfo call it directly.
     */
    private BinderApi memberManager;
    // number of requests still running
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Connection handler used only by showSelectedContacts to query presence.
     */
    private PresenceManager presenceManager = SessionManager.getInstance().getConnectionHandler();
    /**
     * Reset to false by both save paths and set to true by deleteMeet and onMenuSelected; its
     * value is what the view receives in onDeleteFinished.
     */
    private boolean deleting = false;
    // post a meet-update event once all pending requests are finished
    private boolean closeAfterSave = false;

    /**
     * Stores the meet and its original board id and registers on the default holder, so
     * onSubscribeEvent receives events. Then creates the member manager and logs in with the
     * meet's session key, ignoring the outcome of that login.
     */
    @Override
    public void bindModel(UserBinder b) {
        DefaultHolders.getDefaultHolder().register(this);
        this.meet = b;
        meetId = b.getOriginalBoardId();
        memberManager = new BinderServiceImpl();
        UserCapabilityManager.getInstance().loginWithToken(meet.getMeetSessionKey(), new Callback<Void>() {
            @Override
            public void onCompleted(Void voids) {

            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Returns true when any edited value differs from the stored meet, meaning there is something
     * to save. Fields are compared under the mapping buildMeetInfo uses: location holds the
     * recurrence rule and rawTitle the time zone. Dates are compared by instant, so two Date
     * objects for the same millisecond count as equal; the recording flag comes from
     * memberManager, not the meet.
     */
    @Override
    public boolean isValid(MeetInfo mi) {
        Date startTime = new Date(meet.getScheduledStartTime());
        Date endTime = new Date(meet.getScheduledEndTime());
        String agenda = meet.getAgenda();
        boolean vmr = memberManager.isAutoRecording();

        return !TextUtils.equals(mi.getTopic(), meet.getName()) ||
                !org.apache.commons.lang3.time.DateUtils.isSameInstant(mi.getStartDate(), startTime) ||
                !org.apache.commons.lang3.time.DateUtils.isSameInstant(mi.getEndDate(), endTime) ||
                !TextUtils.equals(agenda, mi.getAgenda()) ||
                vmr != mi.isRecording() ||
                !TextUtils.equals(mi.getLocation(), meet.getRrule()) ||
                !TextUtils.equals(mi.getRawTitle(), meet.getMeetTimezone());
    }

    /**
     * Saves edits to a single or ended meet. A non-owner can only remove and invite members, via
     * finishUpdate. For an owner, an over-long duration stops the save before progress is shown.
     * An ended one-off meet that now has a rule is scheduled as a new meet; otherwise removals
     * start first and the meet is updated in place, with invitations sent only after the update
     * succeeds.
     */
    @Override
    public void showMeetInfo(MeetInfo mi, List<ContactInfo> selectedList, List<ContactInfo> inviteList, List<BoardMember> deleteList) {
        deleting = false;
        if (meet != null && meetService != null && mi != null) {

            if (!meet.isOwner()) {
                finishUpdate(mi, selectedList, inviteList, deleteList);
                return;
            }

            // Duration in milliseconds; for example 09:00 to 10:30 gives 5,400,000.
            long duration = mi.getEndDate().getTime() - mi.getStartDate().getTime();
            if (UsageLimits.isMeetDurationExceeded(duration)) {
                return;
            }

            if (view != null) {
                view.showProgress();
            }

            MeetCalendarUtils.refreshRecurrenceDeadline(mi.getLocation(), mi);

            // For an ended, non-recurring meet that now carries a rule in mi's location, a new
            // meet is scheduled from mi and the old one is not updated.
            if (meet.isMeetEnded() && !meet.isRecurringMeet()
                    && !TextUtils.isEmpty(mi.getLocation())) {
                scheduleMeet(mi, selectedList, meetId);
            } else {
                long startTime = mi.getStartDate().getTime();
                long endTime = mi.getEndDate().getTime();

                // Each removal adds its own pending request, so the view closes only after the
                // removals and the update have all reported success.
                if (deleteList != null && deleteList.isEmpty() == false) {
                    removeMembers(mi, selectedList, inviteList, deleteList);
                }

                // Counted before the call so the count cannot reach zero while the update is
                // outstanding. Example: the update takes the count to 1. On success,
                // inviteContacts raises it to 2 before finishPendingRequest drops it to 1. The
                // invite's completion then brings it to 0 and closes the view.
                pendingCount.incrementAndGet();
                meetService.updateInvite(meet, meet.getOriginalBoardId(), mi.getTopic(), startTime, endTime, mi.getRawTitle(), mi.getAgenda(), mi.isRecording(), mi.getLocation(), mi.getMeetingUrl(), new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder obj) {
                        if (inviteList != null && inviteList.isEmpty() == false) {
                            inviteContacts(inviteList);
                        }
                        finishPendingRequest();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // A failed update only decrements and hides progress; finishPendingRequest
                        // is not called, so the view stays open and no new meet is reported.
                        Log.e(TAG, "updateMeetInfo errorCode{} message{}", errorCode, message);
                        pendingCount.decrementAndGet();
                        if (null != view) view.hideProgress();
                    }
                });
            }
        }
    }

    /**
     * Called from the success callbacks of counted requests. Only the call that brings the count
     * to zero or below, with a view attached, does the finishing work: it hides progress, reports
     * the deleting flag, hands over and clears newMeet, and closes the view. If closeAfterSave is
     * set, it also posts event 206 carrying the meet. With no view attached at that moment none of
     * this happens and newMeet stays set.
     */
    private void finishPendingRequest() {
        if (pendingCount.decrementAndGet() <= 0 && view != null) {

            view.hideProgress();

            view.onDeleteFinished(deleting);
            if (newMeet != null) {
                view.onNewMeetCreated(newMeet);
                newMeet = null;
            }
            view.onClose();
            if (closeAfterSave) {
                DefaultHolders.getDefaultHolder().post(new PayloadHolder(meet, 206));
            }
        }
    }

    /**
     * Saves edits to one occurrence of a recurring meet, with selectedMenuId choosing the scope;
     * ownership and duration checks match showMeetInfo. Menu 10 schedules mi as a separate meet
     * with no rule or exdates, then adjusts the old series. Menu 20 schedules a new meet and
     * rewrites the old rule. Menu 30 updates the series itself.
     */
    @Override
    public void showMeetInfoAt(MeetInfo mi, List<ContactInfo> selectedList, List<ContactInfo> inviteList, List<BoardMember> deleteList, int selectedMenuId) {
        deleting = false;
        if (meet != null && meetService != null && mi != null) {

            if (!meet.isOwner()) {
                finishUpdate(mi, selectedList, inviteList, deleteList);
                return;
            }

            long duration = mi.getEndDate().getTime() - mi.getStartDate().getTime();
            if (UsageLimits.isMeetDurationExceeded(duration)) {
                return;
            }

            if (view != null) {
                view.showProgress();
            }

            if (selectedMenuId == 10) {

                // Clearing location and meetingUrl leaves mi with no rule or exdate list before it
                // is scheduled.
                mi.setLocation(null);
                mi.setMeetingUrl("");
                scheduleMeet(mi, selectedList, meetId);

                // Same decision as menu 10 in onMenuSelected, applied to the old series after the
                // new meet has been requested.
                boolean isOnlyOne = MeetCalendarUtils.hasSingleOccurrence(meet);
                boolean isOriginalMeet = MeetCalendarUtils.isSameMeet(meet);
                boolean isLastMeet = MeetCalendarUtils.hasOccurrenceSinceProviderDate(meet);

                Log.i(TAG, "isOnlyOne = {} isOriginalMeet = {} isLastMeet = {}",
                        isOnlyOne, isOriginalMeet, isLastMeet);
                // Example: a series with several occurrences where this is the original meet gives
                // isOnlyOne false and isOriginalMeet true. So closeAfterSave is set and the series
                // start moves to the next occurrence. A lone occurrence gets an exdate; a later
                // occurrence with isLastMeet true gets its rule rewritten; any other occurrence
                // gets an exdate.
                if (isOnlyOne) {
                    if (isOriginalMeet) {
                        closeAfterSave = true;
                    }
                    updateMeetWithDate();
                } else if (isOriginalMeet) {
                    closeAfterSave = true;
                    updateMeetDateRange();
                } else if (isLastMeet) {
                    updateMeetDateText();
                } else {
                    updateMeetWithDate();
                }
            } else if (selectedMenuId == 20) {
                // Uses the old series' rule for refreshRecurrenceDeadline, then schedules mi as a
                // new meet and rewrites the old rule through updateMeetDateText.
                MeetCalendarUtils.refreshRecurrenceDeadline(meet.getRrule(), mi);
                scheduleMeet(mi, selectedList, meetId);
                updateMeetDateText();
            } else if (selectedMenuId == 30) {
                // Menu 30 edits the series in place: removals first, then one update with
                // needOpenNewMeet set.
                if (deleteList != null && deleteList.isEmpty() == false) {
                    removeMembers(mi, selectedList, inviteList, deleteList);
                }
                // When the start, time zone or rule changed, the exdate list carried in meetingUrl
                // is emptied before saving.
                if (meet.getScheduledStartTime() != mi.getStartDate().getTime() ||
                        !TextUtils.equals(meet.getMeetTimezone(), mi.getRawTitle()) ||
                        !TextUtils.equals(meet.getRrule(), mi.getLocation())) {
                    mi.setMeetingUrl("");
                }

                // When the occurrence stays on the same day, the edit is applied as an offset to
                // the series' own start and end from copyForRecurrence. Example: series start
                // Monday 09:00, this occurrence Wednesday 09:00, edited to Wednesday 10:00. The +1
                // hour offset saves Monday 10:00. If the day changes, mi's dates are saved as
                // edited.
                if (DateTimeUtil.isSameDay(mi.getStartDate().getTime(), meet.getScheduledStartTime())) {
                    long week = meet.copyForRecurrence().getScheduledStartTime();
                    long update = mi.getStartDate().getTime();
                    long orignal = meet.getScheduledStartTime();
                    long newTime = week + (update - orignal);
                    week = meet.copyForRecurrence().getScheduledEndTime();
                    update = mi.getEndDate().getTime();
                    orignal = meet.getScheduledEndTime();
                    long newEndTime = week + (update - orignal);
                    mi.setStartDate(new Date(newTime));
                    mi.setEndDate(new Date(newEndTime));
                }

                // Runs after the date shift so refreshRecurrenceDeadline receives the dates that
                // are saved.
                MeetCalendarUtils.refreshRecurrenceDeadline(meet.getRrule(), mi);
                // Together with needOpenNewMeet, this makes finishPendingRequest post event 206
                // and hand the view a meet to open.
                closeAfterSave = true;
                updateMeetInfo(mi, inviteList, true);
            }
        }
    }

    /**
     * Sends one counted updateInvite built from mi. With needOpenNewMeet, newMeet becomes the
     * series copy for a recurring meet or the meet itself, so finishPendingRequest passes it to
     * onNewMeetCreated. On success, contacts in inviteList are invited before the count drops. The
     * three date helpers pass null, so they only update.
     */
    private void updateMeetInfo(MeetInfo mi, List<ContactInfo> inviteList, boolean needOpenNewMeet) {
        Log.i(TAG, "updateMeet: needOpenNewMeet= " + needOpenNewMeet);

        if (needOpenNewMeet) {
            if (meet.isRecurringMeet()) {
                newMeet = meet.copyForRecurrence();
            } else {
                newMeet = meet;
            }
        }
        pendingCount.incrementAndGet();
        meetService.updateInvite(meet, meet.getOriginalBoardId(), mi.getTopic(), mi.getStartDate().getTime(), mi.getEndDate().getTime(), mi.getRawTitle(), mi.getAgenda(), mi.isRecording(), mi.getLocation(), mi.getMeetingUrl(), new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder obj) {
                if (inviteList != null && inviteList.isEmpty() == false) {
                    inviteContacts(inviteList);
                }
                finishPendingRequest();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateMeetInfo errorCode{} message{}", errorCode, message);
                pendingCount.decrementAndGet();
                if (null != view) view.hideProgress();
            }
        });
    }

    /**
     * Creates a new meet from mi with inviteByEmail, then invites each entry of selectedList
     * except null ones and the current user. The user-limit check reads selectedList.size() before
     * any null check, so selectedList must be non-null. With a non-empty boardId one entry is not
     * counted: 5 selected contacts are checked as 4. Limit failures return before pendingCount
     * changes.
     */
    private void scheduleMeet(MeetInfo mi, List<ContactInfo> selectedList, String boardId) {
        if (meetService == null || mi == null)
            return;

        if (UsageLimits.isSessionUsersOverLimitForMeet(true, !TextUtils.isEmpty(boardId) ? selectedList.size() - 1 : selectedList.size())) {
            return;
        }

        long duration = mi.getEndDate().getTime() - mi.getStartDate().getTime();
        if (UsageLimits.isMeetDurationExceeded(duration)) {
            return;
        }

        pendingCount.incrementAndGet();
        meetService.inviteByEmail(mi.getTopic(), mi.getStartDate().getTime(), mi.getEndDate().getTime(), mi.getRawTitle(), null, mi.getAgenda(), mi.isRecording(), mi.getLocation(), new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder result) {
                newMeet = result;
                Log.i(TAG, "schedule onCompleted()");
                if (selectedList != null) {
                    List<String> mails = new ArrayList<>();
                    List<String> userIds = new ArrayList<>();
                    List<String> companys = new ArrayList<>();
                    // Teams and internal board members are invited by team id; any other contact
                    // by email if set, otherwise its team id goes in the user id list.
                    for (ContactInfo contactInfo : selectedList) {
                        if (contactInfo == null || contactInfo.isMyself()) {
                            continue;
                        }

                        if (contactInfo.getEntity() instanceof Team2) {
                            Team2 team = (Team2) contactInfo.getEntity();
                            companys.add(team.getTeamId());
                        } else if (contactInfo.getEntity() instanceof BoardMember
                                && ((BoardMember) contactInfo.getEntity()).isInternalType()) {
                            BoardMember boardMember = (BoardMember) contactInfo.getEntity();
                            companys.add(boardMember.getGroup().getTeamId());
                        } else {
                            String email = contactInfo.getEmail();
                            String uId = contactInfo.getTeamId();
                            if (!TextUtils.isEmpty(email)) {
                                mails.add(email);
                            } else if (!TextUtils.isEmpty(uId)) {
                                userIds.add(uId);
                            }
                        }
                    }

                    InviteesVO invitees = new InviteesVO();
                    invitees.setEmails(mails);
                    invitees.setUserIds(userIds);
                    invitees.setTeamIds(companys);

                    if (meetService != null) {
                        // Counted before the outer finishPendingRequest below, so the count goes
                        // from 1 to 2 and back to 1, reaching zero only when sendInvites answers.
                        pendingCount.incrementAndGet();
                        meetService.sendInvites(result, null, invitees, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void unused) {
                                finishPendingRequest();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // A failed invite still releases its count but skips
                                // finishPendingRequest, so the view is not closed.
                                if (pendingCount.decrementAndGet() <= 0 && view != null) {
                                    view.hideProgress();
                                }
                            }
                        });
                    }
                }
                // Releases the inviteByEmail request; newMeet is already set for
                // finishPendingRequest to hand over.
                finishPendingRequest();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "schedule onError(), errorCode={}, message={}", errorCode, message);
                if (pendingCount.decrementAndGet() <= 0 && view != null) {
                    view.hideProgress();
                }
                // The generic error toast is shown only when handleMeetErrorCode returns false.
                if (!UsageLimits.handleMeetErrorCode(errorCode)) {
                    ViewUtils.showErrorToast(BinderSdkController.getAppContext(), message);
                }
            }
        });
    }

    /**
     * Looks up a name through a fresh Binder2 keyed by meetId; a null or empty meetId gives an
     * empty string.
     */
    @Override
    public String getMeetTitle() {
        if (!TextUtils.isEmpty(meetId)) {
            Binder2 binder = new Binder2();
            binder.setEntityId(meetId);
            return binder.getName();
        }
        return "";
    }

    /**
     * True only when meet editing is enabled in settings and the session is not locked.
     */
    @Override
    public boolean isEditable() {
        return binderService.getSettings().isMeetEditEnabled()
                && !SessionManager.getInstance().getSessionCallback().isLocked();
    }

    @Override
    public boolean isReadOnly() {
        return SessionManager.getInstance().getSessionCallback().isReadOnly();
    }

    /**
     * Reports whether the current user owns the meet.
     */
    @Override
    public boolean isChanged() {
        return meet.isOwner();
    }

    /**
     * Receives events because bindModel registered this presenter; an event with id 194 closes the
     * view if one is attached.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder payloadHolder) {
        if (payloadHolder.getId() == 194
                && view != null) {
            view.onClose();
        }
    }

    /**
     * Stores the view, listens for changes on the meet through memberManager and subscribes to it;
     * bindModel must run first. A decline closes the view. Errors, warnings, failures and online
     * changes refresh it with the meet and the auto-recording flag. Online changes and page
     * additions, changes or removals also reload members.
     */
    @Override
    public void attachView(MeetEditView2 view) {
        this.view = view;
        memberManager.setBinderListener(new BinderApi.BinderListener() {
            @Override
            public void onCompleted2() {
            }

            @Override
            public void onDeclined() {
                Log.d(TAG, "onBinderDeleted");
                if (MeetEditPresenter2.this.view != null) {
                    MeetEditPresenter2.this.view.onClose();
                }
            }

            @Override
            public void onCleared() {
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onSynced() {
            }

            @Override
            public void onError2(int code, String msg) {
                if (MeetEditPresenter2.this.view != null) {
                    MeetEditPresenter2.this.view.refreshMeet(meet, memberManager.isAutoRecording());
                }
            }

            @Override
            public void onWarning(int code, String msg) {
                if (MeetEditPresenter2.this.view != null) {
                    MeetEditPresenter2.this.view.refreshMeet(meet, memberManager.isAutoRecording());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (MeetEditPresenter2.this.view != null) {
                    MeetEditPresenter2.this.view.refreshMeet(meet, memberManager.isAutoRecording());
                }
            }

            @Override
            public void onOnlineChanged(boolean online) {
                if (MeetEditPresenter2.this.view != null) {
                    MeetEditPresenter2.this.view.refreshMeet(meet, memberManager.isAutoRecording());
                }
                reloadMembers();
            }

            @Override
            public void onPagesAdded2(List<BoardMember> pages) {
                reloadMembers();
            }

            @Override
            public void onPagesChanged(List<BoardMember> pages) {
                reloadMembers();
            }

            @Override
            public void onPagesRemoved2(List<BoardMember> pages) {
                reloadMembers();
            }

            @Override
            public void onPageProgress(BoardMember page, long downloadedBytes) {
            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate update) {
            }
        });
        memberManager.subscribeUserBinder(meet, null);
    }

    /**
     * Declines the meet outside the pending-count flow: no progress is shown, success calls
     * onDeleteFinished with true directly, and errors are ignored. deleting is set even when it
     * returns early.
     */
    @Override
    public void deleteMeet() {
        deleting = true;
        if (meetService == null || meet == null)
            return;

        Log.i(TAG, "deleteNormalMeet");

        meetService.declineInvite(meet, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder o) {
                if (null != view) {
                    view.onDeleteFinished(deleting);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * Acts on the old meet without saving edits, marking the action as a delete. Menu 10 adds an
     * exdate, moves the series start or rewrites the rule, using the same tests as showMeetInfoAt.
     * Menu 20 rewrites the rule, and menu 30 declines through deleteMeet. The update paths end in
     * finishPendingRequest, which reports deleting as true.
     */
    @Override
    public void onMenuSelected(int selectedMenuId) {
        deleting = true;
        if (selectedMenuId == 10) {

            boolean isOnlyOne = MeetCalendarUtils.hasSingleOccurrence(meet);
            boolean isOriginalMeet = MeetCalendarUtils.isSameMeet(meet);
            boolean isLastMeet = MeetCalendarUtils.hasOccurrenceSinceProviderDate(meet);

            Log.i(TAG, "isOnlyOne = {} isOriginalMeet = {} isLastMeet = {}",
                    isOnlyOne, isOriginalMeet, isLastMeet);
            if (isOnlyOne) {
                if (isOriginalMeet) {
                    closeAfterSave = true;
                }
                updateMeetWithDate();
            } else if (isOriginalMeet) {
                closeAfterSave = true;
                updateMeetDateRange();
            } else if (isLastMeet) {
                updateMeetDateText();
            } else {
                updateMeetWithDate();
            }
        } else if (selectedMenuId == 20) {

            updateMeetDateText();
        } else if (selectedMenuId == 30) {

            deleteMeet();
        }
    }

    /**
     * Queries presence only for contacts whose entity is a User2, but gives the view the full
     * contact list once the query succeeds; null or empty input does nothing.
     */
    @Override
    public void showSelectedContacts(final List<ContactInfo> contacts) {
        if (contacts != null && contacts.size() > 0) {
            List<User2> l = new ArrayList();
            for (ContactInfo m : contacts) {
                if (m.getEntity() instanceof User2) {
                    l.add((User2) m.getEntity());
                }

            }
            presenceManager.queryPresence(l, new Callback<Void>() {
                @Override
                public void onCompleted(Void o) {
                    Log.d(TAG, "queryPresenceStatus onCompleted.");
                    if (view != null) {
                        view.onPresenceLoaded(contacts);
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, msg);
                }
            });
        }
    }

    /**
     * Invites contacts to the existing meet with one counted sendInvites request. Null entries and
     * the current user are skipped; teams and internal board members go by team id. Other contacts
     * are tried in order, team id before email, unlike scheduleMeet. A team id goes into the list
     * named emails, which is sent as user ids. Next an email goes into mails, then an alias goes
     * in as a phone number. A contact with none of these is dropped.
     */
    public void inviteContacts(List<ContactInfo> contacts) {
        if (contacts == null || meet == null)
            return;

        List<String> mails = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        List<String> companys = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        for (ContactInfo contactInfo : contacts) {
            if (contactInfo == null || contactInfo.isMyself()) {
                continue;
            }

            if (contactInfo.getEntity() instanceof Team2) {
                Team2 team = (Team2) contactInfo.getEntity();
                companys.add(team.getTeamId());

            } else if (contactInfo.getEntity() instanceof BoardMember
                    && ((BoardMember) contactInfo.getEntity()).isInternalType()) {
                BoardMember boardMember = (BoardMember) contactInfo.getEntity();
                companys.add(boardMember.getGroup().getTeamId());
            } else {

                String email = contactInfo.getEmail();
                String uId = contactInfo.getTeamId();
                String tel = contactInfo.getAlias();
                if (!TextUtils.isEmpty(uId)) {
                    emails.add(uId);
                } else if (!TextUtils.isEmpty(email)) {
                    mails.add(email);
                } else if (!TextUtils.isEmpty(tel)) {
                    phones.add(tel);
                }
            }
        }

        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(mails);
        invitees.setUserIds(emails);
        invitees.setTeamIds(companys);
        invitees.setPhoneNumbers(phones);

        pendingCount.incrementAndGet();
        meetService.sendInvites(meet, null, invitees, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "inviteToMeet success");
                finishPendingRequest();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteToMeet errorCode{} message{}", errorCode, message);
                if (pendingCount.decrementAndGet() <= 0 && view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Starts one counted removeMember request per entry; deleteList must be non-null, and without
     * memberManager nothing is counted or removed.
     */
    private void removeMembers(MeetInfo mi, List<ContactInfo> selectedList, List<ContactInfo> inviteList, List<BoardMember> deleteList) {
        for (BoardMember boardMember : deleteList) {
            if (memberManager != null) {
                pendingCount.incrementAndGet();
                memberManager.removeMember(boardMember, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "removeMember success");
                        finishPendingRequest();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "removeMember errorCode{} message{}", errorCode, message);
                        if (pendingCount.decrementAndGet() <= 0 && view != null) {
                            view.hideProgress();
                        }
                    }
                });
            }
        }
    }

    /**
     * Path for non-owners: removals and invitations only, with no meet update and no progress
     * shown. If nothing is pending the view closes at once; otherwise the last finishing request
     * closes it through finishPendingRequest.
     */
    private void finishUpdate(MeetInfo mi, List<ContactInfo> selectedList, List<ContactInfo> inviteList, List<BoardMember> deleteList) {
        if (deleteList != null && deleteList.isEmpty() == false) {
            removeMembers(mi, selectedList, inviteList, deleteList);
        }
        if (inviteList != null && inviteList.isEmpty() == false) {
            inviteContacts(inviteList);
        }

        if (pendingCount.get() <= 0 && view != null) {
            view.hideProgress();
            view.onClose();
        }
    }

    /**
     * Fetches all members and passes them to the view before storing them; errors are only logged.
     */
    private void reloadMembers() {
        Log.d(TAG, "reloadMembers()");
        if (memberManager != null) {
            memberManager.subscribeAllMembers(new Callback<List<BoardMember>>() {
                @Override
                public void onCompleted(List<BoardMember> result) {
                    Log.d(TAG, "reloadMembers onCompleted");
                    if (view != null) {
                        view.onMembersLoaded(result);
                    }
                    members = result;
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.d(TAG, "reloadMembers error, errorCode={}, messge={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Releases both services and stops event delivery; memberManager becomes null, so later
     * removeMembers and reloadMembers calls skip their work.
     */
    @Override
    public void cleanup() {
        meetService.cleanup();
        if (memberManager != null) {
            memberManager.cleanup();
            memberManager = null;
        }
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * Excludes this occurrence from the series. Its start time is split into wall-clock fields in
     * the meet's own time zone and appended to the comma-separated exdate list. That list is then
     * saved in meetingUrl on a copy of the series.
     */
    private void updateMeetWithDate() {
        TimeZoneInfo mTimeZoneInfo = TimeZoneUtils.createZoneInfo(meet.getMeetTimezone());
        Calendar calendar = new GregorianCalendar(mTimeZoneInfo.getTimeZone());
        calendar.setTimeInMillis(meet.getScheduledStartTime());
        // Calendar.MONTH is zero-based, so 1 is added: March is 2 in Calendar and 3 here.
        DateTimeValueImpl newDate =
                new DateTimeValueImpl(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        String exDate = meet.getExdate();
        // An empty list becomes the single new date; otherwise the new date follows a comma, so a
        // list A becomes A,B.
        if (TextUtils.isEmpty(exDate)) {
            exDate = newDate.toString();
        } else {
            exDate = exDate + "," + newDate.toString();
        }
        MeetInfo mi = buildMeetInfo();
        mi.setMeetingUrl(exDate);
        updateMeetInfo(mi, null, false);
    }

    /**
     * Rewrites the series rule instead of adding exdates. The client provider parses the rule, and
     * its lastUpdated is set to the end of the last occurrence, or the end of the previous day
     * when none is found. Its index is set to 5, and the result is saved as the location of a
     * series copy.
     */
    private void updateMeetDateText() {
        Date lastActiveTime = MeetCalendarUtils.getLastOccurrenceEnd(meet);
        if (lastActiveTime == null) {
            lastActiveTime = MeetCalendarUtils.getEndOfPreviousDay(meet);
        }

        ViewProviderHolder providerHolder = BinderSdkController.getInstance().getClientCallback();

        PageState rruleDate = providerHolder.getProvider().findVo(meet.getRrule());
        rruleDate.setLastUpdated(lastActiveTime);
        rruleDate.setIndex(5);

        String rrule = providerHolder.getProvider().getVoId(rruleDate);
        MeetInfo mi = buildMeetInfo();
        mi.setLocation(rrule);
        updateMeetInfo(mi, null, false);
    }

    /**
     * Moves the series start to the next occurrence, or to the next day when none is found,
     * keeping this meet's length. Example: a 09:00 to 10:00 meet has a duration of 3,600,000 ms,
     * so a next start of 09:00 a week later ends at 10:00 that day.
     */
    private void updateMeetDateRange() {
        Date nextTime = MeetCalendarUtils.getNextOccurrenceDate(meet);
        if (nextTime == null) {
            nextTime = MeetCalendarUtils.getNextDay(meet);
        }

        long duration = meet.getScheduledEndTime() - meet.getScheduledStartTime();

        Date endTime = new Date(nextTime.getTime() + duration);
        MeetInfo mi = buildMeetInfo();
        mi.setStartDate(nextTime);
        mi.setEndDate(endTime);
        updateMeetInfo(mi, null, false);
    }

    /**
     * Builds a MeetInfo from the series copy, storing the rule in location, the time zone in
     * rawTitle and the exdate list in meetingUrl, the same mapping isValid compares against.
     * allDay is always true, and recording comes from memberManager.
     */
    private MeetInfo buildMeetInfo() {
        UserBinder b = meet.copyForRecurrence();
        String topic = b.getMeetTopic();
        String agenda = b.getAgenda();
        Date startTime = new Date(b.getScheduledStartTime());
        Date endTime = new Date(b.getScheduledEndTime());
        String location = b.getRrule();
        String timezone = b.getMeetTimezone();
        String exDate = b.getExdate();

        MeetInfo mi = new MeetInfo();
        mi.setTopic(topic);
        mi.setAgenda(agenda);
        mi.setStartDate(startTime);
        mi.setEndDate(endTime);
        mi.setLocation(location);
        mi.setRawTitle(timezone);
        mi.setMeetingUrl(exDate);
        mi.setAllDay(true);
        mi.setRecording(memberManager.isAutoRecording());
        return mi;
    }
}
