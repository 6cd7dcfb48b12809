package com.belrazo.mepwl.quicklink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.mepsdk.dashboard.QuickLinkData;

/**
 * Shows the page that a quick link opens, with the link's name as the title; a JWT link's page
 * gets its token as the "jwt" query parameter.
 */
public class QuickLinkBrowser extends AppCompatActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_JWT = "jwt";

    public static Intent createIntent(Context context, QuickLinkData data) {
        Intent intent = new Intent(context, QuickLinkBrowser.class);
        intent.putExtra(EXTRA_URL, data.getUrl());
        intent.putExtra(EXTRA_TITLE, data.getName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A JWT link's page gets the token the listener made for it.
        String jwt = getIntent().getStringExtra(EXTRA_JWT);
        if (url != null && jwt != null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter(EXTRA_JWT, jwt).build().toString();
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
