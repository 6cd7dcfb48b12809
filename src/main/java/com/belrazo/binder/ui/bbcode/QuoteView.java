/*
 * Linear layout that shows a quote in a single TextView. setTokens joins the BBCode tokens into
 * one string, indents it with a leading margin and ellipsizes at the end, and applies a text
 * colour only if one was set beforehand.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;

import java.util.List;

public class QuoteView extends LinearLayout {

    TextView textView;
    /**
     * Zero means no colour was chosen, so the TextView keeps its default colour; a colour whose
     * int value is 0 therefore cannot be applied. setTextColor has to be called before setTokens
     * to take effect.
     */
    private int textColor = 0;
    Context context;

    public QuoteView(Context context) {
        super(context);
        this.initViews(context);
    }

    public QuoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.initViews(context);
    }

    private void initViews(Context context) {
        // The quote's text is its one child, made here with its id.
        this.context = context;
        textView = new TextView(context);
        textView.setId(R.id.textview);
        addView(textView);
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTokens(List<BBCodeParser.Token> tokens) {
        String content = BBCodeParser.Token.join(tokens);
        SpannableString sp = new SpannableString(content);
        // The margin is 10 times the value ViewUtils.getDensity returns, so 20 for a density of
        // 2.0; LeadingMarginSpan.Standard with one value indents every line of the quote by that
        // amount.
        sp.setSpan(new LeadingMarginSpan.Standard((int) (10 * ViewUtils.getDensity(context))), 0, sp.length(), Spanned.SPAN_PARAGRAPH);
        textView.setText(sp);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (this.textColor != 0) {
            textView.setTextColor(this.textColor);
        }
    }
}
