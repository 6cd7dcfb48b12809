/*
 * A phone-number field with a country chooser. It keeps a libphonenumber PhoneNumber whose country
 * code comes from the chosen region and whose national number is rebuilt from the typed text on
 * every change. The starting region comes from the time zone or the locale. Tapping the country
 * area opens CountryPickerDialog through the supplied FragmentManager. A choice flows back through
 * setCountry, which updates the prefix, reparses the text and swaps the text watcher for one bound
 * to the new region. Callers read the result through the getters and isValidNumber, and hear of
 * changes through PhoneNumberListener.
 */
package com.belrazo.mepsdk.widget.country;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.icu.util.TimeZone;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.mepsdk.R;

import java.util.Locale;

public class EditPhoneNumberView extends ConstraintLayout {

    /**
     * Multiplying by black clears the colour and the added value then sets it. The icon's pixels
     * therefore take exactly the grey 0x606369 while keeping their alpha, and the prefix text uses
     * the same grey.
     */
    private static final ColorFilter enabledColorFilter =
            new LightingColorFilter(Color.BLACK, 0xff606369);
    private static final ColorFilter disabledColorFilter =
            new LightingColorFilter(Color.BLACK, 0xffbcc2cc);

    private View countryGroup;
    private ImageView dropDownIcon;
    private View underline;
    private TextView prefixText;
    private BrandingTextInputLayout phoneLayout;
    private BrandingTextInputEditText phoneInput;
    private TextView errorText;
    private FragmentManager fragmentManager;

    /**
     * Two-letter region currently in use. It decides the dial prefix and how the text is parsed.
     */
    private String countryCode;

    // whether the widget is in error state, and the error UI should be visible right now
    private boolean hasError = false;

    /**
     * Plain watcher that only syncs the number. On Lollipop and later, setCountry swaps it for one
     * that also formats.
     */
    private TextWatcher textWatcher;

    private PhoneNumberListener phoneNumberListener;

    /**
     * The single number object that the view edits in place and hands to the listener. setCountry
     * sets its country part and syncNumberFromText sets its national part.
     */
    private final Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();

    public EditPhoneNumberView(Context context) {
        this(context, null);
    }

    public EditPhoneNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditPhoneNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Reads android:enabled from the XML attributes, defaulting to true when it is unset.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.enabled});
        boolean enabled = a.getBoolean(0, true);
        a.recycle();

        View v = LayoutInflater.from(context).inflate(R.layout.widget_edit_phone_number_view,
                this);

        countryGroup = v.findViewById(R.id.epnv_country_group);
        countryGroup.setOnClickListener(countryClickListener);

        dropDownIcon = (ImageView) v.findViewById(R.id.epnv_country_drop_down);
        underline = v.findViewById(R.id.epnv_country_underline);
        prefixText = (TextView) v.findViewById(R.id.epnv_country_number_prefix);

        phoneLayout = (BrandingTextInputLayout) v.findViewById(R.id.epnv_phone_group);
        phoneInput = (BrandingTextInputEditText) v.findViewById(R.id.epnv_phone_number);

        // Built before setCountry runs, so setCountry always has a watcher to remove and add back.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                syncNumberFromText();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        errorText = (TextView) v.findViewById(R.id.epnv_error);

        final String defaultCountry;
        // ICU TimeZone exists from API 24, so older devices fall back to the locale's country.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // noinspection NewApi
            defaultCountry = TimeZone.getRegion(TimeZone.getDefault().getID());
        } else {
            defaultCountry = Locale.getDefault().getCountry();
        }
        // Both calls use the child views found above, so they run last.
        setCountry(defaultCountry);
        setEnabled(enabled);
    }

    private void setCountry(String defaultCountry) {
        countryCode = defaultCountry;
        // For example, region "GB" gives country code 44.
        phoneNumber.setCountryCode(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode));
        // The digits already in the field are read again under the new region's trunk prefix.
        syncNumberFromText();

        prefixText.setText(PhoneCodeFormatter.toDialCode(countryCode));

        // The watcher is removed before it is replaced, so the field never holds two watchers for
        // different regions.
        phoneInput.removeTextChangedListener(textWatcher);
        // Below Lollipop the plain syncing watcher is put back, so the text is not formatted as it
        // is typed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textWatcher = new SyncingPhoneNumberWatcher(countryCode);
        }
        phoneInput.addTextChangedListener(textWatcher);

        // Tells the listener about the new country code too, but only once some number has been
        // entered.
        if (phoneNumberListener != null && phoneNumber.getNationalNumber() != 0) {
            phoneNumberListener.onPhoneNumberChanged(phoneNumber);
        }
    }

    /**
     * Formats from the stored parts; for example, country 1 and national 4155550100 give
     * "+14155550100".
     */
    public String getE164Number() {
        return PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public String getInternationalNumber() {
        return PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    public void setE164PhoneNumber(String phoneNumber) {
        try {
            // The current region is only a fallback, so text that starts with "+" sets its own
            // country. If parsing fails, the stack trace is printed and the field and country are
            // left unchanged.
            Phonenumber.PhoneNumber parsedNumber = PhoneNumberUtil.getInstance().parse(phoneNumber, countryCode);
            String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(parsedNumber);
            // The field gets the national form with the cursor at its end. That edit is first
            // synced under the old region; setCountry then switches to the number's region and
            // syncs again.
            phoneInput.setText(
                    PhoneNumberUtil.getInstance().format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
            phoneInput.setSelection(phoneInput.getText().length());
            setCountry(regionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final OnClickListener countryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Focus leaves the field before the dialog opens.
            if (phoneInput.hasFocus()) {
                phoneInput.clearFocus();
            }
            // Without setFragmentManager the tap does nothing.
            if (fragmentManager != null) {
                final CountryPickerDialog dialog = new CountryPickerDialog();
                // configure must come before show, because the dialog reads the listener when it
                // builds its view.
                dialog.configure(countryCode, new CountryPickerDialog.OnCountrySelectedListener() {
                    @Override
                    public void onCountrySelected(String countryCode) {
                        setCountry(countryCode);
                        dialog.dismiss();
                    }
                });
                dialog.show(fragmentManager, "country_picker");
            }
        }
    };

    public boolean isValidNumber() {
        // Checks the stored country code and national number against libphonenumber's rules for
        // that country.
        return PhoneNumberUtil.getInstance().isValidNumber(phoneNumber);
    }

    /**
     * Enables or disables the view for user input.
     *
     * <p>When disabled, the country picker cannot be used and the underline is hidden.
     *
     * @param enabled true to enable the view, false to disable it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        countryGroup.setEnabled(enabled);
        underline.setVisibility(enabled ? VISIBLE : GONE);
        // Uses the same two greys as the drop-down filters, as ARGB ints.
        prefixText.setTextColor(enabled ? 0xff606369 : 0xffbcc2cc);
        dropDownIcon.setColorFilter(enabled ? enabledColorFilter : disabledColorFilter);
        phoneLayout.setEnabled(enabled);
    }

    public void setError(CharSequence error) {
        // The text is set before the state is turned on, because setErrorEnabled shows the text
        // only when it is not empty.
        errorText.setText(error);
        setErrorEnabled(true);
    }

    /**
     * Turns the error state of the widget on or off. The error text is shown only while the error
     * state is on and the text is not empty.
     *
     * @param enabled whether or not the widget is on error state.
     */
    public void setErrorEnabled(boolean enabled) {
        if (hasError != enabled) {
            hasError = enabled;
        }

        // The underline turns red in the error state and grey otherwise.
        final int color = ContextCompat.getColor(getContext(),
                hasError ? R.color.warning_red : R.color.mxGrey40);
        underline.setBackgroundColor(color);

        if (hasError && !TextUtils.isEmpty(errorText.getText())) {
            errorText.setVisibility(VISIBLE);
        } else {
            errorText.setVisibility(GONE);
        }

        // The red is set before the error flag is turned on; leaving the error state only turns
        // the flag off.
        if (hasError) {
            final int red = ContextCompat.getColor(getContext(), R.color.warning_red);
            phoneInput.setCustomErrorColor(red);
            phoneLayout.setCustomErrorColor(red);
        }
        phoneInput.setCustomErrorEnabled(hasError);
        phoneLayout.setCustomErrorEnabled(hasError);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setImeOptions(int imeOptions) {
        phoneInput.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        phoneInput.setOnEditorActionListener(l);
    }

    public void setPhoneNumberWatcher(PhoneNumberListener listener) {
        // Replaces any earlier listener; null stops notifications.
        phoneNumberListener = listener;
    }

    /**
     * Builds the national number from the digits in the field, without the region's trunk prefix
     * where it can be parsed, and ignores separators. For example,
     * "(415) 555-0100" gives 4155550100. Very long input can overflow the long value. The listener
     * fires only when the value changes.
     */
    private void syncNumberFromText() {
        final Editable editable = phoneInput.getText();
        final String text = editable == null ? null : editable.toString();

        // Digits are gathered first as a fallback for text that libphonenumber cannot parse.
        long target = 0;
        if (text != null) {
            final int len = text.length();
            for (int i = 0; i < len; i++) {
                final char c = text.charAt(i);
                if (Character.isDigit(c)) {
                    target = target * 10 + Character.digit(c, 10);
                }
            }
            try {
                final Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(text, countryCode);
                // The parsed value wins only when its country code matches the selected one. For
                // example, with region US, "+1 415 555 0100" gives the digits 14155550100 but
                // parses to 1 and 4155550100, so 4155550100 is kept. Text starting "+44" would
                // keep the raw digits instead.
                if (parsed.getCountryCode() == phoneNumber.getCountryCode()) {
                    target = parsed.getNationalNumber();
                }
            } catch (NumberParseException e) {
                // keep the digits as typed
            }
        }

        // Comparing first means that edits which leave the number unchanged do not notify the
        // listener.
        if (target != phoneNumber.getNationalNumber()) {
            phoneNumber.setNationalNumber(target);
            if (phoneNumberListener != null) {
                phoneNumberListener.onPhoneNumberChanged(phoneNumber);
            }
        }
    }

    /**
     * Formats the field as the user types for one region and keeps the stored number in step after
     * each change.
     */
    private class SyncingPhoneNumberWatcher extends PhoneNumberFormattingWatcher {

        SyncingPhoneNumberWatcher(String regionCode) {
            super(regionCode);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The number is read from the text as it stands here. The reformat done later in
            // afterTextChanged calls this method again, so the number is also read from the
            // formatted text.
            super.onTextChanged(s, start, before, count);
            syncNumberFromText();
        }
    }

    public interface PhoneNumberListener {
        void onPhoneNumberChanged(Phonenumber.PhoneNumber number);
    }
}
