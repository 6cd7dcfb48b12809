/*
 * Resources that pass every string and text lookup through
 * BrandingManager.replaceWordingPlaceholders. The constructor copies assets, display metrics and
 * configuration from the wrapped Resources, so ids resolve as they would there. getText returns
 * null or empty text unchanged and turns non-empty text into a plain String, which drops any
 * styling spans.
 */
package com.belrazo.binder.base;

import android.content.res.Resources;
import android.text.TextUtils;

import com.belrazo.binder.branding.BrandingManager;

public class TranslatingResources extends Resources {
    public TranslatingResources(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return BrandingManager.getInstance().replaceWordingPlaceholders(super.getString(id));
    }
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence text = super.getText(id);
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return BrandingManager.getInstance().replaceWordingPlaceholders(text.toString());
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        // Formatting runs first and replacement second, so placeholder text inside the format
        // arguments is replaced as well.
        return BrandingManager.getInstance().replaceWordingPlaceholders(super.getString(id, formatArgs));
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        CharSequence text = super.getText(id, def);
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return BrandingManager.getInstance().replaceWordingPlaceholders(text.toString());
    }
}
