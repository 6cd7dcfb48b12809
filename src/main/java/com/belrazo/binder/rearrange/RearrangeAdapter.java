/*
 * Grid adapter for a file's pages, built on `a_2<Page2>`. It owns one `SelectionManager` and hands
 * it to every `PageViewHolder` it creates, so holders and adapter share one view of which
 * positions are selected. The fragment uses it to switch edit mode, count the selection and remove
 * the selected pages; each of these ends in a full refresh except `clearSelection`. Cells are
 * inflated here and given a fixed height that depends on the device.
 */
package com.belrazo.binder.rearrange;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.common.framework.R;
import com.wonshinhyo.dragrecyclerview.a_2;

import java.util.ArrayList;
import java.util.List;

class RearrangeAdapter extends a_2<Page2> {
    private final OnItemActionListener listener;
    /**
     * Shared by reference with each holder from `onCreateViewHolder`; selection is kept by
     * position.
     */
    private SelectionManager selection;

    public interface OnItemActionListener {
        void onItemClicked(View view, int position, long id);

        void onItemToggled(View view, int position, long id, boolean selected);
    }

    public RearrangeAdapter(Context context, OnItemActionListener listener, List<Page2> pages) {
        super(context, pages);
        this.selection = new SelectionManager();
        this.listener = listener;
    }

    /**
     * Does nothing unless the mode actually changes. Leaving edit mode clears the selection before
     * switching, and `notifyDataSetChanged` rebinds every cell so the borders match.
     */
    public void setEditMode(boolean edit) {
        if (this.selection != null && this.selection.isSelectionMode() != edit) {
            if (!edit) {
                this.selection.clearSelection();
            }

            this.selection.setSelectionMode(edit);
            super.notifyDataSetChanged();
        }

    }

    /**
     * Clear the selection
     */
    public void clearSelection() {
        // Deselects each selected position, passing that position's item id. It does not notify
        // observers; callers refresh the list themselves.
        if (selection != null) {
            List<Integer> rows = selection.getSelectedPositions();
            if (rows != null) {
                for (Integer i : rows) {
                    selection.setSelected(i, getItemId(i), false);
                }
            }
        }
    }

    /**
     * Get selected count
     */
    public int getSelectedCount() {
        // Returns 0 when there is no selection manager or it returns no list.
        int count = 0;
        if (selection != null) {
            List<Integer> selectedPositions = selection.getSelectedPositions();
            if (selectedPositions != null) {
                count = selectedPositions.size();
            }
        }
        return count;
    }

    /**
     * Deletes all the selected pages
     */
    public void removeSelectedPages() {
        // The pages are gathered first and removed in one `removeAll` call, so the positions used
        // with `get(i)` still point at the right pages throughout the loop. Each of those
        // positions is also deselected.
        if (selection != null && c() != null) {
            List<Integer> rows = selection.getSelectedPositions();
            if (rows != null) {
                List<Page2> pages = new ArrayList<>();
                for (Integer i : rows) {
                    selection.setSelected(i, getItemId(i), false);
                    pages.add(c().get(i));
                }
                c().removeAll(pages);
            }
        }
        // Runs even when nothing was removed, which still makes registered observers such as the
        // fragment's `onChanged` fire.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; the page is then looked up by position and handed to the
        // holder.
        super.onBindViewHolder(holder, position);
        PageViewHolder h = (PageViewHolder) holder;
        if (c() != null) {
            Page2 p = c().get(position);
            h.bind(p, position);
        }
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_rearrange_pages, parent, false);
        applyItemSize(parent.getContext(), v);
        return new PageViewHolder(v, selection, listener, null);
    }

    /**
     * The cell is 200dp tall on phones and 240dp on tablets, scaled by screen density. For
     * example, a tablet at density 2.0 gets 240 × 2.0 = 480 px. The width fills the grid column.
     */
    private void applyItemSize(Context context, View view) {
        float dp = 200;
        if (AppUiUtils.isTablet(context)) {
            dp = 240;
        }
        view.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dp * ToastUtil.getDensity(context))));
    }
}
