package com.belrazo.mepwl.quicklink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.mepsdk.dashboard.QuickLinkData;

/**
 * Shows the page that a quick link opens, with the link's name as the title.
 */
public class QuickLinkBrowser extends AppCompatActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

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
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
