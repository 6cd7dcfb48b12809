/*
 * Concrete preview that saves the clip: a share-button click hands the clip and folder to the
 * presenter, if there is one, and showProgress displays a ProgressHud loading indicator.
 */
package com.belrazo.binder.ui.pageview.clip;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.common.framework.R;

public class ClipShareFragment extends ClipPreviewFragment {

    private void saveClip() {

        if (presenter != null) {
            presenter.saveClip(clip,folder);
        }
    }

    @Override
    public void onClick(View v) {
        // Every other click, including play and discard, goes to the base handler.
        if (v.getId() == R.id.clip_share_button) {
            saveClip();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void showProgress() {
        ProgressHud.showLoading(getActivity(), false);
    }
}
