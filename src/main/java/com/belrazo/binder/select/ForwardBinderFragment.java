/*
 * Selection screen that, for a writable binder, finishes the stacked activity and hands the binder
 * with this fragment's arguments to the presenter's openBinder, instead of pushing a file, page or
 * folder picker. Its rows never show the accessory.
 */
package com.belrazo.binder.select;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.util.Log;

public class ForwardBinderFragment extends SelectBinderFragment {

    @Override
    protected void selectBinder(UserBinder binder) {

        if (!SelectBinderPresenterImpl.isWritable(binder)) {
            Log.w("forward_binder_fragment", "onBoardSelected(), you're viewer!");
            return;
        }

        ViewUtils.finishStackActivity(getActivity());

        if (presenter != null) {
            presenter.openBinder(binder, getArguments());
        }
    }

    @Override
    protected boolean isBinderSelectable(final UserBinder binder) {
        return false;
    }
}
