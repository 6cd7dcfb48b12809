/*
 * Reformats a phone number as it is typed, using libphonenumber's AsYouTypeFormatter for one
 * region, and marks the text so speech reads it as a telephone number. On each edit,
 * afterTextChanged feeds every non-separator character through the formatter, replaces the whole
 * text with the output and puts the cursor where the formatter remembered it. The internalChange
 * flag keeps that replacement from being formatted again. The skipFormatting flag turns formatting
 * off after an edit that the change callbacks flag, until the field is empty.
 */
package com.belrazo.mepsdk.widget.country;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.TtsSpan;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberFormattingWatcher implements TextWatcher {

    /** Indicates if the change was made by the watcher itself. */
    private boolean internalChange = false;

    /** Set to true when formatting should be skipped. */
    private boolean skipFormatting;

    /**
     * Holds the state of the characters fed so far; it is cleared before each full reformat.
     */
    private AsYouTypeFormatter formatter;

    /**
     * Watcher constructor.
     *
     * @param countryCode The ISO 3166-1 two letters country code that indicates the country/region
     *                    where the phone number is being entered.
     * @throws IllegalArgumentException if countryCode is null.
     */
    public PhoneNumberFormattingWatcher(String countryCode) {
        if (countryCode == null) throw new IllegalArgumentException();
        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
    }

    /**
     * Returns the formatter's output after the last non-separator, or null when the text has none.
     * Each character is fed one step late, so the one at or just before index cursorOffset - 1,
     * left of the cursor, is fed with remember-position. For "4155" with the cursor at 2, '1' is
     * the remembered digit.
     */
    private String formatInput(CharSequence original, int cursorOffset) {
        int offset = cursorOffset - 1;

        formatter.clear();
        int len = original.length();
        String phoneNumber = null;
        char lastNonSeparator = 0;
        boolean hasCursor = false;

        for (int i = 0; i < len; i++) {
            char c = original.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (lastNonSeparator != 0) {
                    phoneNumber = formatDigit(lastNonSeparator, hasCursor);
                    hasCursor = false;
                }
                lastNonSeparator = c;
            }
            // Set at the cursor index; the next non-separator found then feeds the held character
            // with this flag.
            if (i == offset) hasCursor = true;
        }

        if (lastNonSeparator != 0) {
            phoneNumber = formatDigit(lastNonSeparator, hasCursor);
        }
        return phoneNumber;
    }

    @Override
    public synchronized void afterTextChanged(Editable s)  {
        if (skipFormatting) {
            // Formatting stays off while the field has text, and the next edit after the field is
            // cleared is formatted again.
            skipFormatting = s.length() != 0;
            return;
        }

        // Skips the callback raised by the replace below.
        if (internalChange) {
            return;
        }

        String formatted = formatInput(s, Selection.getSelectionEnd(s));

        if (formatted != null) {
            int len = s.length();
            int offset = formatter.getRememberedPosition();

            internalChange = true;
            // Replacing the whole text fires the watchers again, which is why the flag surrounds
            // this call.
            s.replace(0, len, formatted, 0, formatted.length());
            // The cursor is moved only when the text came out exactly as formatted; otherwise the
            // remembered offset could point elsewhere.
            if (formatted.equals(s.toString())) {
                Selection.setSelection(s, offset);
            }
            internalChange = false;
        }

        // API 23 has a platform helper for the speech span; older versions build the span here.
        if (Build.VERSION.SDK_INT >= 23) {
            PhoneNumberUtils.addTtsSpan(s, 0, s.length());
        } else {
            final int length = s.length();
            final TtsSpan ttsSpan = buildTtsSpan(s.subSequence(0, length).toString());
            s.setSpan(ttsSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)  {
        // Here count is the length being replaced, so this looks at the text about to be removed.
        if (!internalChange && !skipFormatting && count > 0) {
            if (containsDigit(s, start, count)) resetFormatter();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)  {
        // Here count is the length of the new text, so this looks at what was just inserted.
        if (!internalChange && !skipFormatting && count > 0) {
            if (containsDigit(s, start, count)) resetFormatter();
        }
    }

    private String formatDigit(char c, boolean hasCursor) {
        return hasCursor ? formatter.inputDigitAndRememberPosition(c) : formatter.inputDigit(c);
    }

    private void resetFormatter() {
        // Turns formatting off until the field is emptied and drops the formatter's state.
        skipFormatting = true;
        formatter.clear();
    }

    /**
     * Returns true as soon as the range holds a character that isNonSeparator rejects, such as a
     * space or a dash.
     */
    private boolean containsDigit(CharSequence s, int start, int length) {
        for (int i = start; i < start + length; i++) {
            if (!PhoneNumberUtils.isNonSeparator(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parsing with no region succeeds only for text that starts with "+". Other input falls back
     * to its raw 12-key characters.
     */
    private static TtsSpan buildTtsSpan(String inputText) {
        if (inputText == null) return null;

        Phonenumber.PhoneNumber number = null;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            number = phoneUtil.parse(inputText, null);

        } catch (NumberParseException e) {
            // We won't process invalid number
        }

        final TtsSpan.TelephoneBuilder builder = new TtsSpan.TelephoneBuilder();
        if (number == null) {
            // default fallback
            builder.setNumberParts(normalizeNumberParts(inputText));
        } else {
            if (number.hasCountryCode()) {
                builder.setCountryCode(Integer.toString(
                        number.getCountryCode()));
            }
            builder.setNumberParts(Long.toString(number.getNationalNumber()));
        }
        return builder.build();
    }

    /**
     * Keeps digits, '*' and '#', turns every other character into a space, then collapses runs of
     * spaces and trims. For example, "(415) 555" becomes "415 555".
     */
    private static String normalizeNumberParts(CharSequence inputText) {
        final StringBuilder builder = new StringBuilder(inputText.length());
        for (int i = 0; i < inputText.length(); i++) {
            char c = PhoneNumberUtils.is12Key(inputText.charAt(i))
                    ? inputText.charAt(i)
                    : ' '; // replace special characters with space
            builder.append(c);
        }
        return builder.toString().replaceAll(" +", " ").trim();
    }
}
