/*
 * Base support fragment with a list in the style of ListFragment. The ListView with id
 * android.R.id.list is found lazily, bound to the stored adapter, and has its item clicks routed
 * to onListItemClick. Dialogs requested while paused are queued and shown in resume, and
 * permission results and rationale-dialog clicks go to a PermissionHelper.
 */
package com.belrazo.binder.base;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.util.Map;
import java.util.HashMap;

public abstract  class BaseSupportFragment extends android.support.v4.app.Fragment implements BaseView, AlertDialog.ButtonClickListener, AlertDialog.AlertDialogListener {
    private static final String TAG = BaseSupportFragment.class.getSimpleName();

    private HashMap<String, DialogFragment> mShowingDialogs = new HashMap<>();
    protected final PermissionHelper<BaseSupportFragment> mPermissionHelper = PermissionHelper.create(this);
    protected View mRootView;
    private boolean mIsPaused;
    private ListView mList;
    private ListAdapter mAdapter;
    /**
     * Set only on a ListView in getListView, so casting the parent back to ListView always
     * succeeds.
     */
    private final AdapterView.OnItemClickListener mOnListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((ListView) parent, v, position, id);
        }
    };

    @Override
    public void onClickNeutral(AlertDialog dialog) {

    }

    @Override
    public void onClickNegative(AlertDialog dialog) {

    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        String tag = dialog.getTag();
        if("permission_rationale_dialog".equals(tag)) {
            mPermissionHelper.openAppSettings();
        }
    }

    @Override
    public View getView(AlertDialog dialog) {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The cached list is dropped with the view, and the adapter is kept, so the next
        // getListView finds the new view's list and binds the same adapter again.
        mList = null;
        AppUiUtils.recycleView(mRootView);
    }

    /**
     * The list with id android.R.id.list in this fragment's view, as in ListFragment.
     */
    public ListView getListView() {
        // The lookup is retried on each call until a ListView is found. getView() is preferred,
        // and mRootView is used before the framework view exists. A missing or non-ListView
        // android.R.id.list yields null.
        if (mList == null) {
            View root = getView() != null ? getView() : mRootView;
            View list = root == null ? null : root.findViewById(android.R.id.list);
            if (list instanceof ListView) {
                mList = (ListView) list;
                mList.setOnItemClickListener(mOnListClickListener);
                if (mAdapter != null) {
                    mList.setAdapter(mAdapter);
                }
            }
        }
        return mList;
    }

    public void setListAdapter(ListAdapter adapter) {
        // The adapter is stored even when no list exists yet. For example, when this is called
        // before the view is created, list is null, and the adapter is bound on the first
        // getListView call that finds the list.
        mAdapter = adapter;
        ListView list = getListView();
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Hook for list item clicks; the default does nothing.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public void onPause(){
        super.onPause();

        mIsPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        mIsPaused = false;
        // Queued dialogs are shown in the fragment manager that contains this fragment. The map
        // holds its entries strongly until they are shown.
        for(Map.Entry<String, DialogFragment> entry : mShowingDialogs.entrySet()){
            String tag = entry.getKey();
            DialogFragment dlg = entry.getValue();
            dlg.show(getFragmentManager(), tag);
        }
        mShowingDialogs.clear();
    }

    public void showDialog(DialogFragment dlg, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, mIsPaused);

        // While paused, the dialog is queued by tag, replacing a queued one with the same tag.
        // Otherwise it is shown at once in the fragment manager that contains this fragment.
        if (mIsPaused) {
            mShowingDialogs.put(tag, dlg);
        } else {
            dlg.show(super.getFragmentManager(), tag);
        }
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss2();
    }

    @Override
    public void showError(String errMsg) {
        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        ProgressHud.showSpinner(getActivity());
    }
}
