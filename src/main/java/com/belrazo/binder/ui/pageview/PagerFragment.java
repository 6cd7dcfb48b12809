package com.belrazo.binder.ui.pageview;

import com.belrazo.common.framework.R;

/**
 * The page viewer's fragment, as PagerActivity shows it: the pager of a binder's pages.
 */
public class PagerFragment extends PageViewFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pager;
    }
}
