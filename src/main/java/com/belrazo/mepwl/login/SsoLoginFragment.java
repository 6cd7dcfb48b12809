/*
 * Fragment that shows an SSO login page in a web view under a toolbar with a back arrow. The login
 * URL is passed as a fragment argument: newInstance stores it, onCreate reads it, and
 * onViewCreated loads it after it sets up the web view client and clears session cookies. Web
 * links stay inside the view, while other schemes go to Android as browsable intents.
 */
package com.belrazo.mepwl.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.net.URISyntaxException;

public class SsoLoginFragment extends Fragment {

    public static final String TAG = SsoLoginFragment.class.getSimpleName();

    private String loginUrl;
    private EnhancedWebView webView;

    /**
     * A null URI leaves the argument out, so onCreate falls back to an empty string and no page is
     * loaded.
     */
    public static SsoLoginFragment newInstance(Uri ssoLoginUri) {
        SsoLoginFragment instance = new SsoLoginFragment();
        Bundle args = new Bundle();
        if (ssoLoginUri != null) {
            args.putString("sso_login_url", ssoLoginUri.toString());
        }
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            loginUrl = args.getString("sso_login_url", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sso_login, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // webView is assigned in onViewCreated, so this relies on the view having been created.
        webView.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.sso_login_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may be detached when the click arrives, so getActivity can return
                // null.
                FragmentActivity ctx = getActivity();
                if (ctx != null) {
                    ctx.onBackPressed();
                }
            }
        });
        webView = (EnhancedWebView) view.findViewById(R.id.sso_login_webview);
        webView.setupSettings(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Web schemes load in this same view and are consumed by returning true, which
                    // keeps the login flow inside the fragment.
                    if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                        view.loadUrl(url);
                        return true;
                    } else { // resolve general URI like mailto:, tel: etc.
                        Intent intent;
                        try {
                            // Other schemes are parsed as intent URIs; if parsing fails, returning
                            // false lets the WebView handle the URL itself.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException e) {
                            Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
                            return false;
                        }
                        // With the browsable category added and component and selector cleared,
                        // the intent is matched only by its action and data against browsable
                        // activities, not sent to a named component.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        try {
                            getContext().startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                            return false;
                        }
                    }
                }
                // Reached only for a null or empty URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are removed before the login page loads, then saved with flush on
        // Lollipop and later or with CookieSyncManager on older versions.
        cookieManager.removeSessionCookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            //noinspection deprecation
            CookieSyncManager.createInstance(getActivity());
            CookieSyncManager.getInstance().sync();
        }
        if (!TextUtils.isEmpty(loginUrl)) {
            webView.loadUrl(loginUrl);
        }
    }
}
