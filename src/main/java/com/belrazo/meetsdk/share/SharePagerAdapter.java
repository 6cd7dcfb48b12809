/*
 * Supplies the share pager with one SharePageFragment per page. Each fragment is wired to the
 * PageControl given at construction; ShareFragment passes itself.
 */
package com.belrazo.meetsdk.share;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.pager.PageAdapter;
import com.belrazo.util.Log;

public class SharePagerAdapter extends PageAdapter {
    private static final String TAG = "b";

    public SharePagerAdapter(FragmentManager fm, PageControl listener) {
        super(fm);
        this.pageControl = listener;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem position=" + position);

        EntityBase page = getPage(position);

        // A missing page yields an empty plain Fragment instead of failing, so the pager still
        // gets an item at that position.
        if (page == null) {
            Log.e(TAG, "getItem fail to get Page!");
            return new Fragment();
        }

        // Page2 entries are asked to load their data before their fragment is built.
        if (page instanceof Page2) {
            ((Page2) page).loadIfNeeded();
        }

        SharePageFragment fragment = SharePageFragment.newInstance(page, position);
        fragment.setPageControl(pageControl);
        return fragment;
    }
}
