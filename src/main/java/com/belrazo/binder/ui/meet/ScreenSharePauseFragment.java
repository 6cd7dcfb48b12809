/*
 * A fragment that only inflates the screen share pause layout into mRootView. onViewCreated adds
 * nothing beyond the base class, so no views are wired up here.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.common.framework.R;

public class ScreenSharePauseFragment
        extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mRootView = layoutInflater.inflate(R.layout.fragment_screen_share_pause, viewGroup, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
