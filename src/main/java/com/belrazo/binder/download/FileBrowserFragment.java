/*
 * Fragment that closes its activity with RESULT_OK once downloads complete, sets the action bar's
 * back title on each stack change, and builds its api from the provider registry.
 */
package com.belrazo.binder.download;

import android.app.Activity;

import com.belrazo.binder.ui.common.StackedBrowserFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.List;

public class FileBrowserFragment extends FileBrowserFragment2 {

    @Override
    public void onDownloadsCompleted(List<String> paths) {
        AppUiUtils.lockOrientation(false, getActivity());
        // The asynchronous mode of FileDownloader reports completion with null paths, and only in
        // that case is the adapter refreshed.
        if (paths == null) {
            adapter2.notifyDataSetChanged();
        }
        hideProgress();
        ToastUtil.setResultAndFinish(getActivity(), Activity.RESULT_OK, null);
    }

    @Override
    protected void onStackChanged() {
        ActionBarView actionBar = this.actionBar;
        if (actionBar != null) {
            actionBar.setLeftBackTitle(StackedBrowserFragment.NavAction.BACK, R.string.Back);
        }
    }

    @Override
    protected void attachApi(Activity activity) {
        // The api is replaced only when a provider is registered; otherwise any earlier api is
        // initialised again.
        if (ProviderRegistry.getProvider() != null) {
            api = ProviderRegistry.getProvider().createApi(this);
        }
        if (api != null) {
            api.init(activity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
