/*
 * Edits an existing meet's title, agenda, start and end times, time zone, recurrence, auto-record
 * and calendar options, and attendees. onCreate builds a UserBinder from the argument ids and
 * binds it to a MeetEditPresenter2, and onViewCreated attaches this fragment as the presenter's
 * view once every widget field is bound; data then comes in through refreshMeet, onMembersLoaded
 * and onPresenceLoaded. Edits go into the meetInfo working copy and the selectedContacts and
 * newInvitees lists, and are handed to the presenter on save. For recurring meets, a dialog first
 * asks which occurrences an update or delete covers, and getRecurringScope turns that choice into
 * a number. The recurrence, end-of-recurrence, invitee and time-zone screens report back through
 * onActivityResult, keyed by the request codes that onClick and onContactViewClick use.
 */
package com.belrazo.mepsdk.meet.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.repeat.RepeatEndFragment;
import com.belrazo.binder.repeat.RepeatFragment;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ViewProviderHolder;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.ContactListController;
import com.belrazo.mepsdk.calendar.TimeZoneActivity;
import com.belrazo.mepsdk.calendar.TimeZoneInfo;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.util.MeetCalendarUtils;
import com.belrazo.mepsdk.util.TimeZoneUtils;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

/**
 * A MeetEditFragment is <code>Fragment</code> that edits a meet.
 */
public class MeetEditFragment extends PresenterFragment<MeetInfoView>
        implements View.OnClickListener, ActionBarProvider, ContactListController.ContactListListener, MeetEditView2 {
    public final static String TAG = MeetEditFragment.class.getSimpleName();
    /**
     * Working copy of the edited fields. refreshMeet creates it only while it is null,
     * collectMeetInfo overwrites it from the widgets, and saveMeet or updateRecurringMeet hand it
     * to the presenter.
     */
    MeetInfo meetInfo;
    /**
     * Built in onCreate from the ids in the arguments, then passed to the presenter and the
     * attendee controller; its flags decide the delete flow, the recurring confirmation and which
     * widgets are enabled.
     */
    private UserBinder meet;
    private EditText meetTitleEdit;
    private EditText agendaEdit;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private RelativeLayout repeatLayout;
    private TextView repeatText;
    private RelativeLayout endRepeatLayout;
    private TextView endRepeatText;
    private ConstraintLayout deleteLayout;
    private TextView deleteText;
    private BrandingSwitch addToCalendarSwitch;
    private BrandingSwitch autoRecordSwitch;
    private RelativeLayout timeZoneLayout;
    private TextView timeZoneText;

    /**
     * Repeat information
     */
    protected PageState repeatInfo = null;
    protected LinearLayout membersLayout;
    /**
     * Owns the attendee rows inside membersLayout; its contact list is what saveMeet and
     * updateRecurringMeet send to the presenter.
     */
    protected ContactListController attendeesHelper;
    /**
     * Adapter of the most recently built recurring-scope dialog; getView replaces it each time,
     * and getRecurringScope reads its selected option.
     */
    private MeetRecurringOptionAdapter recurringAdapter;

    /**
     * Only set once the host configures the action bar through getActionBarConfig; until then
     * updateActionBar does nothing.
     */
    private ActionBarView actionBar;

    /**
     * Contacts added through the invite screen during this edit, collected by addContacts;
     * onContactRemoved drops an entry again if the same user is removed.
     */
    private List<ContactInfo> selectedContacts = new ArrayList<>();
    /**
     * BoardMember records built by onContactRemoved for removed attendees that were not among
     * selectedContacts; onDonePressed treats a non-empty list as a pending change.
     */
    private List<BoardMember> newInvitees = new ArrayList<>();
    /**
     * Zone used to format the times and to seed the date pickers and repeat screens; refreshMeet
     * sets it from meetInfo's raw title, and a time-zone result (request 301) replaces it.
     */
    TimeZoneInfo timeZone = null;

    private void setAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (null != agendaEdit) {
            agendaEdit.setText(agenda);
        }
    }

    /**
     * Maps the option picked in the recurring dialog back to a scope number by comparing its text
     * with the same string resources getView used. For example, picking "All meetings" gives 30,
     * and picking "This and following meetings" gives 20. With no adapter yet, or an unmatched
     * option, the result stays 10.
     */
    private int getRecurringScope() {
        int scope = 10;
        if (null != recurringAdapter) {
            String selectedOption = recurringAdapter.getSelectedOption();
            if (TextUtils.equals(selectedOption, getString(R.string.This_meeting))) {
                scope = 10;
            } else if (TextUtils.equals(selectedOption, getString(R.string.This_and_following_meetings))) {
                scope = 20;
            } else if (TextUtils.equals(selectedOption, getString(R.string.All_meetings))) {
                scope = 30;
            }
        }

        return scope;
    }


    private void setMeetName(String name) {
        Log.i(TAG, "setMeetName");
        if (null != meetTitleEdit) {
            meetTitleEdit.setText(name);
        }
    }

    /**
     * Save path for the right action-bar button. It hides the keyboard, then stops at the first
     * failing check: no presenter, no change reported, or nothing valid and no contact edits. If
     * all checks pass, it saves directly or asks for a recurring scope first.
     */
    private void onDonePressed() {
        ViewUtils.hideKeyboard(getActivity());
        if (presenter == null) {
            return;
        }

        // When the presenter reports no change, an alert built from the meet title is shown and
        // nothing is collected or saved.
        if (!(presenter.isChanged())) {
            MXAlertDialog.showAlert(getActivity(),
                    getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder,
                            presenter.getMeetTitle()), null);
            return;
        }

        collectMeetInfo();
        // The widgets must be copied into meetInfo first so that isValid judges the current input.
        // Invalid input with both contact lists empty closes the screen without saving.
        if (!presenter.isValid(meetInfo) && selectedContacts.isEmpty() && newInvitees.isEmpty()) {
            onClose();
            return;
        }

        // Recurring meets go through the update dialog, whose positive button leads to
        // updateRecurringMeet via onClickPositive; other meets go straight to saveMeet.
        if (meet.isRecurringMeet()) {
            showUpdateRecurringConfirm();
        } else {
            saveMeet();
        }
    }

    private void setTimeZoneText(String title) {
        if (title != null) timeZoneText.setText(title);
    }

    /**
     * Copies the widget state into meetInfo; it returns early, leaving meetInfo untouched, when
     * refreshMeet has not created it yet.
     */
    private void collectMeetInfo() {
        if (this.meetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }

        String text = meetTitleEdit.getText().toString();
        // An empty title is replaced by a formatted default built from the current user's first
        // name, so the topic is never empty.
        if (TextUtils.isEmpty(text)) {
            text = BinderSdkController.getFormattedString(R.string._Meet, MyProfileInteractorImpl.getInstance().getSettings().getFirstName());
        }
        meetInfo.setTopic(text);
        meetInfo.setAgenda(agendaEdit.getText().toString());
        ViewProviderHolder viewProviderHolder = BinderSdkController.getInstance().getClientCallback();
        // The recurrence held in repeatInfo is turned back into the stored location value through
        // the client view provider; this reverses the findVo lookup in loadRepeatInfo. Without a
        // provider holder, the location keeps its earlier value.
        if (viewProviderHolder != null)
            meetInfo.setLocation(viewProviderHolder.getProvider().getVoId(repeatInfo));
        // A missing or unchecked switch yields false for both flags.
        meetInfo.setAllDay(addToCalendarSwitch != null && addToCalendarSwitch.isChecked());
        meetInfo.setRecording(autoRecordSwitch != null && autoRecordSwitch.isChecked());
    }

    /**
     * The dialog tags set here and below are what getView and onClickPositive compare against, so
     * they must stay identical across these methods.
     */
    private void showDeleteConfirm() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(BinderSdkController.getLocalizedString(R.string.Are_you_sure_you_want_to_delete_this_Meeting));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "delete_confirm_dlg");
    }

    private void showDeleteRecurringConfirm() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(BinderSdkController.getLocalizedString(R.string.Delete_recurring_meeting));
        builder.setViewProvider(this);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // The Confirm button stays disabled until an option is picked; the selection listener set
        // up in getView enables it, so getRecurringScope always sees a choice when Confirm runs.
        builder.setPositiveButtonEnabled(false);
        super.showDialog(builder.build(), "delete_recurring_meet_confirm_dlg");
    }

    private void showUpdateRecurringConfirm() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(BinderSdkController.getLocalizedString(R.string.Update_recurring_meeting));
        builder.setViewProvider(this);
        builder.setPositiveButton(BinderSdkController.getLocalizedString(R.string.Confirm), this);
        builder.setNegativeButton(BinderSdkController.getLocalizedString(R.string.Cancel), this);
        builder.setPositiveButtonEnabled(false);
        super.showDialog(builder.build(), "update_recurring_meet_confirm_dlg");
    }



    /**
     * The action bar shows Cancel and Save only when the presenter reports changes and the meet is
     * in a pending state. Otherwise only the right text becomes Close, and onClick reads that text
     * to decide between closing and saving.
     */
    private void updateActionBar() {
        if (actionBar == null) return;

        // Without a presenter, changes are assumed, so the result depends only on the pending
        // state.
        boolean hasChanges = presenter != null ? presenter.isChanged() : true;
        boolean hasPendingState = ConversationUtils.hasPendingState(meet);
        boolean canEdit = hasChanges && hasPendingState;
        if (canEdit) {
            actionBar.setLeftText(R.string.Cancel);
            actionBar.setRightText(R.string.Save);
        } else {
            actionBar.setRightText(R.string.Close);
        }
        String text = getString(R.string.Edit_meet);
        actionBar.setTitle(text);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean showLeftButton) {
        // Keeps the action bar view the host passes in, so later calls from refreshMeet can
        // relabel it, and applies the labels at once.
        return (new ActionBarConfig() {
            @Override
            public void configureActionBar(final ActionBarView actionBar1) {
                actionBar = actionBar1;

                updateActionBar();
            }
        });
    }

    /**
     * Needs the presenter, meetInfo and the attendee controller; if any is missing, the save is
     * skipped silently.
     */
    private void saveMeet() {
        if (presenter != null && meetInfo != null && attendeesHelper != null) {
            presenter.showMeetInfo(meetInfo, attendeesHelper.getContacts(), selectedContacts, newInvitees);
        }
    }

    /**
     * Same as saveMeet, but also passes the scope chosen in the recurring dialog.
     */
    private void updateRecurringMeet() {
        if (presenter != null && meetInfo != null && attendeesHelper != null) {
            presenter.showMeetInfoAt(meetInfo, attendeesHelper.getContacts(), selectedContacts, newInvitees, getRecurringScope());
        }
    }

    /**
     * Formats the instant in the meet's zone; timeZone must already be set, which refreshMeet does
     * before calling this.
     */
    final void setMeetStartTimes(long startTime) {
        Log.i(TAG, "setMeetStartTimes");
        if (null != startTimeText) {
            startTimeText.setText(TimeZoneUtils.formatDateAdjusted(getActivity(), startTime, TimeZone.getDefault(), timeZone.getTimeZone()));
        }
    }

    final void setMeetEndTimes(long times) {
        Log.i(TAG, "setMeetEndTimes");
        if (null != endTimeText) {
            endTimeText.setText(TimeZoneUtils.formatDateAdjusted(getActivity(), times, TimeZone.getDefault(), timeZone.getTimeZone()));
        }
    }

    /**
     * Shows the end of the recurrence, using the end date from repeatInfo formatted in the meet's
     * zone.
     */
    private void updateEndRepeatText() {
        if (null == repeatInfo || null == endRepeatText) {
            return;
        }

        // An index of 4 shows the "Never" text instead of a date.
        if (repeatInfo.getIndex() == 4) {
            endRepeatText.setText(getString(R.string.Never));
        } else {
            endRepeatText.setText(TimeZoneUtils.formatDateTimeAdjusted(getActivity(), repeatInfo.getLastUpdated().getTime(), TimeZone.getDefault(), timeZone.getTimeZone()));
        }
    }

    /**
     * Sets the repeat summary and shows or hides the end-of-recurrence row to match.
     */
    private void updateRepeatText() {
        if (null == repeatText) {
            return;
        }
        if (repeatInfo == null) return;

        // This local shadows the repeatText field, which is why the final assignment goes through
        // this.repeatText.
        String repeatText = "";
        // A total of 0 means no recurrence: the summary reads "Never" and the end row is hidden,
        // since there is no end to choose.
        if (repeatInfo.getTotal() == 0) {
            repeatText = getString(R.string.Never);
            if (null != endRepeatLayout) {
                endRepeatLayout.setVisibility(View.GONE);
            }
        } else {
            repeatText = ConversationUtils.getRecurringText(repeatInfo);
            if (null != endRepeatLayout) {
                endRepeatLayout.setVisibility(View.VISIBLE);
            }
            updateEndRepeatText();
        }
        this.repeatText.setText(repeatText);
    }

    /**
     * update repeat info
     */
    final void refreshRepeatInfo() {
        // Recomputes the recurrence day label from the start instant in the meet's zone, then
        // redraws the summary; the label is skipped when repeatInfo, timeZone or meetInfo is
        // missing.
        if (null == repeatText) {
            return;
        }
        if (repeatInfo != null && timeZone != null && meetInfo != null) {
            MeetCalendarUtils.addRecurrenceDayLabel(timeZone.getTimeZone(), meetInfo.getStartDate().getTime(), repeatInfo);
        }
        updateRepeatText();
    }

    /**
     * A meet that has started but not ended cannot be deleted; a toast is shown instead of a
     * confirmation.
     */
    private void onDeleteClicked() {
        if (meet.isMeetStarted() && !meet.isMeetEnded()) {
            showMeetInProgressToast();
            return;
        }
        onDeleteMeet();
    }

    /**
     * Text, time, repeat, switch and time-zone controls are enabled only when the presenter
     * reports changes (assumed when there is none) and the meet is timed and pending.
     */
    private void updateEditableState(UserBinder meet) {
        boolean hasChanges = presenter != null ? presenter.isChanged() : true;
        boolean canEdit = hasChanges && ConversationUtils.isTimedPending(meet);
        if (meetTitleEdit != null) meetTitleEdit.setEnabled(canEdit);
        if (agendaEdit != null) agendaEdit.setEnabled(canEdit);
        if (startTimeLayout != null) startTimeLayout.setEnabled(canEdit);
        if (endTimeLayout != null) endTimeLayout.setEnabled(canEdit);
        if (repeatLayout != null) repeatLayout.setEnabled(canEdit);
        if (endRepeatLayout != null) endRepeatLayout.setEnabled(canEdit);
        if (addToCalendarSwitch != null) addToCalendarSwitch.setEnabled(canEdit);
        if (autoRecordSwitch != null) autoRecordSwitch.setEnabled(canEdit);

        // Show/hide Delete option
        if (meet.isOwner()) {
            // Owners keep the delete row, enabled only when changes are reported; for non-owners
            // the whole delete row is hidden.
            if (deleteText != null) {
                deleteText.setEnabled(hasChanges);
            }
        } else {
            if (deleteLayout != null) {
                deleteLayout.setVisibility(View.GONE);
            }
        }

        if (timeZoneLayout != null) timeZoneLayout.setEnabled(canEdit);
    }

    /**
     * Shows a custom toast whose message width is the screen width minus 48 dp; the flag picks the
     * deleted or the updated message.
     */
    @Override
    public void onDeleteFinished(boolean recurringMeet) {
        View view21 = LayoutInflater.from(getActivity()).inflate(R.layout.item_customize_toast, null);
        TextView tv_message = (TextView) view21.findViewById(R.id.tv_message);
        tv_message.getLayoutParams().width = ViewUtils.getScreenSize(getActivity()).width - ViewUtils.dpToPx(getActivity(), 48F);
        if (recurringMeet) {
            tv_message.setText(getString(R.string.Meeting_successfully_deleted));
        } else {
            tv_message.setText(getString(R.string.Meeting_successfully_updated));
        }
        ViewUtils.showViewToast(getActivity(), view21);
    }

    public void setAutoRecord(boolean enabled) {
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setChecked(enabled);
        }
    }

    /**
     * Converts each loaded member into a ContactInfo, then either hides the attendee section or
     * fills it; it does nothing until the controller, the member list and the meet all exist.
     */
    @Override
    public void onMembersLoaded(List<BoardMember> members) {
        if (attendeesHelper == null || members == null || meet == null) {
            return;
        }

        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        for (BoardMember member : members) {
            contacts.add(new ContactInfo(member));
        }

        // Editing attendees needs the presenter to report changes and the meet to be a timed
        // conversation.
        boolean owner = presenter != null ? presenter.isChanged() : true;
        boolean canEdit = owner && ConversationUtils.isTimedConversation(meet);
        if (membersLayout != null) {
            // The section is hidden only when there are no members and nothing can be edited;
            // otherwise the controller gets the list and the presenter is told the current
            // contacts.
            if (members.isEmpty() && !canEdit) {
                membersLayout.setVisibility(View.GONE);
            } else {
                membersLayout.setVisibility(View.VISIBLE);
                attendeesHelper.setContacts(contacts, canEdit);
                presenter.showSelectedContacts(attendeesHelper.getContacts());
            }
        }
    }

    /**
     * Redraws the attendee rows only when presence data arrived for at least one contact.
     */
    @Override
    public void onPresenceLoaded(List<ContactInfo> contacts) {
        if (contacts != null && contacts.size() > 0 && null != attendeesHelper) {
            attendeesHelper.refresh();
        }
    }

    /**
     * If the client registered a view-meet listener, the new binder is wrapped in a MeetImpl and
     * handed to it; otherwise the meet editor is opened for that binder.
     */
    @Override
    public void onNewMeetCreated(UserBinder binder) {
        MEPClientDelegate client = (MEPClientDelegate) MEPClient.getClientDelegate();
        ActionListener<Meet> action = client.getViewMeetListener();
        if (action != null) {
            Log.i(TAG, "Open new meet after edit: notify callback");
            MeetImpl meet = new MeetImpl(binder);
            action.onAction(null, meet);
        } else {
            Log.i(TAG, "openMeetDetail: meet= " + binder);
            MeetCalendarUtils.openMeetEditor(getActivity(), this, binder);
        }
    }

    /**
     * Turns the binder's rule into repeatInfo through the client view provider. Without a provider
     * holder, repeatInfo and the summary stay as they were.
     */
    protected void loadRepeatInfo(UserBinder binder) {
        if (binder == null) {
            return;
        }
        ViewProviderHolder viewProviderHolder = BinderSdkController.getInstance().getClientCallback();
        if (viewProviderHolder != null) {
            repeatInfo = viewProviderHolder.getProvider().findVo(binder.getRrule());
            updateRepeatText();
        }
    }

    /**
     * Builds the option list for the two recurring dialogs only; any other tag gets no custom
     * view.
     */
    @Override
    public View getView(final AlertDialog dialog) {
        final String tag = dialog.getTag();
        if ("update_recurring_meet_confirm_dlg".equals(tag) || "delete_recurring_meet_confirm_dlg".equals(tag)) {
            View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_recycler_view, null);
            ArrayList<String> options = new ArrayList<>();
            options.add(getString(R.string.This_meeting));
            // "This and following meetings" is offered only when hasUpcomingOccurrence is false,
            // so the list has two or three entries and getRecurringScope must match by text, not
            // by position.
            if (!MeetCalendarUtils.hasUpcomingOccurrence(meet)) {
                options.add(getString(R.string.This_and_following_meetings));
            }
            options.add(getString(R.string.All_meetings));

            RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
            rv.setLayoutManager(new LinearLayoutManager(getActivity()));

            recurringAdapter = new MeetRecurringOptionAdapter();
            recurringAdapter.setOptions(options);
            recurringAdapter.setOnOptionSelectedListener(new MeetRecurringOptionAdapter.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected() {
                    dialog.setPositiveButtonEnabled(true);
                }
            });
            rv.setAdapter(recurringAdapter);
            return root;

        }
        return null;
    }

    /**
     * Only successful results are handled, and each request code matches a screen started from
     * this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 1001 comes from the repeat screen and replaces the whole recurrence, so the full
            // summary and end row are redrawn.
            if (requestCode == 1001) {
                Bundle bundle = data.getExtras();
                repeatInfo = Parcels.unwrap(bundle.getParcelable("RepeatEntity"));
                updateRepeatText();
            } else if (requestCode == 1002) {
                Bundle bundle = data.getExtras();
                repeatInfo = Parcels.unwrap(bundle.getParcelable("RepeatEntity"));
                updateEndRepeatText();
            } else if (requestCode == 100) {
                addContacts(data.getParcelableArrayListExtra("contacts"));
            } else if (requestCode == 301) {
                TimeZoneInfo oldTimeZone = timeZone;
                timeZone = (TimeZoneInfo) data.getExtras().getSerializable("data");
                meetInfo.setRawTitle(timeZone.getId());
                setTimeZoneText(meetInfo.getTitle());
                setMeetStartTimes(meetInfo.getStartDate().getTime());
                setMeetEndTimes(meetInfo.getEndDate().getTime());
                // Recurrence labels are recomputed only when the start time, as displayed, differs
                // between the old zone and the new one.
                if (!TimeZoneUtils.isSameDisplayedTime(getActivity(), meetInfo.getStartDate().getTime(), TimeZone.getDefault(), oldTimeZone.getTimeZone(), timeZone.getTimeZone())) {
                    refreshRepeatInfo();
                }
            }
        }
    }

    /**
     * Routes taps from the action bar and the form rows.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.btn_right_text == id) {
            // The right button reads "Close" when updateActionBar found nothing editable; only
            // then does it close instead of saving.
            if (view instanceof TextView && TextUtils.equals(((TextView) view).getText().toString(), getResources().getString(R.string.Close))) {
                onClose();
            } else {
                onDonePressed();
            }
        } else if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.layout_start_time == id) {
            showStartTimePicker();
        } else if (R.id.layout_end_time == id) {
            showEndTimePicker();
        } else if (R.id.layout_repeat == id) {
            // Both repeat screens receive the current recurrence, the start instant and the meet's
            // zone; their results come back as requests 1001 and 1002.
            Bundle bundle = new Bundle();
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatInfo));
            bundle.putLong("startTime", meetInfo.getStartDate().getTime());
            bundle.putSerializable("extra_timezone", timeZone.getTimeZone());
            ViewUtils.startFragmentForResult(getActivity(), this, 1001,
                    NavigationHelper.getActivityClass(8), RepeatFragment.class.getName(), bundle);
        } else if (R.id.layout_end_repeat == id) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatInfo));
            bundle.putLong("extra_schedule_meet_start_time", meetInfo.getStartDate().getTime());
            bundle.putSerializable("extra_timezone", timeZone.getTimeZone());
            ViewUtils.startFragmentForResult(getActivity(), this, 1002,
                    NavigationHelper.getActivityClass(8), RepeatEndFragment.class.getName(), bundle);
        } else if (R.id.tv_delete == id) {
            onDeleteClicked();
        } else if (R.id.layout_time_zone == id) {
            // A tap is ignored while ViewUtils2.isRapidRepeat() returns true.
            if (ViewUtils2.isRapidRepeat()) return;
            Intent intent = new Intent(getActivity(), TimeZoneActivity.class);
            intent.putExtra("startTime", meetInfo.getStartDate().getTime());
            startActivityForResult(intent, 301);
        }
    }

    /**
     * Dispatches the confirmed dialog by its tag. An update runs updateRecurringMeet, a plain
     * delete calls deleteMeet, and a recurring delete sends the chosen scope to onMenuSelected.
     */
    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        final String tag = dialog.getTag();
        if ("update_recurring_meet_confirm_dlg".equals(tag)) {
            updateRecurringMeet();
        } else if ("delete_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            if (presenter != null) presenter.onMenuSelected(getRecurringScope());
        }
    }

    /**
     * The picker opens on the current end date in the meet's zone, and the start date is its
     * earliest choice, so the end cannot be picked before the start day.
     */
    public void showEndTimePicker() {
        Calendar calendar = Calendar.getInstance(timeZone.getTimeZone());
        calendar.setTime(meetInfo.getEndDate());
        DatePickerDialog datePickerDialog1 = DatePickerDialog.newInstance(new EndDateHandler(this, calendar), calendar);
        Calendar calendar1 = Calendar.getInstance(timeZone.getTimeZone());
        calendar1.setTimeInMillis(meetInfo.getStartDate().getTime());
        datePickerDialog1.setThemeDark(AppUiUtils.isNightMode(getContext()));
        datePickerDialog1.setMinDate(calendar1);
        datePickerDialog1.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        AppUiUtils.showDatePicker(this, datePickerDialog1, "Datepickerdialog");
    }

    public void showMeetInProgressToast() {
        ViewUtils.showMessage(getActivity(), getString(R.string.Meet_In_Progress));
    }

    /**
     * The minimum is a calendar set to the current moment, so a start day earlier than today
     * cannot be picked; the picker opens on the current start date.
     */
    public void showStartTimePicker() {
        Calendar calendar = Calendar.getInstance(timeZone.getTimeZone());
        Calendar calendar1 = Calendar.getInstance(timeZone.getTimeZone());
        calendar1.setTime(meetInfo.getStartDate());
        DatePickerDialog datePickerDialog1 = DatePickerDialog.newInstance(new StartDateHandler(this, calendar1), calendar1);
        datePickerDialog1.setThemeDark(AppUiUtils.isNightMode(getContext()));
        datePickerDialog1.setMinDate(calendar);
        datePickerDialog1.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        AppUiUtils.showDatePicker(this, datePickerDialog1, "Datepickerdialog");
    }

    public void onDeleteMeet() {
        //Show pending checker when delete a pending recurring series meet
        if (meet != null && meet.isRecurringMeet() && !meet.isMeetEnded()) {
            showDeleteRecurringConfirm();
        } else {
            showDeleteConfirm();
        }
    }

    /**
     * Closing finishes the hosting stack activity without saving anything.
     */
    @Override
    public void onClose() {
        ViewUtils.finishStackActivity(getActivity());
    }

    /**
     * The presenter and the attendee controller are created here, before onViewCreated, which
     * reads presenter.isEditable and attaches the controller's container.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefaultHolders.getDefaultHolder().register(this);

        Bundle bundle = super.getArguments();
        if (bundle != null) {
            // The meet is created only from its ids. The rest of its data arrives later
            // through refreshMeet.
            IdTitlePair vo = (BinderVO) Parcels.unwrap(bundle.getParcelable("UserBinderVO"));
            meet = new UserBinder();
            meet.setObjectId(vo.getId());
            meet.setEntityId(vo.getTitle());
        }
        presenter = new MeetEditPresenter2();
        presenter.bindModel(meet);
        attendeesHelper = new ContactListController(getActivity(), meet, 2, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * Binds the widgets, registers this fragment for clicks on the tappable rows and attaches the
     * attendee container.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        meetTitleEdit = (EditText) view.findViewById(R.id.et_meet_title);
        agendaEdit = (EditText) view.findViewById(R.id.et_meet_agenda);
        startTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(R.id.tv_start_time);
        endTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
        repeatLayout = (RelativeLayout) view.findViewById(R.id.layout_repeat);
        repeatLayout.setOnClickListener(this);
        repeatText = (TextView) view.findViewById(R.id.tv_repeat);
        endRepeatLayout = (RelativeLayout) view.findViewById(R.id.layout_end_repeat);
        endRepeatLayout.setOnClickListener(this);
        endRepeatText = (TextView) view.findViewById(R.id.tv_end_repeat);
        deleteLayout = (ConstraintLayout) view.findViewById(R.id.layout_delete);
        deleteText = (TextView) view.findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(this);
        addToCalendarSwitch = (BrandingSwitch) view.findViewById(R.id.switch_add_to_calendar);
        autoRecordSwitch = (BrandingSwitch) view.findViewById(R.id.switch_auto_record);
        // Show/Hide auto record option
        View recordLayout = view.findViewById(R.id.layout_record);
        // The auto-record row is shown only when the presenter reports the meet as editable.
        recordLayout.setVisibility(presenter.isEditable() ? View.VISIBLE : View.GONE);

        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        attendeesHelper.attachContainer(membersLayout);
        // Starts the attendee list empty and editable until onMembersLoaded supplies the real
        // members.
        attendeesHelper.setContacts(null, true);
        timeZoneLayout = (RelativeLayout) view.findViewById(R.id.layout_time_zone);
        timeZoneLayout.setOnClickListener(this);
        timeZoneText = (TextView) view.findViewById(R.id.tv_timezone);

        // Attached after every widget field is bound, so callbacks such as refreshMeet, which
        // write into these widgets, find them assigned.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Opens the invite screen with the current attendees and the presenter's read-only flag; the
     * result returns as request 100.
     */
    @Override
    public void onContactViewClick(View view) {
        Intent intent = InviteActivity.createIntent(getActivity(), attendeesHelper.getContacts(), true, presenter.isReadOnly());
        startActivityForResult(intent, 100);
    }

    /**
     * Contacts whose entity is not an EntityBase are ignored. For the rest, a BoardMember carrying
     * the same ids is built for matching or recording.
     */
    @Override
    public void onContactRemoved(ContactInfo contactInfo) {
        if (contactInfo == null) {
            return;
        }
        Object entity = contactInfo.getEntity();
        if (!(entity instanceof EntityBase)) {
            return;
        }
        BoardMember boardMember = new BoardMember();
        boardMember.setObjectId(((EntityBase) entity).getObjectId());
        boardMember.setEntityId(((EntityBase) entity).getId());
        // If the removed user was added in this session, dropping it from selectedContacts cancels
        // the addition. Returning right after the removal keeps the loop from advancing the
        // iterator over the changed list.
        for (ContactInfo selected : selectedContacts) {
            Object object = selected.getEntity();
            if (object instanceof User2) {
                User2 user = (User2) object;
                if (user.getId().equals(boardMember.getId()) && user.getObjectId().equals(boardMember.getObjectId())) {
                    selectedContacts.remove(selected);
                    return;
                }
            }
        }
        // A removed attendee that was not a new selection is recorded here for the presenter.
        newInvitees.add(boardMember);
    }

    /**
     * Null or empty input and a missing controller are ignored.
     */
    public void addContacts(List<ContactInfo> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        if (attendeesHelper == null) {
            return;
        }

        // Contacts are recorded and reported to the presenter only when the controller accepts
        // them, which depends on the owner flag it receives.
        if (attendeesHelper.addContacts(contacts, meet.isOwner())) {
            selectedContacts.addAll(contacts);
            presenter.showSelectedContacts(attendeesHelper.getContacts());
        }
    }

    /**
     * Fills the form from the loaded binder. It returns early for a null binder, and it keeps an
     * existing meetInfo, so later refreshes do not overwrite the user's edits.
     */
    @Override
    public void refreshMeet(UserBinder binder, boolean isOwner) {
        if (binder == null) {
            return;
        }
        // Relabels the action bar first, since the change and pending checks may differ now that
        // the binder is loaded.
        updateActionBar();
        // Init meet info
        if (meetInfo == null) {
            // First load: the working copy is seeded from the binder.
            meetInfo = new MeetInfo();
            long startTime;
            long endTime;
            // Started meets, or those with a future expiry, take the alternate start and the sort
            // time; the others take the start timestamp and the alternate sort time.
            if (binder.isMeetStarted() || ConversationUtils.hasFutureExpiry(binder)) {
                startTime = ConversationUtils.getAltStartTimestamp(binder);
                endTime = ConversationUtils.getSortTime(binder);
            } else {
                startTime = ConversationUtils.getStartTimestamp(binder);
                endTime = ConversationUtils.getAltSortTime(binder);
            }
            meetInfo.setTopic(binder.getName());
            meetInfo.setStartDate(new Date(startTime));
            meetInfo.setEndDate(new Date(endTime));
            meetInfo.setAgenda(binder.getAgenda());
            meetInfo.setLocation(binder.getRrule());

            // Owners see the meet's own zone, canonicalized and falling back to the device default
            // when empty; other users always see the device default.
            if (binder.getOwner().isMyself()) {
                String meetTimeZone = binder.getMeetTimezone();
                meetTimeZone = TimeZoneUtils.findCanonicalZoneId(meetTimeZone);
                if (TextUtils.isEmpty(meetTimeZone)) {
                    meetTimeZone = TimeZoneUtils.getDefaultZoneId();
                }
                meetInfo.setRawTitle(meetTimeZone);
            } else {
                meetInfo.setRawTitle(TimeZoneUtils.getDefaultZoneId());
            }
        }
        // timeZone is rebuilt from the stored zone id on every refresh, before any time is
        // formatted below.
        timeZone = TimeZoneUtils.createZoneInfo(meetInfo.getRawTitle());

        setMeetName(meetInfo.getTopic());
        setAgenda(meetInfo.getAgenda());
        setMeetStartTimes(meetInfo.getStartDate().getTime());
        setMeetEndTimes(meetInfo.getEndDate().getTime());
        // The recurrence is loaded only when the recurring-meet flag is enabled; otherwise the
        // repeat row keeps whatever it showed.
        if (FlagManager.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            loadRepeatInfo(binder);
        }
        setAutoRecord(isOwner);
        setTimeZoneText(meetInfo.getTitle());
        updateEditableState(binder);
    }
}
