/*
 * Collects the fields of a new to-do in a form (a required title that can mention members, a
 * description, an important flag, a due date, an assignee and a reminder) and hands them to
 * AddTodoPresenter when the Add button is tapped. onCreate unwraps the binder from the arguments
 * and binds a new presenter, and onViewCreated wires the widgets before attaching itself, so
 * member and bot lists can flow back into the shared mention adapter. Each option is kept in a
 * field where 0 or null means unset; every picker writes its field and then calls the matching
 * update*View method to refresh the icon and text. The Add button is enabled only while the
 * trimmed title is non-empty and presenter.canSubmit() is true.
 */
package com.belrazo.binder.ui.todo.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.flow.attachments.CustomButtonDatePickerDialog;
import com.belrazo.binder.ui.todo.detail.assignee.AssigneeResultFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.IdTitlePairConverter;
import com.belrazo.binder.ui.vo.ReminderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

/**
 * Acts as the click listener for the four option rows and as the custom-button listener for both
 * date pickers, so onClick and onCustomButtonClick dispatch by view id and dialog tag.
 */
public class AddTodoFragment extends PresenterFragment<AddTodoPresenter> implements AddTodoView, CustomButtonDatePickerDialog.OnCustomButtonClickListener, ActionBarProvider,
        View.OnClickListener {
    public static final String TAG = AddTodoFragment.class.getSimpleName();
    /**
     * Captured when the action bar is configured; until then it stays null, and every place that
     * enables the Add button checks for that.
     */
    protected ActionBarView actionBar;

    protected BrandingStateImageView titleIcon;
    protected AutoMentionedTextView titleView;

    protected BrandingStateImageView descriptionIcon;
    protected EditText descriptionEdit;

    protected View priorityLayout;
    protected BrandingStateImageView priorityIcon;
    protected TextView priorityText;

    protected View dueDateLayout;
    protected BrandingStateImageView dueDateIcon;
    protected TextView dueDateText;

    protected View assigneeLayout;
    protected BrandingStateImageView assigneeIcon;
    protected MXAvatarImageView assigneeAvatar;
    protected TextView assigneeName;

    protected View remindLayout;
    protected BrandingStateImageView remindIcon;
    protected TextView remindText;

    private UserBinder binder;
    /**
     * Pending form values: false, null and 0 mean the option is unset, and the presenter only
     * sends a due date or reminder that is above 0 and an assignee that is non-null.
     */
    private boolean important = false;
    private User2 assignee = null;
    private long dueDate = 0L;
    long remindTime = 0L;
    /**
     * One adapter is shared by the title's mention popup, by the member and bot lists the
     * presenter delivers, and by the submit step that pulls mentioned names out of the title.
     */
    private MentionAdapter mentionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a parcel under "UserBinderVO"; without it, unwrapping or
        // toBinder() fails before the presenter exists.
        BinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        binder = binderVO.toBinder();
        mentionAdapter = new MentionAdapter<>(getActivity(), new ArrayList<>());

        // The presenter is created and bound in onCreate, but attachView waits until
        // onViewCreated, so its callbacks only arrive once the widgets exist.
        presenter = new AddTodoPresenterImpl();
        presenter.bindModel(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initData, because attaching the presenter can lead to
        // updateSubmitButton and showMentionCandidates, which use titleView and the adapter.
        initView(view);
        initData();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isEmbeddedInPage) {
        // The returned config stores the action bar in the field and applies the same enable rule
        // as updateSubmitButton; the null checks let it run before the presenter or title view
        // exist, leaving Add disabled.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBar = actionBarView;
                actionBar.setTitle(getString(R.string.New_To_Do));
                actionBar.setLeftButtonText(R.string.Cancel);
                actionBar.setRightButtonText(R.string.Add);
                boolean canSubmit = presenter != null && presenter.canSubmit();
                boolean hasTitle = titleView != null && titleView.getText().toString().trim().length() > 0;
                if (actionBar != null) {
                    actionBar.setRightButtonTextEnable(hasTitle && canSubmit);
                }
            }
        };
    }

    protected void initView(View view) {
        titleIcon = view.findViewById(R.id.iv_todo_icon);
        titleView = view.findViewById(R.id.tv_todo_title);
        String str = getString(R.string.Add_Subject);
        // The hint is the subject text plus an asterisk, and the red span covers only that last
        // character: for a hint of length n the span is [n, n+1).
        ForegroundColorSpan fcs = new ForegroundColorSpan(BinderSdkController.getColor2(R.color.mxRed));
        SpannableStringBuilder ssb = new SpannableStringBuilder(str + "*");
        ssb.setSpan(fcs, str.length(), str.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setHint(ssb);
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The title is trimmed, so a title made only of spaces keeps its icon and the Add
                // button disabled.
                String str = s.toString().trim();
                if (str.length() > 0) {
                    titleIcon.setEnabled(true);
                } else {
                    titleIcon.setEnabled(false);
                }
                if (actionBar != null) {
                    actionBar.setRightButtonTextEnable(str.length() > 0 && presenter.canSubmit());
                }
            }
        });
        titleView.setAdapter(mentionAdapter);
        // Each mention prefix reported by the text view narrows the adapter's candidate list
        // through updateFilter.
        titleView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onMention(CharSequence prefix) {
                if (mentionAdapter != null) {
                    mentionAdapter.updateFilter(prefix.toString());
                }
            }
        });

        descriptionIcon = view.findViewById(R.id.iv_des_icon);
        descriptionEdit = view.findViewById(R.id.ed_todo_des);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the title, the description is not trimmed, so whitespace alone enables
                // its icon.
                if (s.toString().length() > 0) {
                    descriptionIcon.setEnabled(true);
                } else {
                    descriptionIcon.setEnabled(false);
                }
            }
        });

        priorityLayout = view.findViewById(R.id.layout_priority);
        priorityLayout.setOnClickListener(this);
        priorityIcon = view.findViewById(R.id.iv_priority_icon);
        priorityText = view.findViewById(R.id.tv_priority);

        dueDateLayout = view.findViewById(R.id.layout_due_date);
        dueDateLayout.setOnClickListener(this);
        dueDateIcon = view.findViewById(R.id.iv_due_date_icon);
        dueDateText = view.findViewById(R.id.tv_due_date);

        assigneeLayout = view.findViewById(R.id.layout_assign);
        assigneeLayout.setOnClickListener(this);
        assigneeIcon = view.findViewById(R.id.iv_assignee_icon);
        assigneeAvatar = view.findViewById(R.id.iv_assign_avatar);
        assigneeName = view.findViewById(R.id.tv_assign_name);

        remindLayout = view.findViewById(R.id.layout_remind_me);
        remindLayout.setOnClickListener(this);
        remindIcon = view.findViewById(R.id.iv_remind_icon);
        remindText = view.findViewById(R.id.tv_remind);

        // All icons start disabled to match the empty form; the update*View methods and text
        // watchers enable each one once its value is set.
        titleIcon.setEnabled(false);
        descriptionIcon.setEnabled(false);
        priorityIcon.setEnabled(false);
        dueDateIcon.setEnabled(false);
        assigneeIcon.setEnabled(false);
        remindIcon.setEnabled(false);
    }

    protected void initData() {
        // Attaching starts the presenter's binder subscription; its online-state callback later
        // supplies mention candidates and re-evaluates the Add button.
        presenter.attachView(this);
    }

    @Override
    public void refreshSubmitButton() {
        updateSubmitButton();
    }

    @Override
    public void showMentionCandidates(List<BoardMember> members) {
        // Members and bots both go into the same adapter, so either kind can appear as a mention
        // candidate.
        MemberListHelper.reloadBinderMembers(mentionAdapter, members);
    }

    @Override
    public void showAssignCandidates(List<Bot> orgs) {
        MemberListHelper.updateBots(mentionAdapter, orgs);
    }

    @Override
    public void updateSubmitButton() {
        if (actionBar != null) {
            // Same rule as the title watcher: a non-blank title and presenter.canSubmit() must
            // both hold.
            actionBar.setRightButtonTextEnable(titleView.getText().toString().trim().length() > 0 && presenter.canSubmit());
        }
    }

    @Override
    public void onClose() {
        ToastUtil.finishStackActivity(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 matches the one used by openAssigneePicker; a cancelled result leaves
        // the current assignee untouched.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picker may return either a ReminderVO or an IdTitlePairConverter under "vo";
                // any other type leaves contactVO null, which clears the assignee just as an OK
                // result without data does.
                Object obj = Parcels.unwrap(data.getParcelableExtra("vo"));
                User2 contactVO = null;
                if (obj instanceof ReminderVO) {
                    contactVO = ((ReminderVO) obj).toBoardMember();
                } else if (obj instanceof IdTitlePairConverter) {
                    contactVO = ((IdTitlePairConverter) obj).toEntity();
                }
                assignee = contactVO;
            } else {
                assignee = null;
            }
            updateAssigneeView();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The left and right action-bar buttons are told apart by these ids; the right one submits
        // the form.
        if (R.id.btn_left_text == viewId) {
            onClose();
        } else if (R.id.layout_priority == viewId) {
            important = !important;
            updatePriorityView();
        } else if (R.id.layout_assign == viewId) {
            openAssigneePicker();
        } else if (R.id.layout_remind_me == viewId) {
            showRemindDatePicker();
        } else if (R.id.layout_due_date == viewId) {
            onDueDateClicked();
        } else if (viewId == R.id.btn_right_text) {
            // The name is not trimmed here, but the Add button stays disabled for a blank title,
            // so a whitespace title is normally not sent.
            String name = titleView.getText().toString();
            String description = descriptionEdit.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                // Mentioned member names are worked out from the title text against the members
                // currently in the adapter, so a mention only counts if that member has been
                // loaded.
                presenter.addTodo(name, description, important, dueDate, assignee, remindTime, MemberListHelper.getMentionedMemberNames(name, mentionAdapter.getMembers()));
            }
        }
    }

    private void openAssigneePicker() {
        Bundle bundle = new Bundle();
        bundle.putString("binder_id", getBinderId());
        // The request code 100 is what onActivityResult checks to recognise the assignee result;
        // the binder id lets the picker load that binder's people.
        ToastUtil.startFragmentForResult(getActivity(), this, 100, NavigationHelper.getActivityClass(8), AssigneeResultFragment.class.getName(), bundle);
    }

    protected String getBinderId() {
        if (binder != null) {
            return binder.getBoardId();
        }
        // With no binder the picker receives an empty id.
        return "";
    }

    private void showRemindDatePicker() {
        CustomButtonDatePickerDialog datePickerDialog = new CustomButtonDatePickerDialog();

        final Calendar calendar = Calendar.getInstance();
        // The reminder dialog reopens on an already chosen reminder, and only then shows the
        // custom button, which onCustomButtonClick treats as a clear.
        if (remindTime > 0) {
            calendar.setTimeInMillis(remindTime);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            datePickerDialog.setArguments(bundle);
        }
        datePickerDialog.setOnCustomButtonClickListener(this);
        // The date step only fills in the year, month and day of the shared calendar and then
        // opens a time picker, so a reminder is set only after both steps are completed.
        datePickerDialog.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int day) {

                calendar.set(year, month, day);
                final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((TimePickerDialog.OnTimeSetListener) TimeSetListenerProxy.createProxy(new TimeSetListenerProxy.TimeSetCallback() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute, int second) {
                        // Only hour and minute are set; seconds and milliseconds stay as they were
                        // when the calendar was created or loaded from remindTime.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        remindTime = calendar.getTimeInMillis();
                        updateRemindView();
                    }
                }), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

                timePickerDialog.enableSeconds(false);
                // Allows every hour but only minutes in steps of 5.
                timePickerDialog.setTimeInterval(1, 5);

                Calendar currCal = Calendar.getInstance();
                // If the chosen day is today, the earliest time offered is the current time; on
                // any later day the whole day is open.
                if (DateUtils.isToday(calendar.getTimeInMillis())) {
                    timePickerDialog.setMinTime(currCal.get(Calendar.HOUR_OF_DAY), currCal.get(Calendar.MINUTE), currCal.get(Calendar.SECOND));
                } else {
                    timePickerDialog.setMinTime(0, 0, 0);
                }
                timePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
                timePickerDialog.setThemeDark(AppUiUtils.isNightMode(getContext()));
                AppUiUtils.showTimePicker(AddTodoFragment.this, timePickerDialog, "REMIND_TIME_PICKER_DLG");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Both date pickers use today as the earliest date, so past days cannot be picked.
        Calendar mincal = Calendar.getInstance();
        mincal.setTime(new Date());
        datePickerDialog.setThemeDark(AppUiUtils.isNightMode(getContext()));
        datePickerDialog.setMinDate(mincal);
        datePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        AppUiUtils.showDatePicker(this, datePickerDialog, "REMIND_DATE_PICKER");
    }

    private void onDueDateClicked() {
        showDueDatePicker();
    }

    private void showDueDatePicker() {
        Log.d(TAG, "onDueDateClicked");
        CustomButtonDatePickerDialog datePickerDialog = new CustomButtonDatePickerDialog();

        final Calendar dueCalendar = Calendar.getInstance();
        // As with the reminder, an existing due date is preselected and the clear button appears
        // only when one is already set.
        if (dueDate > 0) {
            dueCalendar.setTimeInMillis(dueDate);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            datePickerDialog.setArguments(bundle);
        }
        datePickerDialog.setOnCustomButtonClickListener(this);
        datePickerDialog.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                // Only the date changes; the time of day comes from when the calendar was created
                // or from the previous due date.
                dueCalendar.set(year, month, day);
                dueDate = dueCalendar.getTimeInMillis();
                updateDueDateView();
            }
        }, dueCalendar.get(Calendar.YEAR), dueCalendar.get(Calendar.MONTH), dueCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar mincal = Calendar.getInstance();
        mincal.setTime(new Date());
        datePickerDialog.setMinDate(mincal);
        datePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        datePickerDialog.setThemeDark(AppUiUtils.isNightMode(getContext()));
        AppUiUtils.showDatePicker(this, datePickerDialog, "FLOW_DUE_DATE_DLG");
    }

    private void updatePriorityView() {
        if (important) {
            priorityIcon.setEnabled(true);
            priorityText.setText(getResources().getString(R.string.Important));
        } else {
            priorityIcon.setEnabled(false);
            priorityText.setText("");
        }
    }

    protected void updateAssigneeView() {
        if (assignee != null) {
            assigneeIcon.setEnabled(true);
            // The icon is made INVISIBLE rather than GONE, so it keeps its space while the avatar
            // is shown in the same row.
            assigneeIcon.setVisibility(View.INVISIBLE);
            assigneeAvatar.setVisibility(View.VISIBLE);
            // An internal-type board member is shown as a team, with the team avatar and team
            // name; anyone else gets their large avatar and an "Assigned to" line with their
            // display name.
            if (assignee instanceof BoardMember && ((BoardMember) assignee).isInternalType()) {
                assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assigneeName.setText(((BoardMember) assignee).getTeamName());
            } else {
                String url = AvatarUtils.getLargeAvatar(assignee);
                assigneeAvatar.showAvatar(url, ContactInfo.buildDisplayName(assignee));
                String formatStr = BinderSdkController.getFormattedString(R.string.Assigned_to_, new Object[]{NameUtils.getDisplayName(assignee)});
                assigneeName.setText(formatStr);
            }
        } else {
            assigneeIcon.setEnabled(false);
            assigneeIcon.setVisibility(View.VISIBLE);
            assigneeName.setText("");
            assigneeAvatar.setAvatarPictureResource(0);
            assigneeAvatar.setVisibility(View.GONE);
        }
    }

    protected void updateDueDateView() {
        if (dueDate > 0) {
            dueDateIcon.setEnabled(true);
            dueDateText.setText(getString(R.string.due_x, AppUiUtils.formatDuration(dueDate)));
            // A due date of today or earlier is shown in the danger color.
            if (DateUtils.isToday(dueDate) || DateTimeUtil.isBeforeToday(dueDate)) {
                dueDateText.setTextColor(getResources().getColor(R.color.mxColorDanger));
            } else {
                dueDateText.setTextColor(getResources().getColor(R.color.flow_text_color_1));
            }
        } else {
            dueDateIcon.setEnabled(false);
            dueDateText.setText("");
        }
    }

    public void updateRemindView() {
        // Cleared reminders are stored as 0, so any non-zero value counts as set.
        if (remindTime != 0) {
            remindIcon.setEnabled(true);
            remindText.setText(getString(R.string.remind_me_on, AppUiUtils.formatTime(remindTime)));
        } else {
            remindIcon.setEnabled(false);
            remindText.setText("");
        }
    }

    @Override
    public void onCustomButtonClick(String tag, View v) {
        // These tags must match the ones given to showDatePicker; the reminder's time picker tag
        // is not handled here, so only the two date dialogs can clear a value.
        if ("FLOW_DUE_DATE_DLG".equals(tag)) {
            dueDate = 0;
            updateDueDateView();
        } else if ("REMIND_DATE_PICKER".equals(tag)) {
            remindTime = 0;
            updateRemindView();
        }
    }

}
