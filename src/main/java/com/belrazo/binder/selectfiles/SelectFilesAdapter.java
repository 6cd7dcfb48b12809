/*
 * Backs the folder-picker list. Callers append folder and file entries through addFolder and
 * addFile, each kind preceded once by a header item, and then call sortItems. sortItems reorders
 * the list with sortComparator and is the only step here that notifies the RecyclerView.
 * getItemViewType picks one of three view types, which onCreateViewHolder turns into layouts.
 * Every holder shares the adapter's single SelectionManager and the constructor's listener.
 */
package com.belrazo.binder.selectfiles;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.fileselect.FileItemAdapter;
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

public class SelectFilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Static, so all instances share the two header items and each constructor call replaces them.
     * addFolder and addFile test list membership against whatever objects these hold at that
     * moment.
     */
    private static FileItem folderHeaderItem;
    private static FileItem fileHeaderItem;
    private List<FileItem> items = new ArrayList<>();
    /**
     * One selection manager is handed to every view holder, so selection state is shared across
     * rows and reset only through setSelectable.
     */
    private SelectionManager selectionModel = new SelectionManager();
    private FileItemAdapter.ItemListener listener;

    /**
     * Priority order: folder-list items, sortable items, sign-folder items, local items (newest
     * first), search items, then the rest newest first with shared items breaking ties. Two items
     * that share a flag compare as 0.
     */
    public Comparator<FileItem> sortComparator = new Comparator<FileItem>() {

        // Each flag is tested on lhs and then on rhs, so once earlier flags have not decided, an
        // item with the flag sorts before one without it. Collections.sort is stable, so items
        // that compare as 0 keep the order they were added in. Example: two local items updated at
        // 100 and 200 give d1 < d2 and return 1, so the item at 200 comes first.
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            if (lhs.isFromFolderList()) {
                return rhs.isFromFolderList() ? 0 : -1;
            }
            if (rhs.isFromFolderList()) {
                return 1;
            }
            if (lhs.isSortable()) {
                return rhs.isSortable() ? 0 : -1;
            }
            if (rhs.isSortable()) {
                return 1;
            }

            if (lhs.isSignFolderItem()) {
                return rhs.isSignFolderItem() ? 0 : -1;
            }
            if (rhs.isSignFolderItem()) {
                return 1;
            }
            if (lhs.isLocal()) {
                if (rhs.isLocal()) {
                    long d1 = lhs.getUpdatedTime();
                    long d2 = rhs.getUpdatedTime();
                    if (d1 < d2) {
                        return 1;
                    }
                    if (d1 > d2) {
                        return -1;
                    }
                    return 0;
                }
                return -1;
            }

            if (rhs.isLocal()) {
                return 1;
            }

            if (lhs.isFromSearch()) {
                return rhs.isFromSearch() ? 0 : -1;
            }
            if (rhs.isFromSearch()) {
                return 1;
            }

            // Reached only when neither item has any earlier flag. The newer item comes first, and
            // only equal times fall through to the shared check. Example: times 300 and 300 with
            // only lhs shared return -1.
            long d1 = lhs.getUpdatedTime();
            long d2 = rhs.getUpdatedTime();
            if (d1 < d2) {
                return 1;
            }
            if (d1 > d2) {
                return -1;
            }

            if (lhs.isFromShare()) {
                return rhs.isFromShare() ? 0 : -1;
            }
            if (rhs.isFromShare()) {
                return 1;
            }
            return 0;
        }

    };

    public SelectFilesAdapter(FileItemAdapter.ItemListener listener) {
        this.listener = listener;

        folderHeaderItem = FileItem.forFolderList(BinderSdkController.getLocalizedString(R.string.Folders));
        fileHeaderItem   = FileItem.forShared(BinderSdkController.getLocalizedString(R.string.Files));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int pos) {
        // Every row is bound in list mode, whatever its view type.
        holder.bind(items.get(pos), pos, true, FileItemAdapter.ViewMode.LIST);
        holder.registerWithManager();
    }

    /**
     * Does not notify the RecyclerView. Callers rebuild the list and then call sortItems, which
     * does.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Sorts in place and then refreshes every row, since any position may have moved.
     */
    public void sortItems() {
        Collections.sort(items, sortComparator);
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The folder-list/search test runs first, so an item that is also local still gets 1.
        // Local items get 2, and everything else gets 9, which onCreateViewHolder handles in its
        // default branch.
        FileItem item = items.get(position);
        if(item.isFromFolderList() || item.isFromSearch()) {
            return 1;
        } else if(item.isLocal()) {
            return 2;
        } else {
            return 9;
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {

        case 1:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
            break;

        case 2:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
            break;

        case 8:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
            break;

        case 3:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
            setItemHeight(parent.getContext(), view);
            break;

        case 4:
            // For image
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
            setItemHeight(parent.getContext(), view);
            break;

        case 5:
            // For web file item
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
            setItemHeight(parent.getContext(), view);
            break;

        case 6:
            // For whiteboard item
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
            setItemHeight(parent.getContext(), view);
            break;

        case 7:
            // Multi pages item
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
            setItemHeight(parent.getContext(), view);
            break;

        default:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
            break;

        }

        // All holders get the same selectionModel, listener and boolean flags, whatever the view
        // type.
        return new FileViewHolder(view, selectionModel, false, false, listener, false);
    }

    /**
     * Returns null only when the list reference is null. An out-of-range position still throws
     * from List.get.
     */
    public FileItem getItem(int position) {
        if(items == null) {
            return null;
        }
        return items.get(position);
    }

    public void setSelectable(boolean selectable) {
        // Acts only when the requested mode differs from the current one. Selection is cleared
        // before leaving selection mode so no rows stay marked, and a full refresh lets every
        // holder redraw for the new mode.
        if (selectionModel != null
                && selectionModel.isSelectionMode() != selectable) {
            if (!selectable) {
                selectionModel.clearSelection();
            }
            selectionModel.setSelectionMode(selectable);
            super.notifyDataSetChanged();
        }
    }

    /**
     * The header is added only before the first folder since the last clear. Its final position is
     * set by sortComparator when sortItems runs, and nothing is notified here.
     */
    public void addFolder(Folder3 folder) {
        if (!items.contains(folderHeaderItem)) {
            items.add(folderHeaderItem);
        }
        items.add(FileItem.forFolder(folder));
    }

    /**
     * Same as addFolder, with the file header and a file entry.
     */
    public void addFile(BoardFile file) {
        if (!items.contains(fileHeaderItem)) {
            items.add(fileHeaderItem);
        }
        items.add(FileItem.forFile(file));
    }

    /**
     * Fixes the row height in pixels as density times the second entry of the size table, using
     * the tablet table on tablets. The int cast truncates: density 1.5 and size 101 give 151.5,
     * stored as 151. Width always fills the parent.
     */
    private void setItemHeight(Context context, View view) {
        float density = ViewUtils.getDensity(context);
        float uiSize;
        if (AppUiUtils.isTablet(context)) {
            uiSize = GridSizes.maxSize[1];
        } else {
            uiSize = GridSizes.DEFAULT_SIZE[1];
        }
        int height = (int) (density * uiSize);
        view.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
