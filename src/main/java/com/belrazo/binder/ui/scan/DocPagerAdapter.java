/*
 * Pages through scanned images, each given as a file path and shown as a full-size ImageView
 * decoded from that file. setPages replaces the list, turning null into an empty list; the caller
 * then calls notifyDataSetChanged. getItemPosition always answers POSITION_NONE, so each refresh
 * destroys and rebuilds every live page view and picks up changed image files.
 */
package com.belrazo.binder.ui.scan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

class DocPagerAdapter extends PagerAdapter {
    /**
     * File paths in display order. The list given to setPages is kept by reference, not copied.
     */
    private List<String> mPages;

    private Context mContext;
    private int mChildCount;

    DocPagerAdapter(Context context) {
        mPages = new ArrayList<>();
        mChildCount = 0;

        mContext = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned for this position.
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    String getPage(int position) {
        return mPages.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(mContext);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Decodes the whole file on every instantiation; no bitmaps are cached between pages.
        view.setImageBitmap(BitmapFactory.decodeFile(mPages.get(position)));

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();

        super.notifyDataSetChanged();
    }

    void setPages(List<String> pages) {
        if (pages == null) {
            mPages = new ArrayList<>();
        } else {
            mPages = pages;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every item as changed, which forces the pager to recreate all pages on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }
}
