/*
 * Opens a mail app with a recipient, subject and HTML-formatted body, and logs instead of failing
 * when no mail app can handle it.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.belrazo.util.Log;

/**
 * The utility class for email.
 *
 */
public class EmailUtils {
    private static final String TAG = "j0";

    private EmailUtils() {
    }

    public static void sendEmail(Context context, String email, String subject, String content) {
        Intent mailer = new Intent(Intent.ACTION_SENDTO);
        // NEW_TASK lets a context that is not an activity start the mail app.
        mailer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mailer.setType("text/html");
        // A null address becomes an empty one, so the mailto URI opens the mail app with no
        // recipient.
        String emailTo = (email == null) ? "" : email;
        mailer.setData(Uri.parse("mailto:" + emailTo));
        mailer.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The same converted HTML goes into both the plain text extra and the HTML text extra.
        mailer.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
        mailer.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(content));

        try {
            context.startActivity(mailer);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, EmailUtils.class.getSimpleName(), "No mail client");
        }
    }
}
