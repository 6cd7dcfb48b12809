/*
 * Holds font name, alignment, bold/italic flags, colours and sizes for annotation text, and turns
 * the name and flags into a Typeface. BubbleTagData extends it and parcels all of these fields
 * except outlineWidth.
 */
package com.belrazo.binder.ui.annotation.model;

import android.graphics.Typeface;
import android.text.TextUtils;

public class TextStyleData {
    public String fontName;
    public String align;
    public boolean isFontBold;
    public boolean isFontItalic;
    public Integer outlineColor = 0xffffffff;
    public Integer fontColor;
    public float fontSize;
    public float outlineWidth = 5.0f;

    /**
     * Both flags give BOLD_ITALIC; otherwise bold or italic alone picks its style. A null or empty
     * fontName uses the default family with that style, and any other name goes to Typeface.create
     * by family name.
     */
    public Typeface getTypeface() {
        int type = Typeface.NORMAL;
        if (isFontBold && isFontItalic) {
            type = Typeface.BOLD_ITALIC;
        } else if (isFontBold) {
            type = Typeface.BOLD;
        } else if (isFontItalic) {
            type = Typeface.ITALIC;
        }

        if (TextUtils.isEmpty(fontName)) {
            return Typeface.create(Typeface.DEFAULT, type);
        }
        return Typeface.create(fontName, type);
    }

    @Override
    public String toString() {
        return "TextTagData{" +
                "mFontName='" + fontName + '\'' +
                ", mAlign='" + align + '\'' +
                ", mIsFontBold=" + isFontBold +
                ", mIsFontItalic=" + isFontItalic +
                ", mOutlineColor=" + outlineColor +
                ", mFontColor=" + fontColor +
                ", mFontSize=" + fontSize +
                '}';
    }
}
