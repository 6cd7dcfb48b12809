package com.belrazo.binder.base;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;

/**
 * Inflater factory that lets the activity build each view, then replaces branding placeholders in
 * its text and hint.
 */
public class TranslatingLayoutFactory implements LayoutInflaterFactory {
    private AppCompatActivity delegate;

    public TranslatingLayoutFactory(AppCompatActivity delegate) {
        this.delegate = delegate;
    }
    /**
     * For a View, set the content and hint with translated string.
     * @param view The View to set the content and hint.
     * @return The View itself
     */
    private View translateText(View view) {
        // Views that are not TextViews, and empty text or hints, are returned unchanged.
        if (view instanceof TextView) {
            // get a ref to the View that we can manipulate
            TextView textView = (TextView) view;
            // if not empty
            if (!TextUtils.isEmpty(textView.getText())) {
                // Apply translation
                textView.setText(BrandingManager.getInstance().replaceWordingPlaceholders(textView.getText().toString()));
            }
            // if not empty
            if (!TextUtils.isEmpty(textView.getHint())) {
                textView.setHint(BrandingManager.getInstance().replaceWordingPlaceholders(textView.getHint().toString()));
            }
        }
        // return the modified View to be inserted in the normal call path of the
        // LayoutInflater
        return view;
    }
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Get the view that we are going to translate.
        View view = delegate.getDelegate().createView(parent, name, context, attrs);
        // translate the text in that View.
        translateText(view);

        // return the translated View for injection
        return view;
    }
}
