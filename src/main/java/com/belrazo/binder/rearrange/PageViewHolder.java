/*
 * Shows one page of a file as a grid cell: a selection border, a thumbnail and a 1-based page
 * number. `bind` stores the page and draws the cell from the shared `SelectionManager`, looking
 * the page up by position. `loadThumbnail` reads that stored page, so it only runs after `bind`. A
 * tap goes to `SelectionManager.handleClick`. If that returns true, the border is redrawn from the
 * activated state and the listener gets `onItemToggled`; otherwise the listener gets
 * `onItemClicked`. Taps that arrive before any `bind` are ignored.
 */
package com.belrazo.binder.rearrange;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Page2;
import com.bumptech.glide.Glide;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.common.framework.R;
import com.belrazo.binder.ui.files.ActivatableViewHolder;

public class PageViewHolder extends ActivatableViewHolder implements View.OnClickListener {
    private static ColorFilter colorFilterSelection =
            new LightingColorFilter(Color.parseColor("#FF000000"),
                    Color.parseColor("#A01F2126"));
    public final ImageView thumbnailView;
    private final TextView pageNumberView;
    private final RelativeLayout fileLayout;
    private View thumbnailLayout;
    private Page2 page;
    private RearrangeAdapter.OnItemActionListener listener;

    /**
     * Passes noBorder as false; the next constructor then adds noShadow as true, so the view,
     * selection and listener reach the main constructor unchanged.
     */
    public PageViewHolder(View v, SelectionManager selection,
                          RearrangeAdapter.OnItemActionListener listener, View.OnCreateContextMenuListener contextMenuListener) {
        this(v, selection, false, listener);
    }

    public PageViewHolder(View v, SelectionManager selection, boolean noBorder,
                          RearrangeAdapter.OnItemActionListener listener) {
        this(v, selection, noBorder, true, listener);
    }

    /**
     * The whole item view is the click target. `findViewById` returns null when the inflated
     * layout lacks an id, which is why `bind`, `onClick` and `loadThumbnail` test each child view
     * before using it.
     */
    public PageViewHolder(View v, SelectionManager selection, boolean noBorder, boolean noShadow,
                          RearrangeAdapter.OnItemActionListener listener) {
        super(v, selection);
        this.listener = listener;
        this.itemView.setOnClickListener(this);
        this.pageNumberView = v.findViewById(R.id.file_page_nums);
        this.thumbnailView = v.findViewById(R.id.iv_thumbnail);
        this.thumbnailLayout = v.findViewById(R.id.layout_thumbnail);
        fileLayout = v.findViewById(R.id.file_layout);
    }

    /**
     * Selection is looked up by adapter position with an id of 0L, so a rebind after the list
     * changes reflects whatever is selected at that position now. The label is position + 1;
     * position 0 shows "1". `page` is set first because `loadThumbnail` reads it.
     */
    public void bind(Page2 p, int position) {
        this.page = p;
        boolean selected = selectionManager.isSelected(position, 0L);
        if (fileLayout != null) {
            fileLayout.setBackgroundResource(selected ? R.drawable.file_item_border_selected : R.drawable.item_border);
        }
        if (thumbnailView != null) {
            loadThumbnail(thumbnailView, false);
        }
        if (pageNumberView != null) {
            pageNumberView.setText(String.valueOf(position + 1));
        }
    }

    @Override
    public void onClick(View v) {
        if (page == null) {
            return;
        }
        // `handleClick` returning true means the tap toggled selection. `isActivated()` is read
        // afterwards, so it gives the new state for both the border and the listener.
        if (selectionManager.handleClick(this)) {
            if (fileLayout != null) {
                fileLayout.setBackgroundResource(super.isActivated() ? R.drawable.file_item_border_selected : R.drawable.item_border);
            }
            if (listener != null) {
                listener.onItemToggled(this.itemView, super.getLayoutPosition(), getItemId(), super.isActivated());
            }
        } else {
            // A tap that does not toggle selection is only reported; the cell is not redrawn.
            if (listener != null) {
                listener.onItemClicked(this.itemView, super.getLayoutPosition(), getItemId());
            }
        }
    }

    /**
     * Both branches use FIT_CENTER and the same preview background colour. The only case that
     * differs is a type-60 page with no thumbnail, which gets a fixed icon instead of a Glide
     * load.
     */
    private void loadThumbnail(ImageView imageView, boolean skipCache) {
        if (page.getPageType() == 0) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GlideImageHelper.loadPageThumbnailDefault(page, imageView);
            if (thumbnailLayout != null) {
                thumbnailLayout.setBackgroundColor(BinderSdkController.getColor2(R.color.file_preview_bg_color));
            }
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Type 60 pages without a thumbnail show the generic URL icon
            if (page.getPageType() == 60 && !page.hasThumbnail()) {
                // Clearing the view cancels any pending Glide request so a late image cannot
                // overwrite the placeholder icon on a recycled view.
                Glide.with(imageView.getContext()).clear(imageView);
                // Removes any value stored under `glide_image_view_tag`, so a recycled view keeps
                // nothing from an earlier bind once the icon is set.
                imageView.setTag(R.id.glide_image_view_tag, null);
                imageView.setImageResource(R.drawable.file_type_url_large);
            } else {
                GlideImageHelper.loadPageThumbnailDefault(page, imageView);
            }
            if (thumbnailLayout != null) {
                thumbnailLayout.setBackgroundColor(BinderSdkController.getColor2(R.color.file_preview_bg_color));
            }
        }
    }

}
