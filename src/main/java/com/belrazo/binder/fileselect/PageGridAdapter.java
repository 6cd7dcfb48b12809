/*
 * Backs a grid of folders and files. The owner fills it through clear, addFolder and addFile, then
 * calls sortItems, which sorts and redraws once. Each section gets its header item the first time
 * a folder or file is added, so headers appear only for non-empty sections. getItemViewType sends
 * headers, folder tiles and files to six layouts, choosing a file's layout from the page type of
 * its first page. applyGridLayoutParams sizes the grid cells. Item ids come from each entity's
 * sequence, with fixed ids for the two headers, because stable ids are on.
 */
package com.belrazo.binder.fileselect;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageGridAdapter extends RecyclerView.Adapter<FileRowViewHolder> {
    /**
     * Flat display list of headers and entries; a grid position is an index into this list.
     */
    private List<FileItem> items = new ArrayList<>();

    /**
     * The header items are static and are replaced by every constructor call. addFolder, addFile
     * and onBindViewHolder find them in the list with contains and indexOf.
     */
    private static FileItem FILE_HEADER;
    private static FileItem FOLDER_HEADER;

    public interface OnItemClickListener {
        void onItemClick(FileItem item);
    }

    /**
     * Shared by every view holder this adapter creates. The constructor switches its selection
     * mode off.
     */
    private SelectionManager itemSelector = new SelectionManager();
    private final OnItemClickListener onItemClickListener;
    private final FileItemAdapter.ItemListener cellListener;

    public PageGridAdapter(OnItemClickListener onItemClickListener,
                           FileItemAdapter.ItemListener cellListener) {
        this.onItemClickListener = onItemClickListener;
        this.cellListener = cellListener;
        itemSelector.setSelectionMode(false);
        FOLDER_HEADER = FileItem.forFolderList(BinderSdkController.getLocalizedString(R.string.Folders));
        FILE_HEADER = FileItem.forShared(BinderSdkController.getLocalizedString(R.string.Files));
        // With stable ids on, getItemId must return the same value for an item across rebuilds.
        super.setHasStableIds(true);
    }

    // Maps the source type of the file's first page to a view type
    private int getViewTypeForFile(BoardFile boardFile) {
        // A file with no first page falls back to type 2, the image layout. Otherwise page type 0
        // picks the whiteboard layout, 20 and 60 the web layout, 30, 40 and 70 the media layout,
        // and any other value the image layout.
        Page2 item = boardFile.getFirstPage();
        if (item == null) return 2;
        switch (item.getPageType()) {
            case 0:
                return 4;
            case 20:
            case 60:
                return 3;
            case 30:
            case 40:
            case 70:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public void onBindViewHolder(FileRowViewHolder viewHolder, int position) {
        FileItem fileItem = items.get(position);
        viewHolder.bindItem(fileItem);

        // Non-local items are numbered by their distance from the file header. Example: with the
        // file header at index 3, a file at index 5 gets page number 2. When there is no file
        // header, no number is set.
        if (!fileItem.isLocal()) {
            int index = items.indexOf(FILE_HEADER);
            if (index != -1)
                viewHolder.setPageNumber(position - index);
        }
        viewHolder.registerWithManager();
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * True for the two header kinds. The fragment's span lookup uses this to stretch headers
     * across the full row.
     */
    public boolean isSelectableAt(int position) {
        FileItem fileItem = items.get(position);
        return fileItem.isFromFolderList() || fileItem.isFromSearch();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The two headers get ids 1 and 2, and folders, files and pages use their sequence
        // numbers. Anything else falls back to the base adapter's id.
        if(items == null) {
            return super.getItemId(position);
        }
        FileItem item = items.get(position);

        if(item.isFromFolderList()) {
            return 1;
        }
        if(item.isFromSearch()) {
            return 2;
        }

        EntityBase base = item.getItem();
        if(base instanceof Folder3) {
            return ((Folder3) base).getSequence();
        }
        if(base instanceof BoardFile) {
            return ((BoardFile) base).getSequence();
        }
        if(base instanceof Page2) {
            return ((Page2) base).getSequence();
        }

        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        FileItem item = items.get(position);
        // A null entry, and a non-local entry that is not a BoardFile, both end at type 2, the
        // image layout.
        if (item == null) return 2;
        if (item.isFromFolderList() || item.isFromSearch()) {
            return 5; // header
        } else {
            if (item.isLocal()) {
                return 6; // folder tile
            } else {
                EntityBase base = item.getItem();
                if(base instanceof BoardFile) {
                    BoardFile boardFile = (BoardFile) base;
                    return getViewTypeForFile(boardFile);
                }
            }
        }

        return 2;
    }

    @Override
    public FileRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Grid cells get a computed fixed size; these are types 1 to 4 and any unknown type.
        // Headers and folder tiles keep the layout params from inflation.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.page_grid_item_media, parent, false);
                applyGridLayoutParams(parent.getContext(), view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.page_grid_item_image, parent, false);
                applyGridLayoutParams(parent.getContext(), view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.page_grid_item_web, parent, false);
                applyGridLayoutParams(parent.getContext(), view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.page_grid_item_whiteboard, parent, false);
                applyGridLayoutParams(parent.getContext(), view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.page_grid_item_image, parent, false);
                applyGridLayoutParams(parent.getContext(), view);
                break;
        }
        // Every holder shares the adapter's selector and both listeners.
        return new FileRowViewHolder(view, itemSelector, onItemClickListener, cellListener);
    }

    /**
     * Returns null for positions out of range instead of throwing, so callers can pass any click
     * position.
     */
    public FileItem getItemAt(int position) {
        if (items != null && position >= 0 && position < items.size())
            return items.get(position);

        return null;
    }

    public void sortItems() {
        // Sorting moves items, so a full notifyDataSetChanged follows. It is the only redraw in a
        // rebuild, since clear, addFolder and addFile do not notify.
        Collections.sort(items, FileItemAdapter.itemOrder);
        super.notifyDataSetChanged();
    }

    public void addFolder(Folder3 folder) {
        // The header is added only once, before the first folder. The later sort decides where it
        // ends up.
        if(!items.contains(FOLDER_HEADER)) {
            items.add(FOLDER_HEADER);
        }
        items.add(FileItem.forFolder(folder));
    }

    public void addFile(BoardFile file) {
        if(!items.contains(FILE_HEADER)) {
            items.add(FILE_HEADER);
        }
        items.add(FileItem.forFile(file));
    }

    private void applyGridLayoutParams(Context context, View view) {
        int gridWidth, gridHeight;
        // Tablets use a fixed 196 by 233 cell. Phones split the screen width minus 40 into two
        // columns and keep the tablet cell's height-to-width ratio. Example: a width of 1080
        // pixels gives (1080 - 40) / 2 = 520 wide and (int) (520 * 1.1887755) = 618 tall.
        if (AppUiUtils.isTablet(context)) {
            gridWidth = 196;
            gridHeight = 233;
        } else {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            gridWidth = (displaymetrics.widthPixels - 40) / 2;
            gridHeight = (int) (gridWidth * 1.1887755f);
        }

        GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(gridWidth, gridHeight);
        view.setLayoutParams(lp);
    }
}
