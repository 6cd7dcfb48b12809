package com.belrazo.mepwl.launch;

import android.content.Context;

import com.belrazo.mepwl.R;
import com.belrazo.sdk.LinkConfig;

/**
 * The app's support settings: the link configuration used when a domain is set up, and the
 * contact-us entry of the pre-login screen.
 */
public final class SupportConfig {

    private SupportConfig() {
    }

    /**
     * The link configuration for a domain that the user enters or a link names: default
     * certificate handling.
     */
    public static LinkConfig buildLinkConfig() {
        return new LinkConfig();
    }

    public static LinkConfig getDefault() {
        return buildLinkConfig();
    }

    /**
     * "true" for the built-in contact form, a URL for a web page, empty for no contact-us entry.
     */
    public static String getContactUsText(Context context) {
        return context == null ? "" : context.getString(R.string.contact_us_setting);
    }
}
