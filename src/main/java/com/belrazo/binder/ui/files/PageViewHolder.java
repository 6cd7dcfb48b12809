/*
 * Binds one Page2 into a list row and sends taps either to selection toggling or to a page-click
 * callback. The constructor looks up the child views once and hides the play button and upload
 * progress bar. bind then chooses what to load from the holder's view type and refreshes the
 * checkbox and the 1-based page number from the shared SelectionManager. onClick first asks
 * SelectionManager to toggle the row, and the listener hears a plain page click only when it
 * declines.
 */
package com.belrazo.binder.ui.files;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.common.framework.R;

public class PageViewHolder extends ActivatableViewHolder
        implements View.OnClickListener {
    private final TextView commentsView;
    private final CheckBox selectedCheckBox;
    private final ImageView mediaPlayButton;
    private final ImageView thumbnailView;
    private final TextView pageInfo;
    private final ImageView mediaIcon;
    /**
     * May be null; each use checks it first.
     */
    private final PageGroupAdapter.PageGroupListener listener;
    private final ImageView webIndicator;
    /**
     * Set by bind and passed to the listener on click; it stays null until the first bind.
     */
    private Page2 item;

    public PageViewHolder(View itemView, SelectionManager selectionManager,
            PageGroupAdapter.PageGroupListener listener) {
        super(itemView, selectionManager);
        this.listener = listener;
        // The whole row is clickable, not just the checkbox.
        itemView.setOnClickListener(this);
        pageInfo = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectedCheckBox = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        commentsView = (TextView) itemView.findViewById(R.id.tv_page_comments);
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        mediaPlayButton = (ImageView) itemView.findViewById(R.id.iv_media_play);
        // Each child view may be absent from a given layout, so every use is null-checked.
        if (mediaPlayButton != null) {
            mediaPlayButton.setVisibility(View.GONE);
        }
        mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);
        ProgressBar uploadingProgressBar =
                (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        // The progress bar is hidden once here and not kept in a field.
        if (uploadingProgressBar != null) {
            uploadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Used for view type 1: loads the thumbnail, tags the play button with the current page so a
     * handler reading the tag gets the right item, and hides the media icon.
     */
    private void bindMediaPlayButton() {
        loadThumbnail();
        if (mediaPlayButton != null) {
            mediaPlayButton.setTag(item);
            mediaPlayButton.setImageResource(R.drawable.play_button);
        }
        if (mediaIcon != null) {
            mediaIcon.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        // Guards a call made before any bind.
        if (item == null) {
            return;
        }
        if (thumbnailView != null) {
            GlideImageHelper.loadPageThumbnailDefault(item, thumbnailView);
        }
    }

    public void bind(Page2 item) {
        this.item = item;
        int itemViewType = getItemViewType();
        // Type 1 takes the media path, types 2 to 4 load only the thumbnail, and any other type
        // loads no image.
        switch (itemViewType) {
            case 1:
                bindMediaPlayButton();
                break;
            case 2:
            case 3:
            case 4:
                loadThumbnail();
                break;
        }

        if (selectedCheckBox != null) {
            selectedCheckBox.setVisibility(
                    selectionManager.isSelectionMode() ? View.VISIBLE : View.GONE);
            // SelectionManager looks selection up by position alone, so the id argument of 0 does
            // not affect the result.
            selectedCheckBox.setChecked(selectionManager.isSelected(getPosition(), 0));
        }

        if (pageInfo != null) {
            // Position 0 shows "1".
            pageInfo.setText(String.valueOf(getPosition() + 1));
        }
    }

    @Override
    public void onClick(View v) {
        // handleClick toggles and returns true only in selection mode; setSelected has already
        // rebound this holder, so isActivated now holds the new state and the checkbox is synced
        // to it.
        if (selectionManager.handleClick(this)) {
            if (selectedCheckBox != null) {
                selectedCheckBox.setChecked(isActivated());
            }
            if (listener != null) {
                listener.onPageSelectionChanged(item, isActivated());
            }
            return;
        }

        // Reached only outside selection mode.
        if (listener != null) {
            listener.onPageClicked(item);
        }
    }
}
