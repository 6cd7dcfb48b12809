/*
 * Drives the form for scheduling a meet: title, agenda, start and end, repeat rule, time zone,
 * invitees and recording. onCreate builds the presenter and the invitee controller from the
 * arguments, and onViewCreated binds the widgets and attaches this view. onMeetInfoReady then
 * fills mMeetInfo and timeZoneInfo, which most later steps dereference. Date pickers, child
 * screens and the time-zone screen write back into mMeetInfo, repeatEntity and timeZoneInfo, and
 * the companion date and time listeners reach those package-private fields directly. Pressing
 * Schedule copies the inputs into mMeetInfo and hands it to the presenter.
 */
package com.belrazo.mepsdk.calendar;

import state.StateSaver;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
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
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.repeat.RepeatEndFragment;
import com.belrazo.binder.repeat.RepeatFragment;
import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ViewProviderHolder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.ContactVO;
import com.belrazo.binder.ui.vo.ImageVO;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.binder.ui.vo.ReminderVO;
import com.belrazo.binder.ui.vo.TeamVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.util.MeetCalendarUtils;
import com.belrazo.mepsdk.util.TimeZoneUtils;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

public class ScheduleMeetFragment extends BaseFragment implements ActionBarProvider, View.OnClickListener, ScheduleMeetView, ContactListController.ContactListListener {

    public static final String TAG = ScheduleMeetFragment.class.getSimpleName();

    private CalendarMeetView presenter;
    private EditText meetTitleInput;
    private EditText meetAgendaInput;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private RelativeLayout repeatLayout;
    private RelativeLayout endRepeatLayout;
    private TextView repeatText;
    private TextView endRepeatText;
    private TextView endTimeText;
    private TextView timeZoneText;
    private SwitchCompat autoRecordSwitch;
    /**
     * Read from the schedule_type argument. A value of 1 passes the binder and the collected
     * invitees on submit; any other value passes nulls.
     */
    private int scheduleType = 0;
    /**
     * Set in initMeetInfo and used by saveMeetInfo when the title field is left empty.
     */
    private String defaultTopic = "";
    /**
     * Null until initMeetInfo runs. The text formatters and pickers dereference it, and its id is
     * stored as the meet's raw title.
     */
    TimeZoneInfo timeZoneInfo = null;


    /**
     * Current repeat rule. A total of zero means no repeat, and saveMeetInfo stores the provider's
     * id for it as the meet's location.
     */
    protected PageState repeatEntity = null;

    /**
     * Built from the invitees argument in onCreate and pushed into the controller by syncInvitees.
     */
    protected List<ContactInfo> contacts = new ArrayList<>();
    /**
     * Holds only board members; it is passed with the meet when scheduleType is 1.
     */
    protected List<BoardMember> invitees = new ArrayList<>();
    protected LinearLayout membersLayout;
    protected ContactListController inviteeListManager;
    /**
     * Package-private so the date and time listeners can set its start and end.
     */
    MeetInfo mMeetInfo;

    public ScheduleMeetFragment() {
        // Required empty public constructor
    }

    /**
     * Saving first matters because both the end-before-start check and the recurrence deadline
     * read values that saveMeetInfo has just written. An end earlier than the start only logs and
     * returns, so nothing reaches the presenter.
     */
    private void submitMeet() {
        ViewUtils.hideKeyboard(getActivity());
        saveMeetInfo();
        Date start = mMeetInfo.getStartDate();
        Date end = mMeetInfo.getEndDate();
        if (end.before(start)) {
            Log.w(TAG, "Schedule meet end date is before start date.");
            return;
        }
        // Runs after saveMeetInfo, so it sees the location just taken from the repeat rule.
        MeetCalendarUtils.refreshRecurrenceDeadline(mMeetInfo.getLocation(), mMeetInfo);
        if (presenter != null) {
            List<ContactInfo> contacts = null;
            if (inviteeListManager != null) {
                contacts = inviteeListManager.getContacts();
            }
            mMeetInfo.isAllDay();
            if (scheduleType == 1) {
                presenter.showMeetInfo(mMeetInfo, contacts, getUserBinderVo(), invitees);
            } else {
                presenter.showMeetInfo(mMeetInfo, contacts, null, null);
            }
        }
    }

    /**
     * Needs the controller and presenter built in onCreate. The presenter is shown the
     * controller's list, not the raw contacts field.
     */
    private void syncInvitees() {
        inviteeListManager.setContacts(contacts, true);
        presenter.showContacts(inviteeListManager.getContacts());
    }

    private String getInputTopic() {
        if (super.getArguments() == null) {
            return null;
        }
        // Returns null when there are no arguments or no input_topic key.
        return super.getArguments().getString("input_topic", null);
    }

    private UserBinder getUserBinderVo() {
        if (getArguments() == null) {
            return null;
        }

        // Unwraps the Parceler-wrapped binder from the arguments and converts it to the entity
        // passed with the meet.
        BinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        return vo.toBinder();
    }

    private String formatMeetTitle(String meetName) {
        return BinderSdkController.getFormattedString(R.string._Meet, new Object[]{meetName});
    }

    /**
     * Index 4 shows Never. Any other index shows the rule's getLastUpdated time formatted with the
     * meet zone, so timeZoneInfo must already be set.
     */
    private void updateEndRepeatText() {
        if (repeatEntity == null || endRepeatText == null) {
            return;
        }
        if (repeatEntity.getIndex() == 4) {
            endRepeatText.setText(getString(R.string.Never));
        } else {
            String endText = TimeZoneUtils.formatDateTimeAdjusted(getActivity(), repeatEntity.getLastUpdated().getTime(), TimeZone.getDefault(), timeZoneInfo.getTimeZone());
            endRepeatText.setText(endText);
        }
    }


    /**
     * A total of zero shows Never and hides the end-repeat row. Otherwise the recurrence text is
     * shown, the end row is revealed and its text is refreshed. A null repeatEntity leaves the
     * text unchanged.
     */
    private void updateRepeatText() {
        if (repeatText == null) {
            return;
        }
        if (repeatEntity != null) {
            String value = null;
            if (repeatEntity.getTotal() == 0) {
                value = getString(R.string.Never);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.GONE);
                }
            } else {
                value = ConversationUtils.getRecurringText(repeatEntity);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.VISIBLE);
                }

                updateEndRepeatText();
            }

            repeatText.setText(value);
        }
    }


    /**
     * Called by StartTimeSetListener and after a zone change. It recomputes the rule's day label
     * from the start instant in the meet zone, then redraws the repeat rows. If the entity, zone
     * or meet is missing, it skips the label but still redraws.
     */
    final void adjustRepeatForTimeZone() {
        if (repeatText == null) {
            return;
        }
        if (repeatEntity != null && timeZoneInfo != null && mMeetInfo != null) {
            MeetCalendarUtils.addRecurrenceDayLabel(timeZoneInfo.getTimeZone(), mMeetInfo.getStartDate().getTime(), repeatEntity);
        }
        updateRepeatText();
    }

    private void updateTimeZoneText() {
        if (timeZoneInfo != null && timeZoneText != null) {
            timeZoneText.setText(timeZoneInfo.getDisplayName());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isPortrait) {

        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView view) {
                view.setTitle(R.string.Meet);
                view.setLeftText(R.string.Cancel);
                view.setRightBoldText(R.string.Schedule);
            }
        };
    }

    /**
     * Builds a calendar in the meet zone that starts at the current end; EndDateSetListener keeps
     * it and later adds the time to it. Days before the start's day are disabled.
     */
    public void showEndDatePicker() {
        Calendar endCalendar = Calendar.getInstance(timeZoneInfo.getTimeZone());
        endCalendar.setTime(mMeetInfo.getEndDate());
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new EndDateSetListener(this, endCalendar), endCalendar);
        Calendar d = Calendar.getInstance(timeZoneInfo.getTimeZone());
        d.setTimeInMillis(mMeetInfo.getStartDate().getTime());

        datePickerDialog.setThemeDark(AppUiUtils.isNightMode(getContext()));
        datePickerDialog.setMinDate(d);
        datePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        AppUiUtils.showDatePicker(this, datePickerDialog, "Datepickerdialog");
    }

    /**
     * Copies the form into mMeetInfo. An empty title falls back to getMeetName(defaultTopic). The
     * repeat rule's id goes into the location when a client callback exists. Recording is on if
     * the session forces it or the switch is checked.
     */
    protected void saveMeetInfo() {
        if (mMeetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }

        String meetName = meetTitleInput.getText().toString();
        meetName = TextUtils.isEmpty(meetName) ? getMeetName(defaultTopic) : meetName;
        mMeetInfo.setTopic(meetName);
        mMeetInfo.setAgenda(meetAgendaInput.getText().toString());

        final ViewProviderHolder holder = BinderSdkController.getInstance().getClientCallback();
        if (holder != null) {
            mMeetInfo.setLocation(holder.getProvider().getVoId(repeatEntity));
        }
        boolean forceRecording = SessionManager.getInstance().getSessionCallback().isRecordingForced();
        mMeetInfo.setRecording(forceRecording || autoRecordSwitch.isChecked());
    }


    /**
     * The calendar starts at the current start in the meet zone. Unlike the end picker, the lower
     * bound here is now, not the meet start.
     */
    public void showStartDatePicker() {
        Calendar now = Calendar.getInstance(timeZoneInfo.getTimeZone());
        Calendar c = Calendar.getInstance(timeZoneInfo.getTimeZone());
        c.setTime(mMeetInfo.getStartDate());
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new StartDateSetListener(this, c), c);
        datePickerDialog.setThemeDark(AppUiUtils.isNightMode(getContext()));
        datePickerDialog.setMinDate(now);
        datePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        AppUiUtils.showDatePicker(this, datePickerDialog, "Datepickerdialog");
    }

    /**
     * The input_topic argument wins. Otherwise meetName is placed into the localized meet title;
     * for example, no argument and "Team" give the formatted _Meet string containing "Team".
     */
    public String getMeetName(String meetName) {
        String title = getInputTopic();
        if (TextUtils.isEmpty(title)) {
            title = formatMeetTitle(meetName);
        }
        return title;
    }

    protected void setMeetAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (meetAgendaInput != null) {
            meetAgendaInput.setText(agenda);
        }
    }

    protected void setMeetName(String meetName) {
        Log.i(TAG, "setMeetName");
        if (meetTitleInput != null) {
            meetTitleInput.setText(meetName);
        }
    }

    /**
     * Both time setters format with the device zone and the meet zone, so once the text views are
     * bound they need timeZoneInfo to be set.
     */
    protected void setMeetEndTime(long time) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            endTimeText.setText(TimeZoneUtils.formatDateAdjusted(getActivity(), time, TimeZone.getDefault(), timeZoneInfo.getTimeZone()));
        }
    }

    protected void setMeetStartTime(long time) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            startTimeText.setText(TimeZoneUtils.formatDateAdjusted(getActivity(), time, TimeZone.getDefault(), timeZoneInfo.getTimeZone()));
        }
    }

    /**
     * A non-empty list clears the controller's items; a null or empty list changes nothing.
     */
    @Override
    public void onInviteesChanged(List<ContactInfo> contacts) {
        if (contacts != null && contacts.size() > 0) {
            if (inviteeListManager != null) {
                inviteeListManager.clearItems();
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. Unknown request codes fall through to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: // invite contacts
                    if (resultCode == Activity.RESULT_OK) {
                        // Adds the picked contacts to the controller and redraws the list from it.
                        ArrayList contactVOs = data.getParcelableArrayListExtra("contacts");
                        if (contactVOs != null) {
                            inviteeListManager.addContacts(contactVOs);
                            presenter.showContacts(inviteeListManager.getContacts());
                        }
                    }
                    break;
                case 1001: // repeat
                    // Each repeat screen returns the whole rule, which replaces the current one.
                    repeatEntity = Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                    updateRepeatText();
                    break;
                case 1002: // end repeat
                    repeatEntity = Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                    updateEndRepeatText();
                    break;
                case 301: { // time zone
                    // The previous zone is kept so the start time can be compared across the old
                    // and new zones.
                    TimeZoneInfo old = timeZoneInfo;
                    timeZoneInfo = (TimeZoneInfo) data.getExtras().getSerializable("data");
                    // The zone id is stored as the meet's raw title, which initMeetInfo reads back
                    // into timeZoneInfo.
                    mMeetInfo.setRawTitle(timeZoneInfo.getId());
                    updateTimeZoneText();
                    setMeetStartTime(mMeetInfo.getStartDate().getTime());
                    setMeetEndTime(mMeetInfo.getEndDate().getTime());
                    // Repeat labels are recomputed only when isSameDisplayedTime reports that the
                    // start reads differently in the old and new zones.
                    if (!TimeZoneUtils.isSameDisplayedTime(getActivity(), mMeetInfo.getStartDate().getTime(), TimeZone.getDefault(), old.getTimeZone(), timeZoneInfo.getTimeZone())) {
                        adjustRepeatForTimeZone();
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.btn_right_text == id) {
            submitMeet();
        } else if (R.id.layout_start_time == id) {
            showStartDatePicker();
        } else if (R.id.layout_end_time == id) {
            showEndDatePicker();
        } else if (R.id.layout_repeat == id) {
            // Sends the current rule, the start instant and the meet zone to the repeat screen;
            // the result returns as request 1001.
            Bundle extras = new Bundle();
            extras.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            extras.putLong("startTime", mMeetInfo.getStartDate().getTime());
            extras.putSerializable("extra_timezone", timeZoneInfo.getTimeZone());
            ViewUtils.startFragmentForResult(getActivity(), this, 1001,
                    NavigationHelper.getActivityClass(8), RepeatFragment.class.getName(), extras);
        } else if (R.id.layout_end_repeat == id) {
            // The end-repeat screen gets the start under a different key from the repeat screen;
            // its result returns as request 1002.
            Bundle extras = new Bundle();
            extras.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            extras.putLong("extra_schedule_meet_start_time", mMeetInfo.getStartDate().getTime());
            extras.putSerializable("extra_timezone", timeZoneInfo.getTimeZone());
            ViewUtils.startFragmentForResult(getActivity(), this, 1002,
                    NavigationHelper.getActivityClass(8), RepeatEndFragment.class.getName(), extras);
        } else if (R.id.layout_time_zone == id) {
            // Nothing opens while ViewUtils2.isRapidRepeat() returns true. The result returns as
            // request 301.
            if (!ViewUtils2.isRapidRepeat()) {
                Intent intent = new Intent(getActivity(), TimeZoneActivity.class);
                intent.putExtra("startTime", mMeetInfo.getStartDate().getTime());
                startActivityForResult(intent, 301);
            }
        }
    }

    @Override
    public void onClose() {
        AppUiUtils.hideSoftKeyboard(getActivity(), meetTitleInput);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Default repeat rule, set before state is restored; loadRepeatEntity replaces it when a
        // client callback exists.
        repeatEntity = new PageState(0, 4);
        super.onCreate(savedInstanceState);
        if (super.getArguments() != null) {
            this.scheduleType = super.getArguments().getInt("schedule_type");
        }

        long scheduledTime = 0;
        if (getArguments() != null) {
            if (getArguments().containsKey("schedule_time")) {
                scheduledTime = getArguments().getLong("schedule_time");
            }
        }

        long now = System.currentTimeMillis();
        // A missing, zero or past time becomes the current time; for example, a schedule_time one
        // hour ago yields now, so the presenter's model starts no earlier than the present.
        if (scheduledTime == 0 || scheduledTime < now) {
            scheduledTime = now;
        }
        presenter = new DefaultMeetSchedulePresenter();
        presenter.bindModel(scheduledTime);
        StateSaver.restoreInstanceState(this, savedInstanceState);

        // Type 0 uses controller mode 1 with no preset invitees. Any other type uses mode 3 and
        // reads the invitees argument.
        if (scheduleType == 0) {
            inviteeListManager = new ContactListController(getActivity(), 1, false, this);
        } else {
            inviteeListManager = new ContactListController(getActivity(), 3, false, this);
            ArrayList<Object> infoList = Parcels.unwrap(super.getArguments().getParcelable("invitees"));

            if (infoList != null) {
                // Each value object becomes the matching entity with its id and title. Objects of
                // any type other than these four are skipped.
                for (Object obj : infoList) {
                    EntityBase base;
                    if (obj instanceof ContactVO) {
                        base = new BasicUser();
                        ContactVO contactVO = (ContactVO) obj;
                        base.setObjectId(contactVO.getId());
                        base.setEntityId(contactVO.getTitle());
                        contacts.add(new ContactInfo(base));
                    } else if (obj instanceof ReminderVO) {
                        BoardMember bmr = new BoardMember();
                        ReminderVO reminderVO = (ReminderVO) obj;
                        bmr.setObjectId(reminderVO.getId());
                        bmr.setEntityId(reminderVO.getTitle());

                        // A reminder entry is kept only if it is internal or not the current user,
                        // and is not excluded. Kept entries go into both invitees and contacts.
                        if (((bmr.isInternalType() || !bmr.isMyself()) && !bmr.isExcluded())) {
                            invitees.add(bmr);
                            contacts.add(new ContactInfo(bmr));
                        }
                    } else if (obj instanceof TeamVO) {
                        base = new Team2();
                        TeamVO teamVO = (TeamVO) obj;
                        base.setObjectId(teamVO.getId());
                        base.setEntityId(teamVO.getTitle());
                        contacts.add(new ContactInfo(base));
                    } else if (obj instanceof ImageVO) {
                        base = new Stage();
                        ImageVO imageVO = (ImageVO) obj;
                        base.setObjectId(imageVO.getId());
                        base.setEntityId(imageVO.getTitle());
                        contacts.add(new ContactInfo(base));
                    }
                }
            }
        }
        inviteeListManager.setAdapterSelected(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.mep_fragment_schedule_meet, container, false);
        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // StateSaver writes into the same bundle after the base class; onCreate reads it back with
        // restoreInstanceState.
        StateSaver.saveInstanceState(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meetTitleInput = (EditText) view.findViewById(R.id.et_meet_title);
        meetAgendaInput = (EditText) view.findViewById(R.id.et_meet_agenda);
        meetAgendaInput.setHint(getString(R.string.Agenda));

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

        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        // The controller built in onCreate draws its rows into this container.
        inviteeListManager.attachContainer(membersLayout);

        autoRecordSwitch = (SwitchCompat) view.findViewById(R.id.switch_auto_record);
        View layoutRecord = view.findViewById(R.id.layout_record);
        // The recording row is shown only when presenter.isInviteEnabled() is true.
        layoutRecord.setVisibility(this.presenter.isInviteEnabled() ? View.VISIBLE : View.GONE);

        View timezoneLayout = view.findViewById(R.id.layout_time_zone);
        timezoneLayout.setOnClickListener(this);
        timeZoneText = (TextView) view.findViewById(R.id.tv_timezone);
        // Attached after every widget is bound, so any presenter callback that touches the views
        // finds them.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onMeetError(int errorCode, String errorMeessage) {
        // UsageLimits gets the error code first; only codes it does not handle show the raw
        // message.
        if (!UsageLimits.handleMeetErrorCode(errorCode)) {
            ViewUtils.showMessage(BinderSdkController.getAppContext(), errorMeessage);
        }
    }

    @Override
    public void onMeetCreated() {
        ViewUtils.showMessage(BinderSdkController.getAppContext(), BinderSdkController.getLocalizedString(R.string.Schedule_Meet_successfully));
    }

    @Override
    public void onMeetInfoReady(MeetInfo meetInfo, String defaultTopic) {
        initMeetInfo(meetInfo, defaultTopic);
    }


    @Override
    public void onContactViewClick(View view) {
        // Opens the invite screen with the current contacts; the picks come back as request 100.
        startActivityForResult(InviteActivity.createIntent(getActivity(), inviteeListManager.getContacts(), true, presenter.isEnabled()), 100);
    }

    /**
     * Invitees are synced first. On the first call, a new MeetInfo copies only the start and end,
     * is marked all-day and gets the default zone id; after that, mMeetInfo is kept and meetInfo
     * is ignored. timeZoneInfo is rebuilt from the raw title before the time setters, which need
     * it.
     */
    private void initMeetInfo(MeetInfo meetInfo, String defaultTopic) {
        syncInvitees();
        if (mMeetInfo == null) {
            mMeetInfo = new MeetInfo();
            mMeetInfo.setTopic(getMeetName(defaultTopic));
            mMeetInfo.setStartDate(meetInfo.getStartDate());
            mMeetInfo.setEndDate(meetInfo.getEndDate());
            mMeetInfo.setAllDay(true);
            mMeetInfo.setRawTitle(TimeZoneUtils.getDefaultZoneId());
        }
        timeZoneInfo = TimeZoneUtils.createZoneInfo(mMeetInfo.getRawTitle());
        setMeetName(mMeetInfo.getTopic());
        setMeetAgenda(mMeetInfo.getAgenda());
        setMeetStartTime(mMeetInfo.getStartDate().getTime());
        setMeetEndTime(mMeetInfo.getEndDate().getTime());

        // The rule is loaded only when recurring meets are enabled; otherwise the default rule
        // stays.
        if (FlagManager.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            loadRepeatEntity(mMeetInfo);
        }

        this.defaultTopic = defaultTopic;
        updateTimeZoneText();
    }

    /**
     * Looks the rule up from mMeetInfo's location; the parameter is only checked for null. A null
     * result leaves the repeat text unchanged.
     */
    protected void loadRepeatEntity(MeetInfo meetInfo) {
        if (meetInfo == null) {
            return;
        }
        final ViewProviderHolder holder = BinderSdkController.getInstance().getClientCallback();
        if (holder != null) {
            repeatEntity = holder.getProvider().findVo(mMeetInfo.getLocation());
        }

        updateRepeatText();
    }

    @Override
    public void onContactChanged(List<ContactInfo> lists) {

    }


    @Override
    public void onContactRemoved(ContactInfo contactInfo) {

    }

}
