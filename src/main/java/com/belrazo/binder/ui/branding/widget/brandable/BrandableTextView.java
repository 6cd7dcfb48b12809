/*
 * Sets a text view's text colour and its compound-drawable colour filters from its enabled state.
 * Enabled uses the subclass's colour and filter; disabled uses a colour from an XML attribute
 * (grey by default) and BrandingManager's grey filter. Both updates run on attach, and on drawable
 * state changes only once attached. Attach also runs non-empty text through wording-placeholder
 * replacement.
 */
package com.belrazo.binder.ui.branding.widget.brandable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.common.framework.R;

public abstract class BrandableTextView extends AppCompatTextView {

    private int disabledTextColor;

    public BrandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed on so that theme style defaults apply to the disabled colour.
        readAttributes(context, attrs, defStyleAttr);
    }

    public BrandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public BrandableTextView(Context context) {
        super(context);
        // With null attrs and no style, only the theme can supply the attribute; otherwise the
        // grey resource is used.
        readAttributes(context, null, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta =
                context.getTheme()
                        .obtainStyledAttributes(
                                attrs, R.styleable.BrandableTextView, defStyle, 0);
        disabledTextColor =
                ta.getColor(
                        R.styleable.BrandableTextView_mx_disable_text_color,
                        getResources().getColor(R.color.mxGrey40));
        ta.recycle();
    }

    protected abstract int getNormalTextColor();

    protected abstract ColorFilter getNormalColorFilter();

    private void updateTextColor() {
        if (isEnabled()) {
            // super.setTextColor bypasses any subclass override of setTextColor.
            super.setTextColor(getNormalTextColor());
        } else {
            super.setTextColor(disabledTextColor);
        }
    }

    private void updateCompoundDrawableFilters() {
        Drawable[] compoundDrawables = super.getCompoundDrawables();
        if (compoundDrawables == null) return;

        // One filter is chosen once and shared by all four compound drawables: left, top, right
        // and bottom.
        ColorFilter filter =
                isEnabled()
                        ? getNormalColorFilter()
                        : BrandingManager.getInstance().getDisableGreyColorFilter();
        if (compoundDrawables.length > 0 && compoundDrawables[0] != null) {
            compoundDrawables[0].setColorFilter(filter);
        }
        if (compoundDrawables.length > 1 && compoundDrawables[1] != null) {
            compoundDrawables[1].setColorFilter(filter);
        }
        if (compoundDrawables.length > 2 && compoundDrawables[2] != null) {
            compoundDrawables[2].setColorFilter(filter);
        }
        if (compoundDrawables.length > 3 && compoundDrawables[3] != null) {
            compoundDrawables[3].setColorFilter(filter);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // State changes before attach are skipped; onAttachedToWindow applies the colours when the
        // view is attached.
        if (isAttachedToWindow()) {
            updateTextColor();
            updateCompoundDrawableFilters();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTextColor();
        updateCompoundDrawableFilters();
        // Only non-empty text is rewritten, and this happens on each attach.
        if (!TextUtils.isEmpty(getText())) {
            setText(
                    BrandingManager.getInstance()
                            .replaceWordingPlaceholders(getText().toString()));
        }
    }
}
