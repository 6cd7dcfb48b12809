/*
 * WebView whose setupSettings call configures zoom, wide viewport and text autosizing, and
 * installs a WebViewClient that logs page events, forces a width=device-width viewport after each
 * load, and sends non-web URLs to other activities as intents. None of this applies until
 * setupSettings is called, and the client is removed again when the view leaves its window. Each
 * touch release resets the userScrolled flag, and the next scroll change sets it.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.util.Log;

import java.net.URISyntaxException;

public class EnhancedWebView extends WebView {
    private static final String TAG = EnhancedWebView.class.getSimpleName();

    private boolean userScrolled;

    public EnhancedWebView(Context context) {
        super(context);
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void clearScrolled() {
        this.userScrolled = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the client installed by setupSettings when the view leaves its window; an
        // exception here is logged rather than thrown out of the detach.
        try {
            super.setWebViewClient(null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!userScrolled) {
            userScrolled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            this.clearScrolled();
        }
        return super.onTouchEvent(ev);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void setupSettings(final boolean enabled) {
        WebSettings settings = this.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(enabled);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Built-in zoom gives pinch zoom, and on API 11 and above the on-screen zoom buttons are
        // hidden.
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource url=" + url);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // JavaScript is switched on just long enough to run the viewport script below; the
                // callback then puts back the enabled value passed to setupSettings.
                view.getSettings().setJavaScriptEnabled(true);
                // Sets an existing viewport meta tag to width=device-width, or appends one to head
                // when none exists, so pages lay out at the device width.
                String javascript = "var viewport=document.querySelector(\"meta[name=viewport]\");viewport?viewport.setAttribute(\"content\",\"width=device-width\"):document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\",'<meta name=\"viewport\" content=\"width=device-width\">');";
                // evaluateJavascript is an API 19 call; the NewApi suppression on setupSettings
                // silences the lint check for it.
                view.evaluateJavascript(javascript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        view.getSettings().setJavaScriptEnabled(enabled);
                    }
                });
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished url=" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted url=" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;

                if (!TextUtils.isEmpty(url)) {
                    // Web schemes load in this same view, and returning true tells WebView not to
                    // handle the URL again.
                    if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                        view.loadUrl(url);
                        result = true;
                    } else {  //media files, or phone call or sms, etc
                        Intent intent = null;
                        try {
                            // Other schemes are parsed as intent URIs; a parse failure returns
                            // false so WebView tries the URL itself.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException e) {
                            Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
                            return false;
                        }
                        // Adding BROWSABLE and clearing component and selector means only
                        // activities that accept browsable intents for this data can be chosen,
                        // not a component named inside the URL.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        try {
                            // If no activity matches, result stays false and WebView falls back to
                            // loading the URL itself.
                            getContext().startActivity(intent);
                            result = true;
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                        }
                    }
                } else {
                    // An empty or null URL is left to the default WebViewClient decision.
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
    }

}
