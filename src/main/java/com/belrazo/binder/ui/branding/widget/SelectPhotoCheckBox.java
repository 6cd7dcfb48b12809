/*
 * Check box that shows the branding icon when checked and member_photo_check_off when unchecked,
 * refreshed on attach and on every setChecked. The image replaces the left compound drawable when
 * one is present, and the button drawable otherwise. Unlike SelectCheckBox, it applies no
 * night-mode filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.common.framework.R;

public class SelectPhotoCheckBox extends AppCompatCheckBox {

    public SelectPhotoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPhotoCheckBox(Context context) {
        super(context);
    }

    private void updateCheckDrawable() {
        // Index 0 is the left drawable, so the compound-or-button choice is made again from the
        // current state on every refresh.
        if(getCompoundDrawables()[0] != null) {
            if(isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(BrandingManager.getInstance().getBrandingIcon(), null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_photo_check_off, 0, 0, 0);
            }
        } else {
            if(isChecked()) {
                setButtonDrawable(BrandingManager.getInstance().getBrandingIcon());
            } else {
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_photo_check_off));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCheckDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateCheckDrawable();
    }
}
