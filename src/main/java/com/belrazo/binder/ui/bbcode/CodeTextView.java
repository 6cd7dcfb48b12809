/*
 * Text view for code blocks: it sets a code text color and 8dp padding on every side, and shows
 * given text in a monospace typeface.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;

import com.belrazo.common.framework.R;

public class CodeTextView extends AppCompatTextView {

    public CodeTextView(Context context) {
        super(context);
        setupCodeStyle();
    }

    private void setupCodeStyle() {
        int color = this.getResources().getColor(R.color.code_content);
        this.setTextColor(color);
        // Converts 8dp to pixels for this screen; at density 2 this is 16 pixels.
        final int padding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        setPadding(padding, padding, padding, padding);
    }

    /**
     * html must not be null. The last call passes a Spannable, so it goes to TextView's
     * CharSequence overload, not back into this method.
     */
    public void setText(String html) {

        super.setText(html);
        final Spannable sb = new SpannableString(html);

        sb.setSpan(new TypefaceSpan("monospace"), 0, html.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(sb);
    }
}
