/*
 * Backs the file picker's list. The host adds folder rows and file rows, each group preceded once
 * by its header item, then calls sortItems to order them with comparator and refresh the view. Row
 * layouts are chosen from the item kind, and every holder shares one SelectionManager for
 * check-box mode and single or multi choice. The adapter also keeps its own list of chosen
 * FileItems, which toggleItemSelection updates and getSelectedItems returns. Positions given to
 * getItem and toggleItemSelection index the sorted items list.
 */
package com.belrazo.binder.fileselect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {
    /**
     * Static, so each new adapter replaces these header items for every instance; addFolder and
     * addFile test against them so each header is inserted only once.
     */
    private static FileItem folderItem;
    private static FileItem fileLabelItem;
    private List<FileItem> items;
    private SelectionManager selection;
    /**
     * Chosen items in the order they were picked; this list, not the SelectionManager, is what the
     * host reads on confirmation.
     */
    private List<FileItem> selectedItems;
    private FileItemAdapter.ItemListener listener;
    /**
     * Same tiering as FileItemAdapter.itemOrder but with update times reversed: local items
     * updated at 100 and 200 come out as 200 then 100, so the newest comes first.
     */
    public Comparator<FileItem> comparator = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            if (lhs.isFromFolderList()) {
                return rhs.isFromFolderList() ? 0 : -1;
            } else if (rhs.isFromFolderList()) {
                return 1;
            }

            if (lhs.isSortable()) {
                return rhs.isSortable() ? 0 : -1;
            } else if (rhs.isSortable()) {
                return 1;
            }

            if (lhs.isSignFolderItem()) {
                return rhs.isSignFolderItem() ? 0 : -1;
            } else if (rhs.isSignFolderItem()) {
                return 1;
            }

            if (lhs.isLocal()) {
                if (rhs.isLocal()) {
                    long lu = lhs.getUpdatedTime();
                    long ru = rhs.getUpdatedTime();
                    return lu < ru ? 1 : (lu > ru ? -1 : 0);
                } else {
                    return -1;
                }
            } else if (rhs.isLocal()) {
                return 1;
            }

            if (lhs.isFromSearch()) {
                return rhs.isFromSearch() ? 0 : -1;
            } else if (rhs.isFromSearch()) {
                return 1;
            }

            long lu = lhs.getUpdatedTime();
            long ru = rhs.getUpdatedTime();
            if (lu < ru) {
                return 1;
            } else if (lu > ru) {
                return -1;
            } else if (lhs.isFromShare()) {
                return rhs.isFromShare() ? 0 : -1;
            } else if (rhs.isFromShare()) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    public FileListAdapter(FileItemAdapter.ItemListener l, RequestBuilder<Drawable> r) {
        items = new ArrayList<>();
        selection = new SelectionManager();
        selectedItems = new ArrayList<>();

        listener = l;
        folderItem = FileItem.forFolderList(BinderSdkController
                .getLocalizedString(R.string.Folders));
        fileLabelItem = FileItem.forShared(BinderSdkController
                .getLocalizedString(R.string.Files));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Every row binds in LIST mode and is registered with its manager only after it has been
        // bound.
        holder.bind(items.get(position), position, true, FileItemAdapter.ViewMode.LIST);
        holder.registerWithManager();
    }

    public void setSingleSelect(boolean singleSelect) {
        selection.setSingleSelection(singleSelect);
    }

    public void setUploadingSelect(boolean selectUploading) {
        selection.setCheckVisible(selectUploading);
    }

    public List<FileItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Empties only the adapter's chosen list; the SelectionManager is not touched and no refresh
     * is posted.
     */
    public void clearSelectedItems() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
    }

    /**
     * Must follow a batch of addFolder and addFile calls, since those add without notifying; this
     * sort and refresh is what shows the new rows.
     */
    public void sortItems() {
        Collections.sort(items, comparator);
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        FileItem item = items.get(position);
        // 1: header, 2: folder row, 9: selectable file row
        if (item.isFromFolderList() || item.isFromSearch()) {
            return 1;
        }

        // Local items get the folder row layout; all other items get the selectable file row.
        if (item.isLocal()) {
            return 2;
        }
        return 9;
    }

    private void removeSelectedItem(FileItem item) {
        if (selectedItems == null) {
            return;
        }

        // Returning right after remove stops the for-each loop before its iterator sees the
        // changed list. A match is either the same FileItem or one wrapping the same underlying
        // item.
        for (FileItem fi : selectedItems) {
            if (fi == item || fi.isSameItem(item.getItem())) {
                selectedItems.remove(fi);
                return;
            }
        }
    }

    /**
     * Clears the rows and the SelectionManager state but neither the chosen list nor the view;
     * callers refill the list and then call sortItems to refresh.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        if (selection != null) {
            selection.clearSelection();
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // getItemViewType yields only 1, 2 and 9. The image, media, web, whiteboard and multi-page
        // cases also fix the row height through applyLayoutParams, and unknown types fall back to
        // the selectable row.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_file_header, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 8:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_image_file, parent, false);
                applyLayoutParams(parent.getContext(), v);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_media_file, parent, false);
                applyLayoutParams(parent.getContext(), v);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_web_file, parent, false);
                applyLayoutParams(parent.getContext(), v);
                break;
            case 6:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_whiteboard_file, parent, false);
                applyLayoutParams(parent.getContext(), v);
                break;
            case 7:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_multi_pages_file, parent, false);
                applyLayoutParams(parent.getContext(), v);
                break;
            case 9:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_select_file_list_view, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_select_file_list_view, parent, false);
                break;
        }

        // All holders share this adapter's SelectionManager and listener, so check events from any
        // row reach the same host and the same selection state.
        FileViewHolder holder = new FileViewHolder(v, selection, false, listener, true);
        holder.setSelectable(true);
        return holder;
    }

    public void setSelectionActive(boolean active) {
        // Acts only on a real change. Switching off clears the selection first, and the full
        // refresh rebinds rows so their check state matches the new mode.
        if (selection != null && selection.isSelectionMode() != active) {
            if (!active) {
                selection.clearSelection();
            }
            selection.setSelectionMode(active);
            super.notifyDataSetChanged();
        }
    }

    public FileItem getItem(int position) {
        // Out-of-range positions yield null rather than throwing, which the fragment's click and
        // divider handlers rely on.
        if ((items == null) || (position < 0) || (position >= items.size())) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Selecting ignores items with no underlying object, folders (local items) and items already
     * chosen. In single selection the list is emptied before the add, so picking A then B leaves
     * only B. Deselecting removes the matching entry. The position is not range-checked here, and
     * the live list is returned.
     */
    public List<FileItem> toggleItemSelection(int position, boolean selected) {
        FileItem item = items.get(position);
        if (selected) {
            if (item == null || item.getItem() == null) {
                return selectedItems;
            }
            if (!item.isLocal() && !isItemSelected(item)) {
                if (selection.isSingleSelection()) {
                    selectedItems.clear();
                }
                selectedItems.add(item);
            }
        } else {
            if (isItemSelected(item)) {
                removeSelectedItem(item);
            }
        }
        return selectedItems;
    }

    private boolean isItemSelected(FileItem item) {
        if (selectedItems == null) {
            return false;
        }

        for (FileItem fi : selectedItems) {
            if (fi == item || fi.isSameItem(item.getItem())) {
                return true;
            }
        }
        return false;
    }

    public void addFolder(Folder3 folder) {
        // The header goes in before the first folder only; its final place comes from sortItems,
        // not from insertion order.
        if (!items.contains(folderItem)) {
            items.add(folderItem);
        }
        items.add(FileItem.forFolder(folder));
    }


    public void addFile(BoardFile file) {
        if (!items.contains(fileLabelItem)) {
            items.add(fileLabelItem);
        }

        items.add(FileItem.forFile(file));
    }

    /**
     * Fixes the row height in pixels as the tablet or phone grid size times the screen density,
     * truncated: a size of 101 at density 1.5 gives 151.
     */
    private void applyLayoutParams(Context context, View itemView) {
        float density = ViewUtils.getDensity(context);
        float imageScale = AppUiUtils.isTablet(context) ? GridSizes.maxSize[1] : GridSizes.DEFAULT_SIZE[1];
        GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(imageScale * density));
        itemView.setLayoutParams(lp);
    }

}
