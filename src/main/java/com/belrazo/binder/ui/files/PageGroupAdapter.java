/*
 * Shows a list of Page2 objects as fixed-height grid tiles, with one layout per group of page
 * types. Every holder it creates gets the same SelectionManager and the listener set at that
 * moment. setPages replaces the stored list reference and redraws, so entries change on screen
 * only after a notify.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;

import java.util.List;

public class PageGroupAdapter extends RecyclerView.Adapter<PageViewHolder> {

    private PageGroupListener listener;
    /**
     * May be null, in which case getItemCount reports no items. The no-argument constructor
     * leaves it null.
     */
    private List<Page2> pages;
    /**
     * One instance for all holders of this adapter.
     */
    private SelectionManager selectionManager = new SelectionManager();

    public PageGroupAdapter() {
        this(null);
    }

    public PageGroupAdapter(List<Page2> pages) {
        this.pages = pages;
    }

    /**
     * Set the pages to be displayed.
     */
    public void setPages(List<Page2> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for positions below getItemCount, so pages is non-null here; a
        // null entry gets the image type 2.
        Page2 page = pages.get(position);
        if (page == null) {
            return 2;
        }

        return getPageViewType(page);
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_whiteboard, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_web, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_media, parent, false);
                break;
            case 2:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_image, parent, false);
                break;
        }
        // Every type, unknown ones included, is a grid tile, so each view gets the fixed height.
        setGridItemSize(parent.getContext(), view);
        return new PageViewHolder(view, selectionManager, listener);
    }

    /**
     * Set the listener.
     */
    public void setListener(PageGroupListener listener) {
        // Only holders created after this call get the new listener, because onCreateViewHolder
        // hands each holder the listener it holds at that time.
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        holder.bind(pages.get(position));
        holder.registerWithManager();
    }

    private int getPageViewType(Page2 page) {
        // Same page type grouping as FileListAdapter.getPageViewType, returning this adapter's own
        // type numbers.
        switch (page.getPageType()) {
            // 20 and 60 give the web tile 3; 30, 40 and 70 the media tile 1; 0 the whiteboard tile
            // 4; any other type the image tile 2.
            case 20:
            case 60:
                return 3;
            case 30:
            case 40:
            case 70:
                return 1;
            default:
                return 2;
            case 0:
                return 4;
        }
    }

    private void setGridItemSize(Context context, View itemView) {
        float height;
        float density;

        // Height is 240 dp on tablets and 200 dp on other devices, times the density and
        // truncated, for example 200 × 1.5 = 300 px.
        if(AppUiUtils.isTablet(context)){
            height = 240;
            density =  ViewUtils.getDensity(context);
        } else {
            height = 200;
            density = ViewUtils.getDensity(context);
        }

        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, (int)(height * density)));
    }

    public interface PageGroupListener {
        void onPageSelectionChanged(Page2 page, boolean isChecked);

        void onPageClicked(Page2 page);
    }
}
