/*
 * Turns a two-letter region into its dial code, such as "US" into "+1".
 */
package com.belrazo.mepsdk.widget.country;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

final class PhoneCodeFormatter {

    static String toDialCode(String countryCode) {
        return '+' + String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode));
    }
}
