/*
 * Static helpers that wrap FragmentManager transactions for finding, adding, replacing, hiding and
 * removing fragments. The add helpers pass step by step into addFragmentWithAnimation. Along the
 * way they fill in a null tag, null arguments, the default R.id.layout_content_container or no
 * animation. Add, replace and hide commit and then run executePendingTransactions, so the change
 * has taken effect when the call returns. The two remove helpers only commit, and removal by tag
 * uses commitAllowingStateLoss.
 */
package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class FragmentUtils {

    private static final String TAG = "b0";

    public static Fragment findFragmentByTag(FragmentManager fm, String tag) {

        // A null or empty tag returns null without consulting the manager.
        if (fm == null || TextUtils.isEmpty(tag)) {
            return null;
        }
        return fm.findFragmentByTag(tag);
    }

    public static void replaceFragment(FragmentManager fm, Fragment fragment, Bundle args, String tag, int id) {
        if (fm == null) {
            Log.e(TAG, "replaceFragmentById(), fm = null");
        } else {
            FragmentTransaction ft = fm.beginTransaction();

            // Arguments are attached only when both fragment and bundle are non-null; a null
            // bundle leaves any arguments the fragment already had.
            if (fragment != null && args != null) {
                fragment.setArguments(args);
            }

            ft.replace(id, fragment, tag);
            ft.commit();
            // Runs the committed replace at once, so a caller can look up the new fragment right
            // after this returns.
            fm.executePendingTransactions();
        }
    }

    /**
     * Unlike findFragmentByTag there is no guard here, so fm must be non-null.
     */
    public static Fragment findFragmentById(FragmentManager fm, int id) {
        return fm.findFragmentById(id);
    }

    public static void addFragment(FragmentManager fm, Fragment f, Bundle args, String tag) {
        // Targets the shared content container layout with no tag changes and no animation.
        addFragmentToContainer(fm, f, args, tag, R.id.layout_content_container);
    }

    public static void addFragmentToContainer(FragmentManager fm, Fragment f, Bundle args, String tag, int id) {
        addFragmentWithAnimation(fm, f, args, tag, id, 0);
    }

    public static void addFragmentWithBundle(FragmentManager fm, Fragment f, Bundle args, int id) {
        addFragmentToContainer(fm, f, args, null, id);
    }

    public static void addFragmentToId(FragmentManager fm, Fragment f, int id) {
        addFragmentWithBundle(fm, f, null, id);
    }

    public static void removeFragmentById(FragmentManager fm, int id) {
        Fragment f = findFragmentById(fm, id);
        if (f != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    public static void addFragmentWithAnimation(FragmentManager fm,
                                                        Fragment f,
                                                        Bundle args,
                                                        String tag,
                                                        int id,
                                                        int animator) {
        if (fm == null) {
            Log.e(TAG, "addFragmentById(), fm = null");
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            // Zero or a negative value means no animation; a positive id becomes the enter
            // animation with no exit animation.
            if (animator > 0) {
                ft.setCustomAnimations(animator, 0);
            }

            if (args != null) {
                f.setArguments(args);
            }
            // A null tag adds the fragment untagged, so it can later be found by container id but
            // not by findFragmentByTag.
            if (tag == null) {
                ft.add(id, f);
            } else {
                ft.add(id, f, tag);
            }
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    public static void removeFragmentByTag(FragmentManager fm, String tag) {
        Fragment f = findFragmentByTag(fm, tag);
        if (f != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            // Allows removal after the host state has been saved, where a plain commit would
            // throw.
            ft.commitAllowingStateLoss();
        }
    }

    public static void hideFragmentWithAnimation(FragmentManager fm,
                                                          Fragment f,
                                                          int animator) {
        if (fm == null) {
            Log.e(TAG, "hideFragmentWithAnimation(), fm = null");
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            if (animator > 0) {
                // For hiding, the animation goes in the exit slot, the mirror of
                // addFragmentWithAnimation.
                ft.setCustomAnimations(0, animator);
            }
            ft.hide(f);
            ft.commit();
            fm.executePendingTransactions();
        }
    }

}
