package com.belrazo.binder.ui.util;

/**
 * The SIP address reader under the name some callers use; SipAddressUtils holds it.
 */
public class SipAddressUtil extends SipAddressUtils {

    public static class ContactInfo extends SipInfo {
    }

    public static ContactInfo parseSipAddress(String sipAddress) {
        return parse(sipAddress, new ContactInfo());
    }
}
