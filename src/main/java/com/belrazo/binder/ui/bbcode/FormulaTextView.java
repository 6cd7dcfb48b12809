/*
 * Emoji text view that shows bbcode text with formatting spans. With formatting enabled it first
 * adds mention spans. Text containing the edit marker has the marker removed and is marked
 * modified before its spans are formatted; other text is formatted as is.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.belrazo.binder.ui.util.MentionSpanHelper;
import com.belrazo.binder.ui.util.TextSpanUtils;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;

public class FormulaTextView extends EmojiconTextView {

    /**
     * Public line index with no use inside this class.
     */
    public int lineIndex;

    private boolean formatEnabled = true;

    public FormulaTextView(Context context, boolean formatEnabled) {
        super(context);
        this.formatEnabled = formatEnabled;
    }

    /**
     * Changes formulaText in place: mention spans are added to it, and any edit marker is removed
     * from it.
     */
    public void setTextWithFormula(BbcodeText formulaText) {
        if (formatEnabled) {
            MentionSpanHelper.applyMentionSpans(formulaText);
        }
        if (formulaText.toString().contains("~!@#_EDIT_TAG_~!@#")) {
            // Strip the trailing 18-character edit tag
            formulaText.replace(formulaText.length() - 18, formulaText.length(), "");
            // markModified is given a copy, and the result of that call is what gets displayed.
            SpannableStringBuilder formula = TextSpanUtils.markModified(new SpannableStringBuilder(formulaText));
            TextSpanUtils.formatSpans(formula);
            setText(formula);
        } else {
            TextSpanUtils.formatSpans(formulaText);
            setText(formulaText);
        }
    }
}
