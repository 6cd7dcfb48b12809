/*
 * Base for search result pages: inflates the shared result-list layout, exposes its loading bar to
 * subclasses, and offers a keyword match test.
 */
package com.belrazo.binder.pinfavorite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.common.framework.R;

public abstract class SearchResultFragment
        extends BaseSupportFragment {

    protected ProgressBar progressBar;

    /**
     * Case-insensitive substring test in which an empty text or key never matches, e.g.
     * matches("Project Plan", "plan") is true and matches("Plan", "") is false.
     */
    protected boolean matches(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return text.toLowerCase().indexOf(key.toLowerCase()) != -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_searchresult_list, container, false);
        progressBar = (ProgressBar) mRootView.findViewById(R.id.pb_loading);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
