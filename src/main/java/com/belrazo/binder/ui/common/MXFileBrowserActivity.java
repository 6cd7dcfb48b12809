/*
 * Refines back handling of the stack activity: with more than one back-stack entry, a
 * StackedBrowserFragment that can go back navigates within itself, otherwise the stack is popped;
 * with one entry or none, the activity finishes.
 */
package com.belrazo.binder.ui.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.ui.util.AppUiUtils;

/**
 * @filename: MXFileBrowserActivity.java
 */

public class MXFileBrowserActivity extends MXStackActivity {

    @Override
    public void onBackPressed() {
        boolean direct = true;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            Fragment stackFragment = getStackFragment();
            if (stackFragment instanceof StackedBrowserFragment) {
                StackedBrowserFragment browserFragment = (StackedBrowserFragment) stackFragment;
                if (browserFragment.canGoBack()) {
                    browserFragment.goBack();
                    direct = false;
                }
            }
            if (direct) {
                pop();
            }
        } else {
            finish();
            // On tablets the closing animation is suppressed by passing zero for both transition
            // resources.
            if (AppUiUtils.isTablet(this)) {
                super.overridePendingTransition(0, 0);
            }
        }
    }
}
