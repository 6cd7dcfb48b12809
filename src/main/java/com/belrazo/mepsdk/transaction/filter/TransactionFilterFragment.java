/*
 * Screen where the user builds transaction filters from six criteria: type, beneficiary, currency,
 * created-date range, due-date range and amount range. Each criterion lives in fields of this
 * fragment. List choices are opened through FilterListener.openPicker with a request code, and the
 * host returns the result through onPickerResult. Date ranges come from DatePickerDialog, and
 * amount entry is only offered once a currency is selected. Every update*Text method refreshes its
 * label and its selected flag, then recounts active criteria in updateResetButton. On view
 * creation restoreFilters loads a serialized FilterItem list from the arguments; "show result"
 * turns the state back into FilterItems for the listener and pops the back stack.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.datepicker.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TransactionFilterFragment extends PresenterFragment<FilterPresenter> implements FilterView, View.OnClickListener {

    public static final String TAG = TransactionFilterFragment.class.getSimpleName();


    private TextView beneficiaryText;
    private TextView typeText;
    private TextView amountText;
    private TextView dueDateText;
    private TextView dateCreatedText;
    private TextView currencyText;
    private View amountSelectLayout;

    private BrandingTextInputEditText minAmountEdit;
    private BrandingTextInputEditText maxAmountEdit;
    private BrandingTextInputLayout minAmountLayout;
    private BrandingTextInputLayout maxAmountLayout;
    private TextView errorText;

    private List<String> typeOptions;
    private List<String> selectedTypes;

    private List<String> beneficiaryOptions;
    private List<String> selectedBeneficiaries;

    private List<String> selectedCurrencies;
    private List<String> currencyOptions;

    /**
     * A value of 0 means unset. A date range counts, for display and for filtering, only when both
     * of its ends are nonzero.
     */
    private long createdFrom = 0;
    private long createdTo = 0;
    private long dueFrom = 0;
    private long dueTo = 0;
    private TextView resetText;
    private BrandingBgButton showResultButton;
    /**
     * One flag per criterion; updateResetButton counts these flags to label and enable the reset
     * and result controls.
     */
    private boolean typeSelected = false;
    private boolean beneficiarySelected = false;
    private boolean dueDateSelected = false;
    private boolean amountSelected = false;
    private boolean dateCreatedSelected = false;
    private boolean currencySelected = false;
    /**
     * Text of the amount bounds, copied from the edit fields by updateAmountText; an empty string
     * means no bound on that side.
     */
    private String minAmount = "";
    private String maxAmount = "";
    private FilterListener listener = null;
    /**
     * Created in onCreate and attached to the amount fields by showAmountSelect. It is detached
     * again only in resetAmountInput.
     */
    private TextWatcher amountWatcher;

    @Override
    public void setBeneficiaryOptions(List<String> options) {
        this.beneficiaryOptions = options;
    }

    /**
     * Amount entry needs at least one selected currency. Without one, an alert is shown whose
     * "Set" button opens the currency picker through onClickPositive.
     */
    private void showAmountSelect() {
        if (selectedCurrencies == null || selectedCurrencies.isEmpty()) {
            showCurrencyAlert();
        } else {
            amountSelectLayout.setVisibility(View.VISIBLE);
            updateAmountText();
            minAmountEdit.addTextChangedListener(amountWatcher);
            maxAmountEdit.addTextChangedListener(amountWatcher);
        }
    }

    /**
     * Request code 203 routes the picker result into selectedCurrencies in onPickerResult. Unlike
     * the type and beneficiary pickers, no "arg_choose" mode is passed. The casts require the
     * lists to be ArrayList instances or null.
     */
    private void launchCurrencyPicker() {
        Bundle args = new Bundle();
        args.putStringArrayList("arg_data", (ArrayList<String>) currencyOptions);
        args.putStringArrayList("arg_select", (ArrayList<String>) selectedCurrencies);
        args.putInt("arg_request_code", 203);
        if (listener != null) {
            listener.openPicker(args);
        }
    }

    /**
     * Hides the panel but keeps the typed text. It recomputes the amount label from the fields, so
     * an entered bound is still used by buildFilterItems.
     */
    private void hideAmountSelect() {
        amountSelectLayout.setVisibility(View.GONE);
        updateAmountText();
    }

    /**
     * The edits are cleared before the watcher is detached. If the watcher is attached,
     * updateAmountText therefore runs and lands on the same empty state: "Any", not selected.
     */
    private void resetAmountInput() {
        amountSelectLayout.setVisibility(View.GONE);
        minAmount = "";
        maxAmount = "";
        amountText.setText(getString(R.string.Any));
        amountSelected = false;
        minAmountEdit.setText("");
        maxAmountEdit.setText("");
        minAmountEdit.removeTextChangedListener(amountWatcher);
        maxAmountEdit.removeTextChangedListener(amountWatcher);
    }

    /**
     * Copies the field text into minAmount and maxAmount and builds the label, suffixed with the
     * first selected currency or with nothing. For example, min "" and max "500" with USD selected
     * gives maxAmount "500", and the label is less_than_x filled with 500, followed by " USD".
     * amountSelected starts true and is cleared only when both fields are empty.
     */
    private void updateAmountText() {
        String min = minAmountEdit.getText().toString();
        String max = maxAmountEdit.getText().toString();
        String currency = selectedCurrencies != null && !selectedCurrencies.isEmpty() ? selectedCurrencies.get(0) : "";

        amountSelected = true;

        if (TextUtils.isEmpty(min) && TextUtils.isEmpty(max)) {
            minAmount = "";
            maxAmount = "";
            amountText.setText(getString(R.string.Any));
            amountSelected = false;
        } else if (TextUtils.isEmpty(min)) {
            minAmount = "";
            maxAmount = max;
            String value = BinderSdkController.getFormattedString(R.string.less_than_x, max);
            amountText.setText(value + " " + currency);
        } else if (TextUtils.isEmpty(max)) {
            minAmount = min;
            maxAmount = "";
            String value = BinderSdkController.getFormattedString(R.string.greater_than_x, min);
            amountText.setText(value + " " + currency);
        } else {
            minAmount = min;
            maxAmount = max;
            String value = BinderSdkController.getFormattedString(R.string.x_dash_x, min + " " + currency, max + " " + currency);
            amountText.setText(value);
        }
        updateResetButton();
    }

    /**
     * The dialog tag "tag_alert_currency" is what onClickPositive matches. This fragment receives
     * both button clicks.
     */
    private void showCurrencyAlert() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());

        String title = BinderSdkController.getLocalizedString(R.string.Set_currency_to_continue);
        String msg = BinderSdkController.getLocalizedString(R.string.To_filter_by_amount_please_select_a_currency);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Set, this);
        builder.setNegativeButton(R.string.Cancel, this);
        AlertDialog dialog = builder.create();
        super.showDialog(dialog, "tag_alert_currency");
    }

    /**
     * Counts active criteria, not values: two types plus one currency gives 2, shown through
     * Reset_x. With zero, both reset and show-result are disabled. The null checks let this run
     * before the two views are bound.
     */
    private void updateResetButton() {
        int count = 0;
        if (typeSelected) {
            count++;
        }
        if (beneficiarySelected) {
            count++;
        }
        if (dueDateSelected) {
            count++;
        }
        if (amountSelected) {
            count++;
        }
        if (dateCreatedSelected) {
            count++;
        }
        if (currencySelected) {
            count++;
        }

        if (count > 0) {
            if (resetText != null) {
                resetText.setEnabled(true);
                resetText.setText(BinderSdkController.getFormattedString(R.string.Reset_x, count));
            }
            if (showResultButton != null) {
                showResultButton.setEnabled(true);
            }
        } else {
            if (resetText != null) {
                resetText.setEnabled(false);
                resetText.setText(getString(R.string.Reset));
            }
            if (showResultButton != null) {
                showResultButton.setEnabled(false);
            }
        }
    }

    /**
     * Converts the current state into FilterItems in a fixed order: types, beneficiaries, created
     * range, due range, amount, then currencies. Each selected string becomes its own item.
     */
    public ArrayList<FilterItem> buildFilterItems() {
        ArrayList<FilterItem> filters = new ArrayList<>();
        if (selectedTypes != null) {
            for (String item : selectedTypes) {
                FilterItem filterItem = new FilterItem(100, item);
                filters.add(filterItem);
            }
        }

        if (selectedBeneficiaries != null) {
            for (String item : selectedBeneficiaries) {
                FilterItem filterItem = new FilterItem(101, item);
                filters.add(filterItem);
            }
        }

        if (createdFrom != 0 && createdTo != 0) {
            FilterItem filterItem = new FilterItem(102, createdFrom, createdTo);
            filters.add(filterItem);
        }

        if (dueFrom != 0 && dueTo != 0) {
            FilterItem filterItem = new FilterItem(103, dueFrom, dueTo);
            filters.add(filterItem);
        }
        // parseAmount strips commas and yields null for text that does not parse. Empty text maps
        // to null here without parsing.
        Double minValue = TextUtils.isEmpty(minAmount) ? null : parseAmount(minAmount);
        Double maxValue = TextUtils.isEmpty(maxAmount) ? null : parseAmount(maxAmount);
        // The amount item is added when only one bound is present, whatever its text. When both
        // are present, both must parse and satisfy min <= max. For example, "1,000" and "500"
        // gives 1000 > 500, so no amount item is added; "abc" and "5" is dropped because "abc"
        // parses to null.
        if (minValue != null && maxValue != null && minValue <= maxValue
            || (!TextUtils.isEmpty(minAmount) && TextUtils.isEmpty(maxAmount))
            || (TextUtils.isEmpty(minAmount) && !TextUtils.isEmpty(maxAmount))) {
            FilterItem filterItem = new FilterItem(104, minAmount, maxAmount);
            // setCurrency runs once per selected currency, so the item ends up with the last one
            // in the list.
            if (selectedCurrencies != null) {
                for (String item : selectedCurrencies) {
                    filterItem.setCurrency(item);
                }
            }
            filters.add(filterItem);
        }

        if (selectedCurrencies != null) {
            for (String currency : selectedCurrencies) {
                FilterItem filterItem = new FilterItem(105, currency);
                filters.add(filterItem);
            }
        }

        return filters;
    }

    /**
     * Reverses buildFilterItems using the list stored under "arg_transaction_filter";
     * getArguments() must be non-null. For codes 100, 101 and 105, getDisplayText returns the
     * stored label, and each value is appended to its selection list.
     */
    public void restoreFilters() {
        if (getArguments().containsKey("arg_transaction_filter")) {
            List<FilterItem> filters = (List<FilterItem>) getArguments().getSerializable("arg_transaction_filter");
            if (filters != null && !filters.isEmpty()) {
                for (FilterItem item : filters) {
                    if (item.getType() == 100) {
                        if (selectedTypes == null) {
                            selectedTypes = new ArrayList<>();
                        }
                        selectedTypes.add(item.getDisplayText());
                    } else if (item.getType() == 101) {
                        if (selectedBeneficiaries == null) {
                            selectedBeneficiaries = new ArrayList<>();
                        }
                        selectedBeneficiaries.add(item.getDisplayText());
                    } else if (item.getType() == 105) {
                        if (selectedCurrencies == null) {
                            selectedCurrencies = new ArrayList<>();
                        }
                        selectedCurrencies.add(item.getDisplayText());
                    } else if (item.getType() == 102) {
                        createdFrom = item.getStartTime();
                        createdTo = item.getEndTime();
                    } else if (item.getType() == 103) {
                        dueFrom = item.getStartTime();
                        dueTo = item.getEndTime();
                    } else if (item.getType() == 104) {
                        minAmount = item.getMinValue();
                        maxAmount = item.getMaxValue();
                    }
                }
                // Labels are refreshed only after the whole list is read. This way the currencies
                // are already restored when showAmountSelect checks for them below.
                updateTypeText();
                updateBeneficiaryText();
                updateCurrencyText();
                updateDateCreatedText();
                updateDueDateText();
                // The fields are filled before showAmountSelect attaches amountWatcher, so only
                // the validation watchers fire here. showAmountSelect then computes the label;
                // with no restored currency it shows the alert instead.
                if (!TextUtils.isEmpty(minAmount) || !TextUtils.isEmpty(maxAmount)) {
                    minAmountEdit.setText(minAmount);
                    maxAmountEdit.setText(maxAmount);
                    showAmountSelect();
                }
            }
        }
    }

    /**
     * Both ends must be set. Each end is formatted with date and year, using the application
     * context from BinderSdkController, and the two are joined with " - ".
     */
    public void updateDateCreatedText() {
        if (createdFrom == 0 || createdTo == 0) {
            dateCreatedText.setText(R.string.Any);
            dateCreatedSelected = false;
        } else {
            Context context = BinderSdkController.getInstance().getApplication();
            String start = DateUtils.formatDateTime(context, createdFrom, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            String end = DateUtils.formatDateTime(context, createdTo, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            String date = start + " - " + end;
            dateCreatedText.setText(date);
            dateCreatedSelected = true;
        }
        updateResetButton();
    }

    public void updateDueDateText() {
        if (dueFrom == 0 || dueTo == 0) {
            dueDateText.setText(R.string.Any);
            dueDateSelected = false;
        } else {
            Context context = BinderSdkController.getInstance().getApplication();
            String start = DateUtils.formatDateTime(context, dueFrom, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            String end = DateUtils.formatDateTime(context, dueTo, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            String date = start + " - " + end;
            dueDateText.setText(date);
            dueDateSelected = true;
        }
        updateResetButton();
    }

    /**
     * Null and empty selections both read as "All". One value is shown as is, and several use the
     * Selected string with the count, for example 3.
     */
    public void updateBeneficiaryText() {
        if (selectedBeneficiaries == null) {
            beneficiaryText.setText(R.string.All);
            beneficiarySelected = false;
        } else if (selectedBeneficiaries.isEmpty()) {
            beneficiaryText.setText(R.string.All);
            beneficiarySelected = false;
        } else if (selectedBeneficiaries.size() == 1) {
            beneficiaryText.setText(selectedBeneficiaries.get(0));
            beneficiarySelected = true;
        } else {
            String value = BinderSdkController.getFormattedString(R.string.Selected, selectedBeneficiaries.size());
            beneficiaryText.setText(value);
            beneficiarySelected = true;
        }
        updateResetButton();
    }

    /**
     * Besides the label, clearing the currencies hides the amount panel, since amount entry
     * requires a currency. The typed amounts stay in place.
     */
    public void updateCurrencyText() {
        if (selectedCurrencies == null) {
            currencyText.setText(R.string.All);
            currencySelected = false;
            hideAmountSelect();
        } else if (selectedCurrencies.isEmpty()) {
            currencyText.setText(R.string.All);
            currencySelected = false;
            hideAmountSelect();
        } else if (selectedCurrencies.size() == 1) {
            currencyText.setText(selectedCurrencies.get(0));
            currencySelected = true;
        } else {
            String value = BinderSdkController.getFormattedString(R.string.Selected, selectedCurrencies.size());
            currencyText.setText(value);
            currencySelected = true;
        }
        updateResetButton();
    }

    @Override
    public void setCurrencyOptions(List<String> options) {
        this.currencyOptions = options;
    }

    public void updateTypeText() {
        if (selectedTypes == null) {
            typeText.setText(R.string.All);
            typeSelected = false;
        } else if (selectedTypes.isEmpty()) {
            typeText.setText(R.string.All);
            typeSelected = false;
        } else if (selectedTypes.size() == 1) {
            typeText.setText(selectedTypes.get(0));
            typeSelected = true;
        } else {
            String value = BinderSdkController.getFormattedString(R.string.Selected, selectedTypes.size());
            typeText.setText(value);
            typeSelected = true;
        }
        updateResetButton();
    }

    @Override
    public void setTypeOptions(List<String> options) {
        this.typeOptions = options;
    }

    /**
     * Implemented by the host. openPicker receives a Bundle with "arg_data", "arg_select",
     * "arg_request_code" and sometimes "arg_choose"; the chosen values are then expected back
     * through onPickerResult with the same code. onFiltersApplied receives the list from
     * buildFilterItems.
     */
    public interface FilterListener {
        void openPicker(Bundle args);

        void onFiltersApplied(ArrayList<FilterItem> result);
    }

    /**
     * Dispatches on the clicked view id. Each row either opens a picker or dialog, or performs
     * reset or apply.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_trans_type) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("arg_data", (ArrayList<String>) typeOptions);
            bundle.putStringArrayList("arg_select", (ArrayList<String>) selectedTypes);
            bundle.putString("arg_choose", "multiple_choiceMode");
            // Code 201 is matched in onPickerResult to store the result in selectedTypes; 202
            // below does the same for beneficiaries.
            bundle.putInt("arg_request_code", 201);
            if (listener != null) {
                listener.openPicker(bundle);
            }
        } else if (id == R.id.layout_beneficiarys) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("arg_data", (ArrayList<String>) beneficiaryOptions);
            bundle.putStringArrayList("arg_select", (ArrayList<String>) selectedBeneficiaries);
            bundle.putString("arg_choose", "multiple_choiceMode");
            bundle.putInt("arg_request_code", 202);
            if (listener != null) {
                listener.openPicker(bundle);
            }
        } else if (id == R.id.layout_currency) {
            launchCurrencyPicker();
        } else if (id == R.id.layout_date_created) {
            // Seeds the picker range with the current bounds. An unset value of 0 becomes the
            // epoch instant.
            Calendar startCal = Calendar.getInstance(Locale.getDefault());
            startCal.setTimeInMillis(createdFrom);

            Calendar endCal = Calendar.getInstance(Locale.getDefault());
            endCal.setTimeInMillis(createdTo);

            showDatePicker(new DatePickerDialog.OnDatesSelectedListener() {
                @Override
                public void onDatesSelected(List<Calendar> selectedDates, boolean isCustomSelected) {
                    // A range needs at least two dates: the first and last become the bounds.
                    // Anything less, including null, clears the range.
                    if (selectedDates != null && selectedDates.size() > 1) {
                        //selected range <start, end>
                        createdFrom = selectedDates.get(0).getTimeInMillis();
                        createdTo = selectedDates.get(selectedDates.size() - 1).getTimeInMillis();
                    } else {
                        createdFrom = 0;
                        createdTo = 0;
                    }
                    updateDateCreatedText();
                }
            }, startCal, endCal);
        } else if (id == R.id.layout_due_date) {
            Calendar startCal = Calendar.getInstance(Locale.getDefault());
            startCal.setTimeInMillis(dueFrom);

            Calendar endCal = Calendar.getInstance(Locale.getDefault());
            endCal.setTimeInMillis(dueTo);

            showDatePicker(new DatePickerDialog.OnDatesSelectedListener() {
                @Override
                public void onDatesSelected(List<Calendar> selectedDates, boolean isCustomSelected) {
                    if (selectedDates != null && selectedDates.size() > 1) {
                        //selected range <start, end>
                        dueFrom = selectedDates.get(0).getTimeInMillis();
                        dueTo = selectedDates.get(selectedDates.size() - 1).getTimeInMillis();
                    } else {
                        dueFrom = 0;
                        dueTo = 0;
                    }
                    updateDueDateText();
                }
            }, startCal, endCal);
        } else if (id == R.id.layout_amount) {
            showAmountSelect();
        } else if (id == R.id.tv_reset) {
            // Each selection is cleared and then its label refreshed. The date and amount criteria
            // are cleared the same way, so every flag ends false before the final recount.
            selectedTypes = null;
            updateTypeText();
            selectedBeneficiaries = null;
            updateBeneficiaryText();
            selectedCurrencies = null;
            updateCurrencyText();
            resetAmountInput();
            createdFrom = 0;
            createdTo = 0;
            updateDateCreatedText();
            dueFrom = 0;
            dueTo = 0;
            updateDueDateText();
            updateResetButton();
        } else if (id == R.id.btn_show_result) {
            if (listener != null) {
                listener.onFiltersApplied(buildFilterItems());
            }
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        if ("tag_alert_currency".equals(dialog.getTag())) {
            launchCurrencyPicker();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        boolean isClosed = getArguments() != null && getArguments().containsKey("arg_closed") ? getArguments().getBoolean("arg_closed") : false;

        amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateAmountText();
            }
        };

        presenter = new FilterOptionsPresenterImpl();
        presenter.bindModel(isClosed);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing menu items before the superclass adds its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_filter, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view and click listener before restoreFilters runs, because the update methods
     * it calls write into these views. The presenter is attached last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        resetText = (TextView) view.findViewById(R.id.tv_reset);
        resetText.setOnClickListener(this);
        // Starts disabled; updateResetButton enables it once any criterion is active.
        resetText.setEnabled(false);
        showResultButton = (BrandingBgButton) view.findViewById(R.id.btn_show_result);
        showResultButton.setOnClickListener(this);
        typeText = (TextView) view.findViewById(R.id.tv_types);
        View typeLayout = view.findViewById(R.id.layout_trans_type);
        typeLayout.setOnClickListener(this);
        beneficiaryText = (TextView) view.findViewById(R.id.tv_beneficiarys);
        View beneficiaryLayout = view.findViewById(R.id.layout_beneficiarys);
        beneficiaryLayout.setOnClickListener(this);
        View currencyLayout = view.findViewById(R.id.layout_currency);
        currencyLayout.setOnClickListener(this);
        currencyText = (TextView) view.findViewById(R.id.tv_currency);
        View dataCreatedLayout = view.findViewById(R.id.layout_date_created);
        dataCreatedLayout.setOnClickListener(this);
        dateCreatedText = (TextView) view.findViewById(R.id.tv_date_created);
        View dueDateLayout = view.findViewById(R.id.layout_due_date);
        dueDateLayout.setOnClickListener(this);
        dueDateText = (TextView) view.findViewById(R.id.tv_due_date);
        View amountLayout = view.findViewById(R.id.layout_amount);
        amountLayout.setOnClickListener(this);
        amountText = (TextView) view.findViewById(R.id.tv_amount);

        amountSelectLayout = view.findViewById(R.id.layout_amount_select);
        errorText = (TextView) view.findViewById(R.id.tv_error);
        minAmountLayout = (BrandingTextInputLayout) view.findViewById(R.id.text_input_layout_min);
        minAmountEdit = (BrandingTextInputEditText) view.findViewById(R.id.edit_amount_min);
        // Revalidates when a field gains focus, so the red marking moves to the field being
        // edited.
        minAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    validateAmountRange(minAmountEdit, minAmountLayout);
                }
            }
        });
        // These validation watchers stay attached for the fragment's life, separately from
        // amountWatcher, which updates the stored amounts.
        minAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateAmountRange(minAmountEdit, minAmountLayout);
            }
        });

        maxAmountLayout = (BrandingTextInputLayout) view.findViewById(R.id.text_input_layout_max);
        maxAmountEdit = (BrandingTextInputEditText) view.findViewById(R.id.edit_amount_max);
        maxAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    validateAmountRange(maxAmountEdit, maxAmountLayout);
                }
            }
        });
        maxAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateAmountRange(maxAmountEdit, maxAmountLayout);
            }
        });
        restoreFilters();
        presenter.attachView(this);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's listener receives the selected dates. The button labels are upper-cased
     * localized strings with no click handlers of their own, and min and max seed the picker's
     * range.
     */
    private void showDatePicker(DatePickerDialog.OnDatesSelectedListener listener, Calendar min, Calendar max) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(getActivity());

        builder.setSelectionMode(3);
        builder.setSelectionColor(BrandingManager.getInstance().getBrandingColor());
        builder.setPositiveButton(BinderSdkController.getLocalizedString(R.string.OK).toUpperCase(), (View.OnClickListener) null);
        builder.setNegativeButton(BinderSdkController.getLocalizedString(R.string.Cancel).toUpperCase(), (View.OnClickListener) null);
        builder.setNeutralButton(BinderSdkController.getLocalizedString(R.string.Clear).toUpperCase(), (View.OnClickListener) null);
        builder.setTitle(BinderSdkController.getLocalizedString(R.string.Select_Date));
        builder.setOnDatesSelectedListener(listener);
        builder.setRange(min, max);
        builder.show();
    }

    /**
     * Replaces the stored selection with the picker's list and refreshes its label. A null list
     * reads as "All"; request codes other than 201 to 203 are ignored.
     */
    public void onPickerResult(int requestCode, List<String> resultList) {
        if (requestCode == 201) {
            selectedTypes = resultList;
            updateTypeText();
        } else if (requestCode == 202) {
            selectedBeneficiaries = resultList;
            updateBeneficiaryText();
        } else if (requestCode == 203) {
            selectedCurrencies = resultList;
            updateCurrencyText();
        }
    }

    /**
     * Resets all four widgets to the branding color first, so an earlier red marking is cleared.
     * Then, only when both bounds parse and min > max, the field passed in is marked red and the
     * error text is shown. For example, min "10" with max edited to "5" marks the max field.
     */
    private void validateAmountRange(BrandingTextInputEditText edit, BrandingTextInputLayout layout) {
        String min = minAmountEdit.getText().toString();
        String max = maxAmountEdit.getText().toString();
        minAmountEdit.setEnableColor(BrandingManager.getInstance().getBrandingColor());
        minAmountLayout.setEnableColor(BrandingManager.getInstance().getBrandingColor());
        maxAmountEdit.setEnableColor(BrandingManager.getInstance().getBrandingColor());
        maxAmountLayout.setEnableColor(BrandingManager.getInstance().getBrandingColor());
        if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)) {
            // Commas are stripped first, as in FilterItem; input that still does not parse as a
            // number is not marked as an error.
            Double minValue = parseAmount(min);
            Double maxValue = parseAmount(max);
            if (minValue != null && maxValue != null && minValue > maxValue) {
                edit.setEnableColor(getResources().getColor(R.color.mxRed));
                layout.setEnableColor(getResources().getColor(R.color.mxRed));
                errorText.setVisibility(View.VISIBLE);
            } else {
                errorText.setVisibility(View.GONE);
            }
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * String.replace removes every literal comma, so "1,250.5" parses to 1250.5. Text that still
     * fails to parse returns null instead of throwing.
     */
    private static Double parseAmount(String value) {
        try {
            return Double.valueOf(value.replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
