/*
 * Feeds a RecyclerView with a mixed list of FileItem rows: header rows, an add-folder row, an
 * optional signature folder, sub folders and files, drawn either as list rows or as grid tiles.
 * setItems rebuilds the list and sorts it with comparator, whose key and direction come from
 * setSortOptions. getItemViewType picks a type number for each row from the item's flags, the view
 * mode and the type of its first page, and onCreateViewHolder inflates the layout for that number.
 * Selection lives in one SelectionManager shared by every holder and is recorded by position, so
 * getSelectedFiles reads whatever row now sits at each recorded position.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.fileselect.FileItemAdapter;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.vo.BitFlags;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {
    /**
     * Static, so every adapter instance shares this row; setItems overwrites its shared flag and
     * sort time each time it is asked to show it.
     */
    private static FileItem signFolder = FileItem.forSignFolder(BinderSdkController.getLocalizedString(R.string.Signature_Files));
    /**
     * Static and public, so setViewModeEnabled on any adapter changes the selectable state that
     * every adapter sees; setItems puts it into each rebuilt list.
     */
    public static final FileItem filesFolder = FileItem.forShared(BinderSdkController.getLocalizedString(R.string.Files));
    private final FileItemAdapter.ItemListener listener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    /**
     * Handed to each holder's bind, so a change shows only on rows bound afterwards.
     */
    private boolean selectable;
    /**
     * Kept in comparator order after setItems; indexes here are the positions the SelectionManager
     * records.
     */
    private List<FileItem> items = new ArrayList();
    private FileItemAdapter.ViewMode viewMode = FileItemAdapter.ViewMode.LIST;
    /**
     * One instance given to every holder this adapter creates.
     */
    private SelectionManager selectionManager = new SelectionManager();
    /**
     * Starts null, which the comparator treats like DATE until setSortOptions sets it.
     */
    private SortType sortType;
    private SortOrder sortOrder = SortOrder.ASC;
    private BitFlags bitFlags;

    public enum SortType {
        NAME(0),
        DATE(1),
        TYPE(2),
        AUTHOR(3);

        private int value = 0;

        SortType(int value) {
            this.value = value;
        }

        /**
         * get enum value
         *
         * @param value - #{@link Integer}
         * @return {@link SortType}
         */
        public static SortType fromValue(int value) {
            for (SortType sortType : SortType.values()) {
                if (sortType.value == value) {
                    return sortType;
                }
            }

            // A value that matches no constant, for example 7 or -1, yields DATE, so callers never
            // receive null.
            return SortType.DATE;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SortOrder {
        ASC(0),
        DESC(1);

        private int value = 0;

        SortOrder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Reads sortType on every comparison, so a new sort type takes effect at the next sort. NAME
     * and TYPE have their own comparisons; any other value, including AUTHOR and null, sorts by
     * date. All three comparisons rank the same groups first: folder-list rows, the sortable
     * add-folder row, the signature folder, its items, local rows and search rows, with ordinary
     * rows last and ordered by key.
     */
    public Comparator<FileItem> comparator = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem fileItem, FileItem t1) {
            if (sortType == SortType.NAME) {
                return compareByName(fileItem, t1);
            } else if (sortType == SortType.TYPE) {
                return compareByType(fileItem, t1);
            } else {
                return compareByDate(fileItem, t1);
            }
        }
    };

    public FileListAdapter(FileItemAdapter.ItemListener listener, View.OnCreateContextMenuListener contextMenuListener, boolean selectable) {
        this.listener = listener;
        this.contextMenuListener = contextMenuListener;
        this.selectable = selectable;

        // Stable ids are off and getItemId is not overridden here, so it returns
        // RecyclerView.NO_ID and the selection calls below pass that same id for every row.
        super.setHasStableIds(false);
    }

    public List<BoardFile> getSelectedFiles() {
        // Maps selected positions back to rows, skipping positions at or past the end and leaving
        // out local, search and share rows, so only the remaining rows are cast to BoardFile.
        // Gives an empty list when there is no manager or nothing is selected.
        List keys = new ArrayList();
        if (selectionManager != null) {
            List<Integer> selectedPositions = selectionManager.getSelectedPositions();
            if (selectedPositions != null) {
                for (int position : selectedPositions) {
                    if (position < items.size()) {
                        FileItem item = items.get(position);
                        if (!item.isLocal() && !item.isFromSearch() && !item.isFromShare()) {
                            keys.add((BoardFile) item.getItem());
                        }
                    }
                }
            }
        }

        return keys;
    }

    public boolean hasFileItems() {
        // A null or empty list gives false; otherwise the first non-null row that is neither local
        // nor from search makes it true.
        if (items == null) {
            return false;
        } else {
            for (FileItem item : items) {
                if (item != null && !item.isLocal() && !item.isFromSearch()) {
                    return true;
                }
            }

            return false;
        }
    }

    public boolean areAllSelected() {
        int size = getItemCount();
        boolean result = true;

        // Only signable rows that are not local or from search are checked, and any unselected one
        // makes the result false; a list with none of them, including an empty one, yields true.
        for (int i = 0; i < size; i++) {
            FileItem item = getItem(i);
            if (item != null && item.isSignable() && !item.isLocal() && !item.isFromSearch() && selectionManager != null && !selectionManager.isSelected(i, getItemId(i))) {
                result = false;
            }
        }

        return result;
    }

    public boolean isSelectionMode() {
        return selectionManager != null && selectionManager.isSelectionMode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in priority order: a search row is 1 and a share row is 12 in either view mode,
        // then the sortable row is 10 and a local row 2. In list mode other rows are 13 or 9 by
        // isSignatureFile; in grid mode the type comes from the first page of a BoardFile, or from
        // the Page2 itself.
        FileItem item = items.get(position);
        if (item.isFromSearch()) {
            return 1;
        } else if (item.isFromShare()) {
            return 12;
        } else if (item.isSortable()) {
            return 10;
        } else if (item.isLocal()) {
            return 2;
        } else if (viewMode == FileItemAdapter.ViewMode.LIST) {
            return item.isSignatureFile() ? 13 : 9;
        } else {
            Page2 page = null;
            EntityBase entity = item.getItem();
            if (entity instanceof BoardFile) {
                page = ((BoardFile) entity).getFirstPage();
            } else if (entity instanceof Page2) {
                page = (Page2) entity;
            }

            // A file without a first page, or an entity that is neither BoardFile nor Page2, gets
            // the image tile, type 4.
            return page == null ? 4 : getPageViewType(page);
        }
    }

    public void selectAll() {
        int size = getItemCount();

        // Marks each signable row by position and leaves other rows untouched, then redraws the
        // whole list.
        for (int i = 0; i < size; i++) {
            FileItem item = getItem(i);
            if (item.isSignable()) {
                if (selectionManager != null) {
                    selectionManager.setSelected(i, getItemId(i), true);
                }
            }
        }

        super.notifyDataSetChanged();
    }

    public boolean containsOnlyHeaders() {
        // True when every row is a folder-list, search, sortable or share row, and also for an
        // empty list.
        for (FileItem f : items) {
            if (!f.isFromFolderList() && !f.isFromSearch() && !f.isSortable() && !f.isFromShare()) {
                return false;
            }
        }
        return true;
    }

    public void sortItems() {
        // Sorts in place with the current options and redraws; setSortOptions does not sort by
        // itself, so call this after it.
        Collections.sort(this.items, this.comparator);
        super.notifyDataSetChanged();
    }

    public FileItem findItem(BoardFile file) {
        // Matches through FileItem.isSameItem, unlike indexOfFile, which compares references;
        // returns the first match or null.
        for (FileItem item : items) {
            if (item.isSameItem(file)) {
                return item;
            }
        }

        return null;
    }

    public void clearSelection() {
        int size = getItemCount();

        // Counterpart of selectAll: unselects signable rows only, then redraws.
        for (int i = 0; i < size; ++i) {
            FileItem item = getItem(i);
            if (item.isSignable()) {
                if (selectionManager != null) {
                    selectionManager.setSelected(i, getItemId(i), false);
                }
            }
        }

        super.notifyDataSetChanged();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Grid tile types 3 to 7 and any unlisted type get a fixed height from setGridItemSize;
        // the list, header, section and add-folder types keep the layout params from inflation.
        switch (viewType) {
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            case 10:
                // Text and colour are set once here, since every holder of this type shows the
                // same label.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_new_folder_view, parent, false);
                ((TextView) view).setText(BinderSdkController.getFormattedString(R.string.add_format, BinderSdkController.getLocalizedString(R.string.New_Folder)));
                ((TextView) view).setTextColor(BrandingManager.getInstance().getBrandingColor());
                break;
            case 11:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_header, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                setGridItemSize(parent.getContext(), view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                setGridItemSize(parent.getContext(), view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                setGridItemSize(parent.getContext(), view);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                setGridItemSize(parent.getContext(), view);
                break;
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                setGridItemSize(parent.getContext(), view);
                break;
            case 12:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_section, parent, false);
                break;
            case 13:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_sign_file_list_view, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                setGridItemSize(parent.getContext(), view);
                break;
        }
        // Every holder receives the same SelectionManager and listeners, so a selection made in
        // one row is what getSelectedFiles and areAllSelected read.
        return new FileViewHolder(view, selectionManager, listener, contextMenuListener, true);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setCheckVisible(boolean visible) {
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        if (items == null) {
            return;
        }

        FileItem item = items.get(position);
        // A null row is left unbound, keeping whatever the reused holder showed before.
        if (item == null) {
            return;
        }

        // Holders are reused across positions, so the selection look is switched off first and
        // bind then applies the row for this position.
        holder.onSelectionChanged(false);
        holder.bind(item, position, selectable, viewMode, bitFlags);
        holder.registerWithManager();
    }

    public void setSelectionMode(boolean selectionMode) {
        // Does nothing when the mode already matches; leaving selection mode clears the selection
        // before the mode flips, so the next entry starts empty.
        if (selectionManager != null && selectionManager.isSelectionMode() != selectionMode) {
            if (!selectionMode) {
                selectionManager.clearSelection();
            }

            selectionManager.setSelectionMode(selectionMode);

            super.notifyDataSetChanged();
        }
    }

    public FileItem getItem(int position) {
        // Bounds-checked: null for a null list or a position outside 0 to size-1, whereas
        // getItemViewType indexes the list directly.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    public void removeFolder(Folder3 folder) {
        // Removes only the first matching row and neither re-sorts nor notifies; the caller has to
        // notify the adapter for the screen to change.
        Iterator<FileItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            FileItem item = iterator.next();
            if (item == null || !item.isSameItem(folder)) {
                continue;
            }

            iterator.remove();
            break;
        }
    }

    /**
     * The view-mode button sits on the files header row and shows only while that row is
     * selectable.
     */
    public void setViewModeEnabled(boolean enabled) {
        if (filesFolder.isSelectable() != enabled) {
            filesFolder.setSelectable(enabled);
            super.notifyDataSetChanged();
        }
    }

    public void setViewMode(FileItemAdapter.ViewMode viewMode) {
        // Switching between list and grid changes the types getItemViewType returns for file rows,
        // so the whole list is redrawn; setting the same mode again does nothing.
        if (this.viewMode != viewMode) {
            this.viewMode = viewMode;

            super.notifyDataSetChanged();
        }
    }

    public int indexOfFile(BoardFile file) {
        // Compares references, so a BoardFile held as a different object is not found; returns -1
        // when absent or when the list is null.
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                FileItem item = items.get(i);
                EntityBase entity = item.getItem();
                if (entity instanceof BoardFile && file == entity) {
                    return i;
                }
            }
        }

        return -1;
    }

    public boolean isHeaderAt(int position) {
        // Positions past the end count as no header. The sortable row is not a header here,
        // although containsOnlyHeaders accepts it as one.
        if (position >= items.size()) {
            return false;
        }
        FileItem item = items.get(position);
        return item.isFromFolderList() || item.isFromSearch() || item.isFromShare();
    }

    public void setItems(List<Folder3> folders, List<BoardFile> files, boolean isToShowSignFolder, boolean isShared, long sortTime) {
        // Rebuilds in a fixed order before sorting: the signature folder when requested, the files
        // header, then folders, then files, and sortItems reorders and redraws once at the end.
        // Only the clear runs inside the lock on the list.
        synchronized (this.items) {
            if (this.items != null) {
                this.items.clear();
            }
        }

        if (isToShowSignFolder) {
            FileItem item = signFolder;
            item.setSharedFlag(isShared);
            item.setSortTime(sortTime);
            addItemIfAbsent(item);
        }

        // Added on every rebuild unless the list already holds an item equal to it.
        addItemIfAbsent(filesFolder);

        if (folders != null) {
            for (Folder3 folder : folders) {
                addFolder(folder);
            }
        }

        if (files != null) {
            for (BoardFile file : files) {
                addFile(file);
            }
        }

        sortItems();
    }

    public void removeFile(BoardFile file) {
        // Same first-match removal as removeFolder, done under the list lock; notifying is
        // likewise left to the caller.
        synchronized (this.items) {
            Iterator<FileItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                FileItem item = iterator.next();
                if (item == null || !item.isSameItem(file)) {
                    continue;
                }

                iterator.remove();
                break;
            }
        }
    }

    /**
     * Ordinary rows compare titles ignoring case: "alpha" against "Beta" is negative, so alpha
     * comes first in ASC and last in DESC. Equal titles, or an empty title on either side, fall
     * back to compareByDate. Between two local rows, one empty title sorts first in either order.
     */
    private int compareByName(FileItem item1, FileItem item2) {
        if (item1.isFromFolderList()) {
            return -1;
        } else if (item2.isFromFolderList()) {
            return 1;
        } else if (item1.isSortable()) {
            return -1;
        } else if (item2.isSortable()) {
            return 1;
        } else if (item1.isSignFolderItem()) {
            // A signature folder item goes after the signature folder, ties with another such item
            // and comes before every group checked later.
            return item2.isSignFolder() ? 1 : (item2.isSignFolderItem() ? 0 : -1);
        } else if (item1.isSignFolder()) {
            return -1;
        } else if (item1.isLocal()) {
            if (!item2.isSignFolder() && !item2.isSignFolderItem()) {
                if (item2.isLocal()) {
                    String name1 = item1.getTitle();
                    String name2 = item2.getTitle();
                    if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                        int res = name1.compareToIgnoreCase(name2);
                        if (res == 0) {
                            return compareByDate(item1, item2);
                        }

                        return sortOrder == SortOrder.ASC ? res : -res;
                    }
                    if (TextUtils.isEmpty(name1) != TextUtils.isEmpty(name2)) {
                        return TextUtils.isEmpty(name1) ? -1 : 1;
                    }
                    return compareByDate(item1, item2);
                }

                // A local item sorts before non-local items.
                return -1;
            } else {
                return 1;
            }
        } else if (item1.isFromSearch()) {
            // A search row follows signature and local rows, ties with other search rows and comes
            // before ordinary rows.
            return item2.isSignFolder() || item2.isSignFolderItem() || item2.isLocal() ? 1 : (item2.isFromSearch() ? 0 : -1);
        } else if (!item2.isSignFolder() && !item2.isSignFolderItem() && !item2.isLocal() && !item2.isFromSearch()) {
            String name1 = item1.getTitle();
            String name2 = item2.getTitle();
            if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                int res = name1.compareToIgnoreCase(name2);
                if (res == 0) {
                    return compareByDate(item1, item2);
                } else {
                    return sortOrder == SortOrder.ASC ? res : -res;
                }
            } else {
                return compareByDate(item1, item2);
            }
        } else {
            return 1;
        }
    }

    /**
     * Same grouping as compareByName, but local rows are ordered by date alone and ordinary rows
     * by getDisplayName instead of getTitle.
     */
    private int compareByType(FileItem item1, FileItem item2) {
        if (item1.isFromFolderList()) {
            return -1;
        } else if (item2.isFromFolderList()) {
            return 1;
        } else if (item1.isSortable()) {
            return -1;
        } else if (item2.isSortable()) {
            return 1;
        } else if (item1.isSignFolderItem()) {
            return item2.isSignFolder() ? 1 : (item2.isSignFolderItem() ? 0 : -1);
        } else if (item1.isSignFolder()) {
            return -1;
        } else if (item1.isLocal()) {
            if (!item2.isSignFolder() && !item2.isSignFolderItem()) {
                if (item2.isLocal()) {
                    return compareByDate(item1, item2);
                }

                return -1;
            } else {
                return 1;
            }
        } else if (item1.isFromSearch()) {
            return item2.isSignFolder() || item2.isSignFolderItem() || item2.isLocal() ? 1 : (item2.isFromSearch() ? 0 : -1);
        } else if (!item2.isSignFolder() && !item2.isSignFolderItem() && !item2.isLocal() && !item2.isFromSearch()) {
            String name1 = item1.getDisplayName();
            String name2 = item2.getDisplayName();
            if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                int res = name1.compareToIgnoreCase(name2);
                if (res == 0) {
                    return compareByDate(item1, item2);
                } else {
                    return sortOrder == SortOrder.ASC ? res : -res;
                }
            } else {
                return compareByDate(item1, item2);
            }
        } else {
            return 1;
        }
    }

    /**
     * Orders by getUpdatedTime: with times 100 and 200, ASC returns -1 so the older row comes
     * first and DESC returns 1; equal times return 0, and Collections.sort, being stable, keeps
     * such rows in their current order.
     */
    private int compareByDate(FileItem item1, FileItem item2) {
        if (item1.isFromFolderList()) {
            return -1;
        } else if (item2.isFromFolderList()) {
            return 1;
        } else if (item1.isSortable()) {
            return -1;
        } else if (item2.isSortable()) {
            return 1;
        } else if (item1.isSignFolderItem()) {
            return item2.isSignFolder() ? 1 : (item2.isSignFolderItem() ? 0 : -1);
        } else if (item1.isSignFolder()) {
            return -1;
        } else if (item1.isLocal()) {
            if (!item2.isSignFolder() && !item2.isSignFolderItem()) {
                if (item2.isLocal()) {
                    long time1 = item1.getUpdatedTime();
                    long time2 = item2.getUpdatedTime();
                    if (time1 < time2) {
                        return sortOrder == SortOrder.ASC ? -1 : 1;
                    } else if (time1 > time2) {
                        return sortOrder == SortOrder.ASC ? 1 : -1;
                    } else {
                        return 0;
                    }
                }

                return -1;
            } else {
                return 1;
            }
        } else if (item1.isFromSearch()) {
            return item2.isSignFolder() || item2.isSignFolderItem() || item2.isLocal() ? 1 : (item2.isFromSearch() ? 0 : -1);
        } else if (!item2.isSignFolder() && !item2.isSignFolderItem() && !item2.isLocal() && !item2.isFromSearch()) {
            long time1 = item1.getUpdatedTime();
            long time2 = item2.getUpdatedTime();
            if (time1 < time2) {
                return sortOrder == SortOrder.ASC ? -1 : 1;
            } else if (time1 > time2) {
                return sortOrder == SortOrder.ASC ? 1 : -1;
            } else {
                return 0;
            }
        } else {
            return 1;
        }
    }

    public void addItemIfAbsent(FileItem item) {
        // Uses List.contains, so a duplicate is judged by FileItem.equals.
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public void addFolder(Folder3 folder) {
        // Appends without sorting or notifying; setItems sorts once after all rows are in.
        items.add(FileItem.forFolder(folder));
    }

    public FileItem addFile(BoardFile file) {
        // Appends unsorted and without notifying, and returns the new row to the caller.
        FileItem item = FileItem.forFile(file);
        items.add(item);
        return item;
    }

    public void onEntityChanged(EntityBase entity) {
        // Re-sorts the whole list and redraws every row, whichever entity changed.
        Collections.sort(items, this.comparator);
        super.notifyDataSetChanged();
    }

    private int getPageViewType(Page2 page) {
        // Page types map to grid layouts; any type not listed uses the image layout, type 4.
        switch (page.getPageType()) {
            // 20 and 60 map to the web tile 5, 30, 40 and 70 to the media tile 3, and 0 to the
            // whiteboard tile 6, matching the layouts onCreateViewHolder inflates.
            case 20:
            case 60:
                return 5;
            case 30:
            case 40:
            case 70:
                return 3;
            default:
                return 4;
            case 0:
                return 6;
        }
    }

    private void setGridItemSize(Context context, View itemView) {
        float height;
        float density;
        // Height is 240 dp on tablets and 200 dp otherwise, scaled by screen density and
        // truncated: at density 2.0 a phone tile is 400 px and a tablet tile 480 px, at 1.5 a
        // phone tile is 300 px. Width fills the column.
        if (AppUiUtils.isTablet(context)) {
            height = 240;
            density = ViewUtils.getDensity(context);
        } else {
            height = 200;
            density = ViewUtils.getDensity(context);
        }
        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, (int) (height * density)));
    }

    public void setSortOptions(SortType sortType, SortOrder sortOrder) {
        // Stores the options only; the list keeps its order until sortItems, setItems or
        // onEntityChanged runs.
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }
}
