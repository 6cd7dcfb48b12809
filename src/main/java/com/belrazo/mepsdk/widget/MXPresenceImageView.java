/*
 * Draws the presence status icon, tinted with the color PresenceUtils gives for a status. Each
 * constructor reads mx_ps_status from XML, defaulting to 300, and passes it to setStatus, which
 * callers can also use later to recolor the icon.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.PresenceUtils;

public class MXPresenceImageView extends AppCompatImageView {
    public MXPresenceImageView(Context context) {
        super(context);

        initAttributes(context, null, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MXPresenceImageView, defStyleAttr, 0);

        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setImageResource(R.drawable.profile_edit_presence_status_icon);

        int status = a.getInt(R.styleable.MXPresenceImageView_mx_ps_status, 300);
        setStatus(status);
        a.recycle();
    }

    public void setStatus(int status) {
        int color = PresenceUtils.getPresenceColor(status);
        // LightingColorFilter multiplies each pixel's RGB by the first color and adds the second,
        // leaving alpha untouched. With zero RGB in the multiplier, every drawn pixel takes the
        // presence color's RGB and keeps its own alpha, so the icon's shape stays.
        setColorFilter(new LightingColorFilter(0xFF000000, color));
    }

    public MXPresenceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MXPresenceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }
}
