/*
 * Shows a presence status as coloured text with a small dot before it. setStatus takes a colour
 * from PresenceUtils and applies it to the text and, through setLeftDotIndicator, to the dot. The
 * text is the supplied message, or the default string for that status.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.PresenceUtils;

public class StatusTextView extends AppCompatTextView {

    public StatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public StatusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * The dot is created once, 8 dp square with 6 dp padding. mutate() keeps its tint from
     * changing other uses of the same drawable, and later calls only recolour it.
     */
    private void setLeftDotIndicator(int presenceColor) {
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable == null) {
            drawable = getContext().getResources().getDrawable(R.drawable.profile_edit_presence_status_icon).mutate();
            drawable.setBounds(0, 0, ViewUtils.dpToPx(getContext(), 8), ViewUtils.dpToPx(getContext(), 8));
            setCompoundDrawablesRelative(drawable, null, null, null);
            setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(), 6));
        }
        // The multiply term clears the drawable's RGB and the add term supplies presenceColor, so
        // the dot takes that colour while its alpha is kept.
        drawable.setColorFilter(new LightingColorFilter(0xFF000000, presenceColor));
    }

    private void initView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        setStatus(300, null);
    }

    public void setStatus(final int presenceStatus, final String presenceMessage) {
        int color = PresenceUtils.getPresenceColor(presenceStatus);
        setTextColor(color);

        setLeftDotIndicator(color);

        // A null or empty message falls back to the status's default string resource.
        if (TextUtils.isEmpty(presenceMessage)) {
            int textId = PresenceUtils.getPresenceTextRes(presenceStatus);
            setText(textId);
        } else {
            setText(presenceMessage);
        }
    }
}
