/*
 * Drives the meeting edit screen: saving edits to single or recurring meetings, deleting or
 * declining, copying recording resources into folders, and keeping member and invitee lists in the
 * view current. bindModel creates the invite service, registering this presenter as its listener,
 * and the binder service; cleanup releases both. Each recurring edit builds a MeetInfo from a copy
 * of the meeting in refreshTodoAttachments. It then changes exclusion dates, start and end, or the
 * recurrence rule, and sends the result through updateMeetInfo. Invitee callbacks, event-bus
 * payloads and binder sync events refresh the view, or close it when they concern this meeting.
 */
package com.belrazo.mepsdk.meet.edit;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteService;
import com.belrazo.binder.service.MeetManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.ResultHandler;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ViewProviderHolder;
import com.belrazo.binder.ui.flow.BinderFlowPresenter;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.mepsdk.util.MeetCalendarUtils;
import com.belrazo.util.Log;
import com.google.ical.values.DateTimeValueImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.parceler.Parcels;

/**
 * 编辑会议presenter
 */
public class MeetEditPresenter extends BinderFlowPresenter<MeetEditView, UserBinder> implements InviteService.InviteListener {
    static final String TAG = "c";
    /**
     * Binder service created in bindModel and nulled in cleanup. It supplies recording resources,
     * visible members, the owner and sync callbacks.
     */
    private BinderApi binderManager;
    /**
     * Invite service created by createMeetManager. It is null before bindModel and after cleanup,
     * which the guarded methods check.
     */
    private InviteService meetManager;

    /**
     * Maps menu action codes to operations. 20 cuts the recurrence rule, 10 chooses an update by
     * recurrence state, and 30 deletes; any other code does nothing.
     */
    public void onActionSelected(int items) {
        switch (items) {
            case 20:
                updateMeetTitle();
                break;
            case 10:
                initFlowInteractor();
                break;
            case 30:
                deleteMeet();
                break;
            default:
                break;
        }
    }

    /**
     * 根据重复会议的情况更新会议
     */
    public void initFlowInteractor() {
        boolean isOnlyOne = MeetCalendarUtils.hasSingleOccurrence(baseObject);
        boolean isOriginalMeet = MeetCalendarUtils.isSameMeet(baseObject);
        boolean isLastMeet = MeetCalendarUtils.hasOccurrenceSinceProviderDate(baseObject);
        Log.i(TAG, "isOnlyOne = {} isOriginalMeet = {} isLastMeet = {}", isOnlyOne, isOriginalMeet, isLastMeet);
        // The checks run in this order, so a single-occurrence meeting takes the exclusion path
        // even when it is also the original.
        if (isOnlyOne) {//如果仅有一个日历日程
            appendMeetDate();
        } else if (isOriginalMeet) {//如果是原始日程
            updateMeetTimes();
        }else if (isLastMeet) {//为重复会议编辑最后一个会议
            updateMeetTitle();
        } else {
            // Any other occurrence falls back to adding its own start to the exclusion list,
            // leaving the rest of the series unchanged.
            appendMeetDate();
        }
    }

    /**
     * 将当前会议的开始时间加入排除日期
     */
    private void appendMeetDate() {
        // A GregorianCalendar with no arguments uses the device's default time zone, so the
        // exclusion value below holds local wall-clock fields.
        Calendar startCal = new GregorianCalendar();
        startCal.setTimeInMillis(baseObject.getScheduledStartTime());

        // Calendar months are zero-based while this iCal value takes 1 to 12, hence the +1; for
        // example, Calendar.MONTH 2 becomes month 3.
        DateTimeValueImpl dateTime = new DateTimeValueImpl(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH)+1, startCal.get(Calendar.DAY_OF_MONTH),
                startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), startCal.get(Calendar.SECOND));

        String oriExDate = baseObject.getExdate();
        // A null or empty list starts with this value alone; otherwise the value is appended after
        // a comma, so "A" plus B gives "A,B".
        String exDate = TextUtils.isEmpty(oriExDate) ? dateTime.toString() : oriExDate + "," + dateTime.toString();
        MeetInfo info = refreshTodoAttachments();
        // The combined exclusion list travels in the meetingUrl slot, which updateMeetInfo passes
        // to updateInvite in that position.
        info.setMeetingUrl(exDate);
        updateMeetInfo(info);
    }

    /**
     * 对所有会议日程编辑
     */
    private void updateMeetTimes() {
        Date occurrenceDate = MeetCalendarUtils.getNextOccurrenceDate(baseObject);
        if (occurrenceDate == null) {
            occurrenceDate = MeetCalendarUtils.getNextDay(baseObject);
        }
        Date start = occurrenceDate;
        // Duration comes from the scheduled times. For example, 10:00 to 11:30 is 90 minutes, so a
        // next start of 10:00 gives an end of 11:30.
        long duration = baseObject.getScheduledEndTime() - baseObject.getScheduledStartTime();
        Date end = new Date(start.getTime() + duration);//end time = startDate + 会议schedule时间
        MeetInfo info = refreshTodoAttachments();
        info.setStartDate(start);
        info.setEndDate(end);
        updateMeetInfo(info);
    }

    /**
     * 获取计算UserBinder对应的MeetInfo信息
     */
    private MeetInfo refreshTodoAttachments() {
        // Values come from copyForRecurrence rather than baseObject itself. Some MeetInfo fields
        // carry other data: location holds the recurrence rule, rawTitle the time zone and
        // meetingUrl the exclusion dates, and updateMeetInfo reads them back in the same way.
        UserBinder copy = baseObject.copyForRecurrence();
        MeetInfo info = new MeetInfo();
        info.setTopic(copy.getMeetTopic());
        info.setAgenda(copy.getAgenda());
        info.setStartDate(new Date(copy.getScheduledStartTime()));
        info.setEndDate(new Date(copy.getScheduledEndTime()));
        info.setLocation(copy.getRrule());
        info.setRawTitle(copy.getMeetTimezone());
        info.setMeetingUrl(copy.getExdate());
        // updateMeetInfo never reads allDay, so this flag does not reach updateInvite.
        info.setAllDay(true);
        info.setRecording(infoInteractor.isAutoRecording());
        return info;
    }

    /**
     * 将重复规则截止到上一次会议
     */
    private void updateMeetTitle() {
        // Uses getLastOccurrenceEnd as the cut-off, falling back to getEndOfPreviousDay when it
        // returns null.
        Date providerDate = MeetCalendarUtils.getLastOccurrenceEnd(baseObject);
        if (providerDate == null) {
            providerDate = MeetCalendarUtils.getEndOfPreviousDay(baseObject);
        }
        ViewProviderHolder holder = BinderSdkController.getInstance().getClientCallback();
        // The client provider parses the current rule into a PageState, which receives the cut-off
        // date and index 5. getVoId then turns that state back into a rule string, which replaces
        // the location field.
        PageState state = holder.getProvider().findVo(baseObject.getRrule());
        state.setLastUpdated(providerDate);
        state.setIndex(5);
        String recurrence = holder.getProvider().getVoId(state);
        MeetInfo info = refreshTodoAttachments();
        info.setLocation(recurrence);
        updateMeetInfo(info);
    }

    /**
     * 更新会议信息
     */
    private void updateMeetInfo(MeetInfo info) {
        // Read before the request, so the completion posts payload 206 only for the original
        // meeting; onSubscribeEvent then closes any screen showing that meeting.
        final boolean isOrigin = MeetCalendarUtils.isSameMeet(baseObject);
        if (view != null) {
            view.showProgress();
        }
        // Argument order maps MeetInfo fields onto updateInvite: topic, start and end millis,
        // rawTitle (time zone), agenda, recording, location (rule) and meetingUrl (exclusion
        // dates). Both dates must be non-null.
        meetManager.updateInvite(baseObject, baseObject.getOriginalBoardId(), info.getTopic(), info.getStartDate().getTime(), info.getEndDate().getTime(),
                info.getRawTitle(), info.getAgenda(), info.isRecording(), info.getLocation(), info.getMeetingUrl(), new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        if (isOrigin) {
                            DefaultHolders.getDefaultHolder().post(new PayloadHolder(baseObject, 206));
                        }
                        // The event is posted before this check, so it still goes out when the
                        // view detached during the request.
                        if (view == null) return;
                        view.hideProgress();
                        view.onMeetEdited();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "updateMeetInfo errorCode{} message{}", errorCode, message);
                        if (view == null) return;
                        view.hideProgress();
                    }
                });
    }

    public void deleteMeet() {
        // Deletion is silently skipped before bindModel has created meetManager or when no
        // meeting is set.
        if (meetManager == null || baseObject == null) {
            return;
        }
        Log.i(TAG, "deleteNormalMeet");
        // Declining the invite carries out the deletion; only success reaches the view, through
        // onMeetEdited.
        meetManager.declineInvite(baseObject, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                if (view == null) return;
                view.onMeetEdited();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    // Scope 10 this meeting, 20 this and following, 30 all: the edit presenter's recurring rules
    // do the work; the meet listener refreshes or closes this view when the change arrives.
    public void deleteRecurringMeet(int scope) {
        if (baseObject == null) {
            return;
        }
        // A separate MeetEditPresenter2 bound to the same meeting carries out the scope; no view
        // is attached to it here.
        MeetEditPresenter2 editor = new MeetEditPresenter2();
        editor.bindModel(baseObject);
        editor.onMenuSelected(scope);
    }

    // A series past its end has no following meetings: only this one goes.
    public void deleteExpiredRecurringMeet() {
        deleteRecurringMeet(10);
    }

    @Override
    public void attachView(final MeetEditView view) {
        super.attachView(view);
        // Called on attach; since meetManager is created in bindModel, it has effect only when
        // the binder was attached first.
        clearMeetListener();
    }

    @Override
    public void bindModel(ActionItem2 group) {
        super.bindModel(group);
        //初始化BinderService
        meetManager = createMeetManager();
        // The presenter registers itself here, so invitee callbacks arrive only after
        // bindModel.
        meetManager.addListener(this);
        // refreshFlowEnabled and refreshMeet use binderManager without checks, so they expect
        // bindModel to have run first.
        binderManager = new BinderServiceImpl();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Each service is cleaned up and then nulled, so later guarded calls such as deleteMeet,
        // stopMeet and onSubscribeEvent return early.
        if (meetManager != null) {
            meetManager.cleanup();
            meetManager = null;
        }
        if (binderManager != null) {
            binderManager.cleanup();
            binderManager = null;
        }
    }

    /**
     * 关闭group监听
     */
    private void clearMeetListener() {
        if (meetManager != null) {
            // Only invitee loading is reset; the listener added in bindModel stays registered.
            meetManager.loadInvitees(null);
        }
    }

    /**
     * Declines the given meeting, which may differ from baseObject. Progress shows until either
     * outcome, and nothing happens before bindModel.
     */
    public void stopMeet(UserBinder meet) {
        if (meetManager != null) {
            if (view != null) {
                view.showProgress();
            }
            meetManager.declineInvite(meet, new Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder userBinder) {
                    if (view == null) return;
                    view.hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view == null) return;
                    view.hideProgress();
                }
            });
        }
    }

    /**
     * Cancels the invite for the given meeting and closes the view on success; on error the view
     * stays open with progress hidden.
     */
    public void removeInvitee(UserBinder meet, InviteesVO invitees) {
        if (meetManager != null) {
            if (view != null) {
                view.showProgress();
            }
            meetManager.cancelInvite(meet, new Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder userBinder) {
                    if (view == null) return;
                    view.hideProgress();
                    view.onClose();
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view == null) return;
                    view.hideProgress();
                }
            });
        }
    }

    /**
     * The single place the invite service is built; bindModel calls it.
     */
    private InviteService createMeetManager() {
        return new MeetManager();
    }

    /**
     * Event-bus handler. Payload 107 copies a recording resource into a folder, 206 closes the
     * view for this meeting, and other ids are ignored.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(final PayloadHolder holder) {
        switch (holder.getId()) {
            case 107:{
                UserBinder source = (UserBinder) holder.getTag();
                Bundle extras = holder.getExtras();
                // Each early return below drops the request without notifying the view: no extras,
                // no record_id, no binder service, or no matching resource.
                if (extras == null) {
                    return;
                }
                FileVO fileVO = Parcels.unwrap(holder.getExtras().getParcelable("BinderFolderVO"));
                // When no FileVO is unwrapped, folder stays null and is passed to copyResource as
                // is.
                Folder3 folder = fileVO != null ? fileVO.toFolder() : null;
                String source_id = extras.getString("record_id");
                if (source_id == null) {
                    return;
                }
                // Read once into a local, so the null check and every later use see the same
                // instance.
                BinderApi binderManager = this.binderManager;
                if (binderManager == null) {
                    return;
                }
                BinderFileResource binderFileResource = null;
                // Linear search by id; the first match wins.
                for (BinderFileResource binder : binderManager.getMeetRecordResources()) {
                    if (source_id.equals(binder.getId())) {
                        binderFileResource = binder;
                        break;
                    }
                }
                if (binderFileResource == null) {
                    return;
                }
                if (view != null) {
                    // The saving indicator is removed by hideProgress in both callbacks.
                    view.showSaving();
                }
                binderManager.copyResource(binderFileResource, source, folder, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void binder) {
                        if (view == null) return;
                        view.hideProgress();
                        view.onMembersLoaded();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view == null) return;
                        view.hideProgress();
                        view.showError10(errorCode, message);
                    }
                });
            }break;
            case 206:{
                UserBinder meet = (UserBinder) holder.getTag();
                // Closes only when the posted meeting is the same conversation as this one, for
                // example after updateMeetInfo saved the original meeting.
                if (ConversationUtils.isSameConversation(meet, baseObject)) {
                    if (view != null) {
                        view.onClose();
                    }
                }
            }break;
            default:
                break;
        }
    }

    /**
     * Never returns null: with no binder service the caller gets a new empty list.
     */
    List<BinderFileResource> postFlowRefreshEvent() {
        BinderApi binderManager = this.binderManager;
        return binderManager != null ? binderManager.getMeetRecordResources() : new ArrayList<BinderFileResource>();
    }

    @Override
    public void onInviteesLoaded(List<UserBinder> userBinders) {
    }

    @Override
    public void onInviteesUpdated2(List<UserBinder> userBinders) {
        // Closes the view at most once, on the first updated meeting matching this one;
        // non-matching entries are skipped.
        for (UserBinder binder : userBinders) {
            if (!ConversationUtils.isSameConversation(binder, baseObject)) {
                continue;
            }
            if (view != null) {
                view.onClose();
            }
            break;
        }
    }

    @Override
    public void onInviteesRemoved(List<UserBinder> userBinders) {
        for (UserBinder binder : userBinders) {
            if (!ConversationUtils.isSameConversation(binder, baseObject)) {
                continue;
            }
            // The cache is cleared first, then members reload asynchronously while the view
            // refreshes with the current recording list and auto-recording flag.
            baseObject.clearCache();
            loadMembers();
            if (view != null) {
                view.refreshMeetInfo();
                // binderManager is used unguarded here, so this assumes bindModel ran before
                // invitee changes arrive.
                view.showInvitees(postFlowRefreshEvent(), binderManager.isAutoRecording());
            }
            break;
        }
    }

    @Override
    public void onMembersUpdated(List<Feed> feeds) {
        super.onMembersUpdated(feeds);
        // Only the first feed is examined. Types 801 and 806 trigger a full refresh; other types
        // only reach the base handler.
        if (feeds != null && !feeds.isEmpty()) {
            Feed feed = feeds.get(0);
            if (feed != null) {
                int type = feed.getType();
                if (type == 801 || type == 806) {
                    refreshMeet();
                }
            }
        }
    }

    @Override
    public void onOnlineChanged(boolean loaded) {
        super.onOnlineChanged(loaded);
        // Re-runs the membership check, which may set the binder listener and subscribe again.
        refreshFlowEnabled();
    }

    public void setMeet(UserBinder meet) {
        // Replaces the meeting without rebinding services, and the membership check runs
        // immediately.
        baseObject = meet;
        refreshFlowEnabled();
    }

    public void searchInvitees(String searchTerm) {
        // Matches go to showContacts; failures leave the view unchanged.
        LiveMeetManager.getInstance().fetchTelephoneConf(searchTerm, new Callback<List<KeyValue>>() {
            @Override
            public void onCompleted(List<KeyValue> keyValues) {
                if (view != null) {
                    view.showContacts(keyValues);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Checks whether the signed-in user is a board member. A non-member with no flow gets a static
     * view of members, owner and recordings, and nothing is subscribed. Otherwise the binder
     * listener is set and the meeting subscribed, so later sync events call refreshMeet.
     */
    private void refreshFlowEnabled() {
        final UserBinder binder = baseObject;
        if (binder != null) {
            boolean contains = false;
            for (BoardMember member : binder.getBoard().getMembers()) {
                // The profile is read on each pass, and a null profile never matches.
                OrgMember myInfo = MyProfileInteractorImpl.getInstance().getSettings();
                if (myInfo != null && member.getUserId().equals(myInfo.getUserId())) {
                    contains = true;
                    break;
                }
            }
            // A non-null flow from the base presenter leads to subscription even when the user is
            // not a member.
            if (!contains && flow == null) {
                if (view != null) {
                    view.showMembers(baseObject.getBoard().getMembers());
                    view.showMember(baseObject.getBoard().getOwner());
                    // Here the second argument is the board's isAcd value, where refreshMeet
                    // passes the auto-recording flag.
                    view.showInvitees(postFlowRefreshEvent(), baseObject.getBoard().isAcd());
                }
                return;
            }
            // Only sync, online-change, cleared and declined events act. A decline closes the
            // view, and the others call refreshMeet.
            binderManager.setBinderListener(new BinderApi.BinderListener() {
                @Override
                public void onSynced() {
                    Log.d(TAG, "onBinderUpToDate");
                    refreshMeet();
                }

                @Override
                public void onCompleted2() {

                }

                @Override
                public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {

                }

                @Override
                public void onPageProgress(BoardMember boardMember, long current) {

                }

                @Override
                public void onError2(int errorCode, String message) {

                }

                @Override
                public void onWarning(int errorCode, String message) {

                }

                @Override
                public void onFailed(int errorCode, String message) {

                }

                @Override
                public void onPagesAdded2(List<BoardMember> members) {

                }

                @Override
                public void onPagesRemoved2(List<BoardMember> members) {

                }

                @Override
                public void onOnlineChanged(final boolean online) {
                    refreshMeet();
                }

                @Override
                public void onPagesChanged(List<BoardMember> pages) {
                }

                @Override
                public void onReady() {

                }

                @Override
                public void onDeclined() {
                    Log.d(TAG, "onBinderDeleted");
                    if (view != null) {
                        view.onClose();
                    }
                }

                @Override
                public void onCleared() {
                    Log.d(TAG, "onBinderUpdated");
                    refreshMeet();
                }
            });
            binderManager.subscribeUserBinder(binder, null);
            return;
        }
        Log.w(TAG, "onBinderLoadSuccess: no base object!");
    }

    /**
     * Reloads members asynchronously and, when a view is attached, refreshes meeting info,
     * recordings with the auto-recording flag, and the owner; binderManager must be set.
     */
    private void refreshMeet() {
        loadMembers();
        if (view != null) {
            view.refreshMeetInfo();
            view.showInvitees(postFlowRefreshEvent(), binderManager.isAutoRecording());
            view.showMember(binderManager.getBinder().getOwner());
        }
    }

    private void loadMembers() {
        if (binderManager != null) {
            binderManager.retrieveVisibleMembers(new Callback<List<BoardMember>>() {
                @Override
                public void onCompleted(List<BoardMember> pages) {
                    if (view != null) {
                        view.showMembers(pages);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * memberId is matched against recording resource ids. For a match, fetchPublicViewUrl runs,
     * and its first result argument is shown through showMemberName.
     */
    public void showMemberDetail(String memberId) {
        final BinderApi binderManager = this.binderManager;
        if (binderManager == null) {
            return;
        }
        final List<BinderFileResource> binders = binderManager.getMeetRecordResources();
        BinderFileResource binderFileResource = null;
        for (BinderFileResource binder : binders) {
            if (memberId.equals(binder.getId())) {
                binderFileResource = binder;
                break;
            }
        }
        // An unknown id returns without notifying the view; onMemberNotFound is called only when
        // the fetch fails.
        if (binderFileResource == null) {
            return;
        }
        binderManager.fetchPublicViewUrl(binderFileResource, new ResultHandler() {
            @Override
            public void onResult(String team_id, String page_id, String data) {
                if (view != null) {
                    view.showMemberName(team_id);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.onMemberNotFound();
                }
            }
        });
    }
}
