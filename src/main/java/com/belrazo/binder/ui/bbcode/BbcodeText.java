package com.belrazo.binder.ui.bbcode;

import android.text.SpannableStringBuilder;

/**
 * The styled text of one paragraph of rich text.
 */
public class BbcodeText extends SpannableStringBuilder {
    public BbcodeText() {
        super();
    }

    public BbcodeText(CharSequence text) {
        super(text);
    }
}
