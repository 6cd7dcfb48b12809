package com.belrazo.binder.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Fragment that builds its content only once it is visible to the user: a page of a pager that is
 * not shown yet gets an empty frame, which is filled when the page becomes visible.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    private boolean isInit;
    private Bundle savedInstanceState;
    private FrameLayout lazyLayout;

    @Override
    protected final void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        if (getUserVisibleHint()) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        } else {
            this.savedInstanceState = savedInstanceState;
            lazyLayout = new FrameLayout(getActivity());
            super.setContentView(lazyLayout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isInit && getContentView() != null) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
            onResumeLazy();
        }
    }

    /**
     * While the empty frame stands in, the content goes into it.
     */
    @Override
    protected void setContentView(View contentView) {
        if (lazyLayout != null) {
            lazyLayout.removeAllViews();
            lazyLayout.addView(contentView);
        } else {
            super.setContentView(contentView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
        lazyLayout = null;
        savedInstanceState = null;
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }
}
