package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The view helpers under the name most callers use; ToastUtil holds them, this class adds the
 * forms some callers use under other names.
 */
public class ViewUtils extends ToastUtil {

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        hideKeyboardForView(context, view);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void showErrorToast(Context context, CharSequence message) {
        showToast(context, message);
    }

    public static void close(Activity activity) {
        finishStackActivity(activity);
    }

    public static void showFragment(Context context, Class<? extends MXStackActivity> activityClass,
                                    Class<? extends Fragment> fragmentClass, Bundle args) {
        startStackActivityWithFragmentClass(context, activityClass, fragmentClass, args);
    }

    public static void startActivity(Context context, Class<? extends MXStackActivity> activityClass,
                                     String fragmentClassName, Bundle args) {
        startStackActivityWithFragment(context, activityClass, fragmentClassName, args);
    }

    public static void startActivityForResult(Context context, Fragment fragment, int requestCode,
                                              Class<? extends MXStackActivity> activityClass,
                                              String fragmentClassName, Bundle args) {
        startFragmentForResult(context, fragment, requestCode, activityClass, fragmentClassName, args);
    }
}
