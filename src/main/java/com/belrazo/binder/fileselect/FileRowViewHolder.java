/*
 * Binds one file or folder row. The constructor looks up the row's widgets, any of which may be
 * missing from a given layout, and hides the check box, new badge, play button and info icon;
 * every later use checks for null. bindItem stores the item, loads a thumbnail or shows a play
 * button depending on the holder's view type, and sets the title. Clicks on a local item go to the
 * FileItemAdapter listener with the row position, and clicks on a BoardFile item go to the
 * PageGridAdapter listener with the item itself.
 */
package com.belrazo.binder.fileselect;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.ui.files.ActivatableViewHolder;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.common.framework.R;

public class FileRowViewHolder extends ActivatableViewHolder implements View.OnClickListener {
    final private TextView nameView;

    final private TextView commentsView;

    final private ImageView thumbnailView;

    final private ImageView infoIcon;

    final private ImageView playButton;

    final private ImageView mediaIcon;

    final private ImageView webIndicator;

    final private TextView pageInfoView;

    final private CheckBox selectedCheck;

    final private TextView newIndicator;

    final private PageGridAdapter.OnItemClickListener listener;

    final private FileItemAdapter.ItemListener itemListener;

    /**
     * Set by bindItem and null until the first bind; while null, clicks and thumbnail loads do
     * nothing.
     */
    private FileItem currentItem;

    public FileRowViewHolder(View itemView, SelectionManager sel,
                             PageGridAdapter.OnItemClickListener l, FileItemAdapter.ItemListener il) {
        super(itemView, sel);
        listener = l;
        itemListener = il;
        itemView.setOnClickListener(this);
        pageInfoView = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectedCheck = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        if (selectedCheck != null) {
            selectedCheck.setVisibility(View.GONE);
        }

        commentsView = (TextView) itemView.findViewById(R.id.tv_page_comments);
        newIndicator = (TextView) itemView.findViewById(R.id.iv_new_indicator);
        if (newIndicator != null) {
            newIndicator.setVisibility(View.GONE);
        }

        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        playButton = (ImageView) itemView.findViewById(R.id.iv_media_play);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        infoIcon = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoIcon != null) {
            infoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Also loads the thumbnail and hides the media icon, so only the play button shows over it;
     * the button's tag carries the current item.
     */
    private void showPlayButton() {
        loadThumbnail();

        if (playButton != null) {
            playButton.setTag(currentItem);
            playButton.setImageResource(R.drawable.play_button);
            playButton.setVisibility(View.VISIBLE);
        }
        if (mediaIcon != null) {
            mediaIcon.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        if (currentItem == null) {
            return;
        }
        if (thumbnailView != null) {
            // The thumbnail is loaded from the item's folder.
            GlideImageHelper.loadPageThumbnailDefault(currentItem.getFolder(), thumbnailView);
        }
    }

    public void bindItem(FileItem item) {
        if (item == null) {
            return;
        }
        currentItem = item;
        int vt = getItemViewType();
        // View types 2, 3 and 4 get a plain thumbnail and type 1 gets a thumbnail with a play
        // button; any other type shows only the title.
        switch (vt) {
            case 2:
            case 3:
            case 4:
                loadThumbnail();
                break;
            case 1: {
                showPlayButton();
                break;
            }
        }

        if (nameView != null)
            nameView.setText(currentItem.getTitle());
    }

    @Override
    public void onClick(View v) {
        if (currentItem == null) {
            return;
        }
        // Local items report by position; if itemListener is null they fall through to the
        // BoardFile check.
        if (currentItem.isLocal() && itemListener != null) {
            itemListener.onItemClick(itemView, getPosition(), getItemId());
            return;
        }
        if (listener != null && currentItem.getItem() instanceof BoardFile) {
            listener.onItemClick(currentItem);
        }
    }

    public void setPageNumber(int pageNo) {
        if (pageInfoView != null) {
            pageInfoView.setText(String.valueOf(pageNo));
        }
    }
}
