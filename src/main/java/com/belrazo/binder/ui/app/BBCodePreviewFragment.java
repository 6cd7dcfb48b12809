/*
 * Shows a preview screen with a close action. If the "bbcode" argument is non-empty, its string is
 * rendered as HTML in the WebView. Otherwise the "img_url" argument is loaded as a URL, and if
 * both are empty the page stays blank.
 */
package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

public class BBCodePreviewFragment extends BaseFragment implements ActionBarProvider, View.OnClickListener {

    private WebView  webView;

    /**
     * Returns null when the fragment has no arguments; the later isEmpty checks treat this the
     * same as an empty string.
     */
    private String getBbcodeArgument() {
        if (super.getArguments() == null) return null;
        return super.getArguments().getString("bbcode");
    }

    private String getImageUrlArgument() {
        if (super.getArguments() == null) return null;
        return super.getArguments().getString("img_url");
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean topToolbar) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                // The toolbar shows Close on the right; onClick finishes the stack activity when
                // that button is pressed.
                actionBarView.setRightText(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            ViewUtils.finishStackActivity(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is set here as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_bbcode_preview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.webView = (WebView) view.findViewById(R.id.webView);
        // Pinch zoom and built-in zoom controls are turned on.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        String bbcode = getBbcodeArgument();
        // The bbcode argument takes priority over img_url.
        if (!TextUtils.isEmpty(bbcode)) {
            // loadDataWithBaseURL sends the string as the page content, so it is rendered as HTML.
            webView.loadDataWithBaseURL(null, bbcode, "text/html", "utf-8", null);
        } else {
            String url = getImageUrlArgument();
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }
}
