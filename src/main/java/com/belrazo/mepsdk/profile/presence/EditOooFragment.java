/*
 * Screen for turning Out Of Office on or off, choosing its start and end dates and picking one of
 * the predefined messages. The presenter delivers the current state through showPresence and
 * updateMessages. These fill settings, which the switch, date pickers and save all read, and take
 * a one-time draft snapshot holding the first resolved message index. The switch, the message list
 * and the date picker mark bits in dirtyFlags, and the right title button is enabled only while
 * some bit is set. Adding and editing messages go to the listener, and deleting goes through a
 * confirmation dialog.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.PresenceManager;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.datepicker.DatePickerDialog;
import com.belrazo.util.Log;

import java.util.Calendar;
import java.util.List;

/**
 * Editing the Out Of Office settings
 */

public class EditOooFragment extends BaseFragment implements PresenceView, View.OnClickListener {
    private final static String tag = EditOooFragment.class.getSimpleName();

    /**
     * Implemented by the hosting activity, which pushes and pops pages in response.
     */
    interface OooEditListener {
        void onClose();

        /**
         * Don't send parameter when creating new message
         */
        void onEditMessage(PresenceMessage message);

        void onAddMessage();
    }

    /**
     * Profile settings read once when the fragment is built; they feed the presenter and are the
     * fallback in showPresence when presence is not busy.
     */
    private final OrgMember entity = MyProfileInteractorImpl.getInstance().getSettings();
    private final PresencePresenter presenter = new OooMessagePresenterImpl(entity);

    /**
     * Snapshot of the dates and message. A startTime or endTime of 0 means not set, and an index
     * of -1 means no stored position, so updateMessages looks the message up by title and text.
     */
    private static final class OooSettings {
        long startTime = 0;
        long endTime = 0;
        int index = -1;
        String messageId;
        String message = "";

        /**
         * Used when the presence data reports busy; the stored position and title come straight
         * from it.
         */
        static OooSettings fromInfo(PresenceManager.PresenceData info) {
            OooSettings that = new OooSettings();
            that.startTime = info.startTime;
            that.endTime = info.endTime;
            that.index = info.index;
            that.messageId = info.title;
            that.message = info.message;
            return that;
        }

        static OooSettings fromEntity(OrgMember entity) {
            OooSettings that = new OooSettings();
            that.startTime = entity.getOutOfOfficeStartTime();
            that.endTime = entity.getOutOfOfficeEndTime();
            PresenceManager.PresenceOptions options = entity.getOutOfOfficeMessage();
            that.index = options.defaultIndex;
            that.messageId = options.title;
            that.message = options.message;
            return that;
        }

        /**
         * Gives draft its own fields, so later edits to settings leave the baseline untouched.
         */
        static OooSettings copyOf(OooSettings other) {
            OooSettings that = new OooSettings();
            that.startTime = other.startTime;
            that.endTime = other.endTime;
            that.index = other.index;
            that.messageId = other.messageId;
            that.message = other.message;
            return that;
        }
    }

    // Unsaved change bits: 1 = dates, 2 = selected message, 4 = status switch
    private int dirtyFlags = 0;
    private OooEditListener listener;
    /**
     * settings is the live edit state; draft is the baseline set once in updateMessages and
     * compared against on selection changes.
     */
    private OooSettings settings, draft;
    /**
     * Null until the first showPresence, so switch changes made before and during that call are
     * never counted as edits.
     */
    private Boolean wasActive;
    private SwitchCompat statusSwitch;
    private TextView startTimeText, endTimeText;
    private View activeItems;

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleText;

    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Bit 4 follows whether the switch differs from wasActive, and & 3 clears only that
            // bit. Example: flags 6 (message and switch) become 2 when the switch is turned back.
            boolean dirty = wasActive != null && wasActive != isChecked;
            dirtyFlags = dirty ? (dirtyFlags | 4) : (dirtyFlags & 3);
            rightButton.setEnabled(dirtyFlags != 0);
            // Turning on refreshes the dates and the message list; updateTimeTexts also fills in a
            // default start date.
            if (isChecked) {
                activeItems.setVisibility(View.VISIBLE);
                updateTimeTexts();
                updateMessages();
            } else {
                activeItems.setVisibility(View.GONE);
            }
        }
    };

    private final OutOfOfficeMessageAdapter.OutOfOfficeListener adapterCallback = new OutOfOfficeMessageAdapter.OutOfOfficeListener() {
        @Override
        public void onDeleteMessage(PresenceMessage message) {
            showDeleteDialog(message);
        }

        @Override
        public void onEditMessage(PresenceMessage message) {
            if (listener != null) {
                listener.onEditMessage(message);
            }
        }

        @Override
        public void onSelectionChanged(int position, int index) {
            PresenceMessage selected = adapter.getSelectedMessage();
            // The selection counts as changed if its index differs from the draft's or, per
            // hasChanged, its title or text differs. & 5 clears only bit 2. Example: flags 3
            // become 1 when the original message is picked again.
            boolean dirty = draft != null && draft.index != index;
            dirty = dirty || hasChanged(draft, selected);
            dirtyFlags = dirty ? (dirtyFlags | 2) : (dirtyFlags & 5);
            rightButton.setEnabled(dirtyFlags != 0);
        }
    };

    private OutOfOfficeMessageAdapter adapter = new OutOfOfficeMessageAdapter(adapterCallback);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_ooo, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    /**
     * The presenter is detached along with the widget tree and cleaned up only when the fragment
     * itself is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left_custom);
        leftButton.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tv_title_custom);
        titleText.setText(R.string.out_of_office);
        rightButton = (ImageButton) view.findViewById(R.id.btn_right_custom);
        rightButton.setOnClickListener(this);
        // Save stays off until an edit sets a dirty bit.
        rightButton.setEnabled(false);

        statusSwitch = view.findViewById(R.id.edit_ooo_status_switch);
        // The switch stays off until showPresence enables it, so it can't be used before settings
        // exists.
        statusSwitch.setEnabled(false);
        statusSwitch.setOnCheckedChangeListener(checkedListener);
        activeItems = view.findViewById(R.id.edit_ooo_active_items);

        startTimeText = view.findViewById(R.id.edit_ooo_start_time_text);
        view.findViewById(R.id.edit_ooo_start_time_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Opens on the stored start date, or on today if that date is past or unset (0).
                calendar.setTimeInMillis(Math.max(settings.startTime, System.currentTimeMillis()));
                showDatePicker(true, calendar);
            }
        });
        endTimeText = view.findViewById(R.id.edit_ooo_end_time_text);
        view.findViewById(R.id.edit_ooo_end_time_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Opens on the latest of the stored start, now and the stored end, so the end
                // never opens before the start. Example: start 0 and end 0 give today.
                calendar.setTimeInMillis(Math.max(Math.max(settings.startTime, System.currentTimeMillis()), settings.endTime));
                showDatePicker(false, calendar);
            }
        });

        RecyclerView messageList = view.findViewById(R.id.edit_ooo_msg_list);
        messageList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        messageList.setAdapter(adapter);


        view.findViewById(R.id.edit_ooo_msg_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAddMessage();
                }
            }
        });

        // Attached last; PresenceView callbacks such as showPresence touch the switch, text views
        // and adapter, which are all bound by this point.
        presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_custom) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (id == R.id.btn_right_custom) {
            // With the switch on, the current dates and the adapter's selected message are saved;
            // with it off, only disableOoo is sent, whatever the dates.
            if (statusSwitch.isChecked()) {
                presenter.save(settings.startTime, settings.endTime, adapter.getSelectedMessage());
            } else {
                presenter.disableOoo();
            }
        }
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        // Only the delete confirmation carries the entity bundle built in showDeleteDialog; other
        // dialogs, such as the error one, fall through.
        if ("delete_ooo_message".equals(dialog.getTag())) {
            PresenceMessage presenceMessage = PresenceMessage.fromBundle(dialog.getArguments().getBundle("entity"));
            presenter.delete(presenceMessage);
        }
    }

    /**
     * Returns true when either side is null. If the title or the text is not stored, only a stored
     * text is compared with content, and an empty stored text counts as unchanged. If both are
     * stored, title and content must both match. Example: empty stored title, stored text "x",
     * content "x" gives false.
     */
    private boolean hasChanged(OooSettings setting, PresenceMessage message) {
        boolean dirty;
        if (setting == null || message == null) {
            dirty = true;
        } else if (TextUtils.isEmpty(setting.messageId) || TextUtils.isEmpty(setting.message)) {
            if (!TextUtils.isEmpty(setting.message)) {
                dirty = !setting.message.equals(message.content);
            } else {
                dirty = false;
            }
        } else {
            dirty = (!setting.messageId.equals(message.title) || !setting.message.equals(message.content));
        }
        return dirty;
    }

    /**
     * Fills an unset start with today at 00:00:01, the time of day the date picker gives a start,
     * and drops an end that falls before the start. Example: start on day 10 and end on day 5
     * leave end at 0, shown as Not set.
     */
    private void updateTimeTexts() {
        if (settings.startTime == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 1);
            calendar.set(Calendar.MILLISECOND, 0);
            settings.startTime = calendar.getTimeInMillis();
        }
        if ((settings.endTime > 0) && (settings.endTime < settings.startTime)) {
            settings.endTime = 0;
            endTimeText.setText(R.string.Not_set);
        }
        startTimeText.setText(DateTimeUtil.formatDate(settings.startTime));
        if (settings.endTime > 0) {
            endTimeText.setText(DateTimeUtil.formatDate(settings.endTime));
        } else {
            endTimeText.setText(R.string.Not_set);
        }
    }

    /**
     * The message travels as a bundle in the dialog arguments so onClickPositive can rebuild it;
     * with a null message or no activity, nothing is shown.
     */
    private void showDeleteDialog(PresenceMessage message) {
        FragmentActivity activity = getActivity();
        if (activity == null || message == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(activity);
        builder.setTitle(R.string.Delete_Message);
        builder.setMessage(R.string.You_wont_be_able_to_recover);
        builder.setPositiveButtonWithColor(R.string.Delete, this, BinderSdkController.getColor(R.color.mxColorDanger));
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle argument = new Bundle();
        argument.putBundle("entity", message.toBundle());
        builder.setArguments(argument);

        super.showDialog(builder.build(), "delete_ooo_message");
    }

    @Override
    public void showError(int errorCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(activity);
        // Code 3000 gets the no-connection title and message; every other code gets the generic
        // one.
        if (errorCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
            builder.setPositiveButton(R.string.OK, EditOooFragment.this);
        } else {
            builder.setTitle(R.string.Something_went_wrong);
            builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
            builder.setPositiveButton(R.string.OK, EditOooFragment.this);
        }

        super.showDialog(builder.build(), "error");
    }

    @Override
    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void showPresence(PresenceManager.PresenceData info) {
        Log.d(tag, "showPresenceInfo(), {}", info.toString());
        statusSwitch.setEnabled(true);
        // Busy presence data takes priority; otherwise the profile's stored Out Of Office settings
        // are used.
        if (info.isBusy()) {
            settings = OooSettings.fromInfo(info);
        } else {
            settings = OooSettings.fromEntity(entity);
        }
        // Unless busy, a plan whose start has already passed is discarded and shown as off; busy
        // data, or a start still in the future, shows the switch on. Example: not busy with a
        // start of yesterday gives switch off and both dates 0.
        if (!info.isBusy() && (settings.startTime < System.currentTimeMillis())) {
            settings.startTime = 0;
            settings.endTime = 0;
            statusSwitch.setChecked(false);
        } else {
            statusSwitch.setChecked(true);
        }
        // Captured only on the first call, as the switch state that later toggles are compared
        // with.
        if (wasActive == null) {
            wasActive = statusSwitch.isChecked();
        }
    }

    @Override
    public void updateMessages() {
        Log.d(tag, "updateMessages()");
        int index = -1;
        List<PresenceMessage> messages = presenter.getMessages();
        // Resolution order: a stored index is used as is; otherwise the first message matching
        // both title and text; otherwise the first matching text alone; otherwise 0. A search with
        // no match also falls back to 0. Example: title "A" and text "x" matching the third
        // message give 2.
        if (settings.index >= 0) {
            index = settings.index;
        } else if (!TextUtils.isEmpty(settings.messageId) && !TextUtils.isEmpty(settings.message)) {
            index = 0;
            boolean found = false;
            for (PresenceMessage item : messages) {
                if (settings.messageId.equals(item.title) && settings.message.equals(item.content)) {
                    found = true;
                    break;
                }
                ++index;
            }
            if (!found) {
                index = 0;
            }
        } else if (!TextUtils.isEmpty(settings.message)) {
            index = 0;
            boolean found = false;
            for (PresenceMessage item : messages) {
                if (settings.message.equals(item.content)) {
                    found = true;
                    break;
                }
                ++index;
            }
            if (!found) {
                index = 0;
            }
        } else {
            index = 0;
        }
        // Only the first call sets draft, with the resolved index, so later calls keep that first
        // baseline.
        if (draft == null) {
            draft = OooSettings.copyOf(settings);
            draft.index = index;
        }
        adapter.setItems(presenter.getMessages(), index);
    }

    void setListener(OooEditListener listener) {
        this.listener = listener;
    }

    private void showDatePicker(final boolean isStart, final Calendar calendar) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Calendar minDate = Calendar.getInstance();
        long minTime = Math.max(System.currentTimeMillis(), settings.startTime);
        // Start dates can't go before today, and end dates can't go before the later of today and
        // the start.
        minDate.setTimeInMillis(isStart ? System.currentTimeMillis() : minTime);
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(activity);
        builder.setSelectionMode(1);
        builder.setSelectionColor(BrandingManager.getInstance().getBrandingColor());
        builder.setPositiveButton(BinderSdkController.getString(R.string.OK).toUpperCase(), (View.OnClickListener) null);
        builder.setNegativeButton(BinderSdkController.getString(R.string.Cancel).toUpperCase(), (View.OnClickListener) null);
        builder.setMinDate(minDate);
        builder.setInitialDate(calendar);
        builder.setTitle(BinderSdkController.getString(R.string.Select_Date));
        // Only the end picker gets a Clear button; a clear arrives as dateSet false and resets
        // endTime.
        builder.setNeutralButton(isStart ? null : BinderSdkController.getString(R.string.Clear).toUpperCase(), (View.OnClickListener) null);
        builder.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSelected(int year, int monthOfYear, int dayOfMonth, boolean dateSet) {
                // Bit 1 is set on every pick or clear, even of the same date, and neither of the
                // other flag updates clears it.
                dirtyFlags = dirtyFlags | 1;
                rightButton.setEnabled(dirtyFlags != 0);
                if (dateSet) {
                    calendar.set(year, monthOfYear, dayOfMonth);
                    if (isStart) {
                        // Start snaps to 00:00:01 and end to 23:59:59 of the chosen day, so a
                        // start and end on the same day span nearly all of it.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 1);
                        calendar.set(Calendar.MILLISECOND, 0);
                        settings.startTime = calendar.getTimeInMillis();
                    } else {
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 0);
                        settings.endTime = calendar.getTimeInMillis();
                    }
                } else {
                    settings.endTime = 0;
                }
                // Redraws both labels and drops an end that now falls before a new start.
                updateTimeTexts();
            }
        });
        builder.show();
    }
}
