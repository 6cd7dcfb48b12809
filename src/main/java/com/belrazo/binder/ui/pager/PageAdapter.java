package com.belrazo.binder.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belrazo.binder.annotation.view.PageViewFragment;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.common.PageEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of a binder's pages and files: one page fragment each, sorted by the PageControl
 * when one is set.
 */
public class PageAdapter extends FragmentStatePagerAdapter {
    protected PageControl pageControl;
    private final List<EntityBase> pages = new ArrayList<>();
    private Fragment primaryItem;

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setListener(PageControl listener) {
        this.pageControl = listener;
    }

    public void setPages(List<EntityBase> list) {
        pages.clear();
        if (list != null) {
            pages.addAll(list);
        }
        if (pageControl instanceof PageEvents.PageEventListener) {
            ((PageEvents.PageEventListener) pageControl).sortPages(pages);
        }
        notifyDataSetChanged();
    }

    public EntityBase getPage(int position) {
        if (position < 0 || position >= pages.size()) {
            return null;
        }
        return pages.get(position);
    }

    public int indexOf(EntityBase page) {
        if (page == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            EntityBase p = pages.get(i);
            if (p == page || TextUtils.equals(p.getId(), page.getId())) {
                return i;
            }
        }
        return -1;
    }

    public void removeItem(EntityBase page) {
        int index = indexOf(page);
        if (index != -1) {
            pages.remove(index);
            notifyDataSetChanged();
        }
    }

    public Fragment getPrimaryItem() {
        return primaryItem;
    }

    @Override
    public Fragment getItem(int position) {
        PageViewFragment fragment = PageViewFragment.newInstance(getPage(position), position);
        fragment.setPageControl(pageControl);
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof PageViewFragment) {
            PageViewFragment fragment = (PageViewFragment) object;
            EntityBase page = getPage(fragment.getPosition());
            // a file on show whose entry a reload turned into its pages shows its page still
            if (page instanceof Page2 && fragment.getEntity() instanceof BoardFile) {
                page = ((Page2) page).getFile();
            }
            if (page != null && fragment.getEntity() != null && TextUtils.equals(page.getId(), fragment.getEntity().getId())) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryItem = (Fragment) object;
    }
}
