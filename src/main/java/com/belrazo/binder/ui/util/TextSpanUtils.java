package com.belrazo.binder.ui.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

/**
 * Spans of message text: the "(edited)" mark of a modified message, and links.
 */
public class TextSpanUtils {

    /**
     * Appends the edited mark, grey and a little smaller, to the text.
     */
    public static SpannableStringBuilder markModified(SpannableStringBuilder builder) {
        String mark = BinderSdkController.getString(R.string.ui_edited);
        int start = builder.length();
        builder.append(' ').append(mark);
        builder.setSpan(new ForegroundColorSpan(Color.GRAY), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.85f), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Turns web addresses, e-mail addresses and phone numbers in the text into links.
     */
    public static void formatSpans(Spannable text) {
        Linkify.addLinks(text, Linkify.ALL);
    }

    /**
     * Puts the builder's spans back on the text shown by the view, after Linkify replaced them.
     */
    public static void restoreSpans(TextView textView, SpannableStringBuilder builder) {
        CharSequence shown = textView.getText();
        if (!(shown instanceof Spannable) || shown.length() < builder.length()) {
            return;
        }
        Spannable target = (Spannable) shown;
        for (Object span : builder.getSpans(0, builder.length(), Object.class)) {
            target.setSpan(span, builder.getSpanStart(span), builder.getSpanEnd(span), builder.getSpanFlags(span));
        }
    }
}
