/*
 * Shows a presence status as text on a background drawable, both colored from
 * PresenceUtils.getPresenceColor. Each constructor reads mx_title and mx_ps_status (default 300)
 * and passes them to setPresence, which callers can reuse later.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.theme.color.ColorBlendUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.PresenceUtils;

public class MXPresenceTextView extends AppCompatTextView {

    public MXPresenceTextView(Context context) {
        super(context);

        initAttributes(context, null, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MXPresenceTextView, defStyleAttr, 0);

        // Must come before setPresence, which casts the background to GradientDrawable and
        // recolors it.
        setBackgroundResource(R.drawable.profile_presence_status_bg);

        String title = null;
        if (a.hasValue(R.styleable.MXPresenceTextView_mx_title)) {
            title = a.getString(R.styleable.MXPresenceTextView_mx_title);
        }

        int status = a.getInt(R.styleable.MXPresenceTextView_mx_ps_status, 300);
        setPresence(status, title);

        a.recycle();
    }

    public MXPresenceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0);
    }

    public MXPresenceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
    }


    public void setPresence(int status, String title) {
        GradientDrawable bgDrawable = (GradientDrawable) getBackground();
        int color = PresenceUtils.getPresenceColor(status);
        // The background gets the status color run through applyAlpha with 0.8f; the text gets the
        // plain color.
        int colorAlpha = ColorBlendUtils.applyAlpha(color, 0.8f);
        bgDrawable.setColor(colorAlpha);
        setTextColor(color);
        // A null or empty title falls back to the status's default string resource. For example, a
        // view with no mx_title in XML shows that default.
        if (TextUtils.isEmpty(title)) {
            setText(PresenceUtils.getPresenceTextRes(status));
        } else {
            setText(title);
        }
    }

}
