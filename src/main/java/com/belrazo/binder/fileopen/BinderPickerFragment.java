/*
 * Lets the user pick a binder to receive opened content, then finishes its activity with that
 * choice. A list tap or a chosen binder goes through openBinder. openBinder ignores binders the
 * user cannot write to. Otherwise it returns the binder, wrapped in a BinderVO, as an extra on the
 * result intent. The right-text button clears the picture URIs that handleViewIntent stores in
 * BinderSdkController before starting this fragment.
 */
package com.belrazo.binder.fileopen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.select.SelectBinderPresenterImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class BinderPickerFragment extends SelectBinderFragment {
    private static final String TAG = BinderPickerFragment.class.getSimpleName();

    @Override
    protected boolean shouldShowCurrentBinder() {
        return false;
    }

    private void openBinder(UserBinder binder) {

        // A read-only binder is ignored without finishing, so the picker stays open for another
        // choice.
        if (!SelectBinderPresenterImpl.isWritable(binder)) {
            Log.w(TAG, "onBinderClick(), you're viewer!");
            return;
        }

        Intent intent = new Intent();
        // The fragment's own argument bundle is reused. The result therefore carries any arguments
        // the fragment was started with, plus the wrapped binder under "extra_open_in_binder".
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        BinderVO binderVO = new BinderVO();
        binderVO.setBinder(binder);
        args.putParcelable("extra_open_in_binder", Parcels.wrap(binderVO));
        if (args != null) {
            intent.putExtras(args);
        }
        ViewUtils.setResultAndFinish(getActivity(), Activity.RESULT_OK, intent);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AppUiUtils.hideSoftKeyboard(getActivity(), v);

        UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        if (binder == null) {
            // no any binders, just return cancel here, User can click Cancel button.
            ViewUtils.setResultAndFinish(getActivity(), Activity.RESULT_CANCELED, null);
            return;
        }

        openBinder(binder);
    }

    @Override
    public void onBinderChosen(UserBinder binder) {
        Log.v(TAG, "onNewBoardCreated()");
        openBinder(binder);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            BinderSdkController.getInstance().setPictureUris(null);
        }
        super.onClick(v);
    }
}
