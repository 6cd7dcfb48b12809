/*
 * Base fragment whose subclasses build their view in an onCreateView(Bundle) hook by calling
 * setContentView. It holds back dialogs requested while paused and forwards permission results and
 * rationale-dialog clicks to a PermissionHelper. When the subclass opts in, it also tracks whether
 * the soft keyboard is showing. The framework onCreateView stores the inflater and container, runs
 * the hook and returns the view it set. onDestroyView releases those references and the keyboard
 * listener. Retained fragments keep their child fragment manager across re-attachment through
 * reflection.
 */
package com.belrazo.binder.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.SoftKeyboardListener;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements BaseView, AlertDialog.ButtonClickListener, AlertDialog.AlertDialogListener, SoftKeyboardListener.KeyboardCallback {
    private static final String TAG = BaseFragment.class.getSimpleName();

    protected View mRootView;

    protected LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mContentView;
    private FragmentManager mRetainedChildFragmentManager;
    /**
     * Dialogs requested while paused, held strongly by tag until onResume shows them; a second
     * request with the same tag replaces the first.
     */
    private HashMap<String, DialogFragment> mShowingDialogs = new HashMap<>();
    protected final PermissionHelper<BaseFragment> mPermissionHelper = PermissionHelper.create(this);
    /**
     * Set after super.onPause and cleared after super.onResume.
     */
    private boolean mPaused;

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

    /**
     * Supplies no custom view for any dialog this fragment listens to; subclasses override it to
     * return one.
     */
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
    public void onAttach(Context context) {
        super.onAttach(context);

        //for a retained fragment, keep the child fragment manager and restore it after
        //the fragment is attached to the activity again
        if (getRetainInstance()){
            if(mRetainedChildFragmentManager != null) {

                try {
                    Field f = Fragment.class.getDeclaredField("mChildFragmentManager");
                    f.setAccessible(true);
                    f.set(this, mRetainedChildFragmentManager);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                mRetainedChildFragmentManager = getChildFragmentManager();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is finished when the SDK is not initialized, but this method does not
        // return, so the fragment finishes its own creation. getActivity() is non-null here
        // because onCreate follows onAttach.
        if( !BinderSdkController.isInitialized() && !getActivity().isFinishing() ) {
            Log.w(TAG, "onCreate: finishing by user not logged in!");
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are stored before the hook runs, because setContentView(int)
        // needs both. The keyboard listener is attached only if the subclass opts in through
        // isNeedToRegisterKeyboardListener.
        mInflater = inflater;
        mContainer = container;
        onCreateView(savedInstanceState);
        if( isNeedToRegisterKeyboardListener() ) {
            mSoftKeyboardListener = SoftKeyboardListener.attach(getActivity(), this);
        }
        // If the hook set no content view, the superclass result is returned instead.
        return mContentView == null ? super.onCreateView(inflater, container, savedInstanceState) : mContentView;
    }


    /**
     * Subclasses call setContentView here. mInflater and mContainer are valid from this call until
     * onDestroyView.
     */
    protected void onCreateView(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppUiUtils.recycleView(mRootView);

        // Clearing these makes findViewById return null until the next view is created, and makes
        // setContentView(int) fail outside the hook.
        mInflater = null;
        mContainer = null;
        mContentView = null;
        mRetainedChildFragmentManager = null;

        if(mSoftKeyboardListener != null){
            mSoftKeyboardListener.removeLayoutListener();
        }

        ProgressHud.dismissFor(getContext()); //dismiss the Hud while the view is destroyed.
    }

    public View findViewById(int id) {
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    /**
     * Inflates against the stored container for layout params without attaching to it, since the
     * framework adds the returned view itself. mInflater must be set, so this only works from the
     * onCreateView hook onward.
     */
    protected void setContentView(int layoutId) {
        setContentView(mInflater.inflate(layoutId, mContainer, false));
    }

    /**
     * Set the content view when onCreateView is called
     *
     * @param contentView
     */
    protected void setContentView(View contentView) {
        mContentView = contentView;
    }

    protected View getContentView() {
        return mContentView;
    }

    /**
     * Cached on first use; onAttach and onDestroyView also write or clear the same field.
     */
    protected FragmentManager getRetainedChildFragmentManager() {

        if (mRetainedChildFragmentManager == null) {
            mRetainedChildFragmentManager = getChildFragmentManager();
        }
        return mRetainedChildFragmentManager;
    }

    @Override
    public void onPause(){
        super.onPause();

        mPaused = true;
        // Hide the soft keyboard when the fragment is paused.
        if ((getActivity() != null)){
            final View view = getActivity().findViewById(android.R.id.content);
            AppUiUtils.hideSoftKeyboard(getActivity(), view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mPaused = false;
        // Queued dialogs are shown in the child fragment manager after super.onResume, then the
        // queue is cleared so none is shown twice.
        for(Map.Entry<String, DialogFragment> entry : mShowingDialogs.entrySet()){
            String tag = entry.getKey();
            DialogFragment dlg = entry.getValue();
            dlg.show(getChildFragmentManager(), tag);
        }
        mShowingDialogs.clear();
    }

    public void showDialog(DialogFragment dlg, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, mPaused);

        // While paused, the dialog is queued by tag; otherwise it is shown at once in this
        // fragment's child fragment manager.
        if (mPaused) {
            mShowingDialogs.put(tag, dlg);
        } else {
            dlg.show(super.getChildFragmentManager(), tag);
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
    private SoftKeyboardListener mSoftKeyboardListener;
    /**
     * Subclasses return true to get keyboard show and hide callbacks; the listener is attached in
     * onCreateView and removed in onDestroyView.
     */
    protected boolean isNeedToRegisterKeyboardListener() {
        return false;
    }
    @Override
    public void onKeyboardShow(int keyboardHeight) {
        setSoftKeyboardShowing(true);
    }
    @Override
    public void onKeyboardHide(int keyboardHeight) {
        setSoftKeyboardShowing(false);
    }
    private boolean mIsSoftKeyboardShowing = false;
    /**
     * Updated by the keyboard callbacks, which ignore the reported height; this stays false unless
     * the keyboard listener is registered.
     */
    protected void setSoftKeyboardShowing(boolean showing) {
        mIsSoftKeyboardShowing = showing;
    }
    protected boolean isSoftKeyboardShowing() {
        return mIsSoftKeyboardShowing;
    }

}
