/*
 * Wraps one entry in a file list. An entry is either an entity (folder, board file or page) or a
 * titled placeholder built by the static factories, plus flags for where it came from and whether
 * it may be sorted or selected. Getters branch on the wrapped entity's runtime type to produce
 * times, titles, folder pages and sign state. When the type has no such value they return 0, null
 * or a fixed fallback.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.util.FileInfoUtils;

import java.util.HashMap;

public class FileItem<T extends EntityBase> {

    /**
     * Null for the title-only items made by forFolderList, forSearch and forShared; getters test
     * it with instanceof, which is false for null.
     */
    private T item;

    /**
     * -1 means no cached time, so getUpdatedTime reads the time from the entity.
     */
    private long cachedTime = -1L;
    /**
     * Returned by getUpdatedTime in place of any entity time when the item is the sign folder.
     */
    private long sortTime;
    /**
     * A non-empty name overrides the entity's display name in getTitle.
     */
    private String name;
    private boolean sharedFlag;
    private boolean fromSearch;
    private boolean fromFolderList;
    private boolean local;
    private boolean selectable;
    private boolean keepSort;
    private boolean fromShare;

    private FileItem() {
        new HashMap<>();
    }

    private FileItem(String title) {
        new HashMap<>();
        name = title;
    }

    /**
     * Returns null for a null folder; folder items are always marked local.
     */
    public static FileItem forFolder(Folder3 folder) {
        if (folder == null) {
            return null;
        }
        FileItem fileItem = new FileItem();
        fileItem.setLocal(true);
        fileItem.item = folder;
        return fileItem;
    }


    /**
     * Returns null for a null file; unlike folder items, file items leave local false.
     */
    public static FileItem forFile(BoardFile file) {
        if (file == null) {
            return null;
        }
        FileItem fileItem = new FileItem();
        fileItem.item = file;
        return fileItem;
    }

    public static FileItem forFolderList(String name) {
        FileItem fileItem = new FileItem(name);
        fileItem.fromFolderList = true;
        fileItem.setLocal(true);
        return fileItem;
    }

    /**
     * Search items are the only ones that set keepSort, which isSortable reports.
     */
    public static FileItem forSearch(String title) {
        FileItem fileItem = new FileItem(title);
        fileItem.setLocal(true);
        fileItem.keepSort = true;
        return fileItem;
    }

    /**
     * Sets fromSearch and marks the item non-local; sharedFlag and fromShare stay false here.
     */
    public static FileItem forShared(String title) {
        FileItem fileItem = new FileItem(title);
        fileItem.fromSearch = true;
        fileItem.setLocal(false);
        return fileItem;
    }

    /**
     * Wraps a new Folder3 whose entity id is set to the "sign_folder" string that isSignFolderItem
     * compares against; such items take their updated time from setSortTime.
     */
    public static FileItem forSignFolder(String title) {
        FileItem fileItem = new FileItem(title);
        fileItem.setLocal(true);
        Folder3 f3 = new Folder3();
        f3.setEntityId("sign_folder");
        fileItem.item = f3;
        return fileItem;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * True only when an item is held and its equals accepts entity; a null item never matches, not
     * even a null entity.
     */
    public boolean isSameItem(T entity) {
        return (item != null) && item.equals(entity) ? true : false;
    }

    /**
     * Order matters: the sign folder check wins over a cached time. Types other than Folder3 or
     * BoardFile, and a null item, give 0.
     */
    public long getUpdatedTime() {
        if (isSignFolderItem()) {
            return sortTime;
        }

        if (cachedTime != -1) {
            return cachedTime;
        }

        long _i = 0L;
        if (item instanceof Folder3) {
            _i = ((Folder3) item).getUpdatedTime();
        } else if (item instanceof BoardFile) {
            _i = ((BoardFile) item).getUpdatedTime();
        }
        return _i;
    }

    public long getCreatedTime() {
        if (item instanceof BoardFile) {
            return ((BoardFile) item).getCreatedTime();
        } else if (item instanceof Page2) {
            return ((Page2) item).getCreatedTime();
        } else if (item instanceof Folder3) {
            return ((Folder3) item).getCreatedTime();
        }
        return 0;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    public void setSharedFlag(boolean flag) {
        this.sharedFlag = flag;
    }

    public String getTitle() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return FileInfoUtils.getDisplayName(item);
    }

    /**
     * Non-folders report type 0, so isSignFolder is false for them.
     */
    public int getItemType() {
        if (item instanceof Folder3) {
            return ((Folder3) item).getFolderType();
        }

        return 0;
    }

    /**
     * For a board file this is its first page, which may be null; a page is returned as it is.
     */
    public Page2 getFolder() {
        if (item instanceof BoardFile) {
            return ((BoardFile) item).getFirstPage();
        } else if (item instanceof Page2) {
            return (Page2) item;
        }
        return null;
    }

    /**
     * Tests the folder type number, which is a separate check from isSignFolderItem's comparison
     * of the id string.
     */
    public boolean isSignFolder() {
        return getItemType() == 10;
    }

    public boolean isFromSearch() {
        return fromSearch;
    }

    public boolean isFromShare() {
        return fromShare;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isFromFolderList() {
        return fromFolderList;
    }

    public boolean isSortable() {
        return keepSort;
    }

    /**
     * Items that are not board files are signable. A server file is blocked only when its convert
     * status is 10 or 20, so status 30 gives true. A local file is signable only when its upload
     * state is exactly 30, so state 10 gives false.
     */
    public boolean isSignable() {
        boolean result = true;
        if (item instanceof BoardFile) {
            BoardFile file = (BoardFile) item;
            if (file.isServerFile()) {
                int state = file.getFileConvertStatus();
                result = (state != 10) && (state != 20);
            } else {
                int state = file.getUploadState();
                result = (state == 30);
            }
        }
        return result;
    }

    public boolean isSharedFlag() {
        return sharedFlag;
    }

    public boolean isSignatureFile() {
        return (item != null) && (item instanceof SignatureFile);
    }

    public boolean isSignFolderItem() {
        // getId() is null-checked before equals, so items without an id give false.
        return (item != null) && (item.getId() != null) && item.getId().equals("sign_folder");
    }

    /**
     * False for anything that is not a SignatureFile, including a null item.
     */
    public boolean isSignatureFileSigned() {
        boolean result = false;
        if (isSignatureFile()) {
            SignatureFile signatureFile = (SignatureFile) item;
            result = signatureFile.isSignedComplete();
        }
        return result;
    }

    public T getItem() {
        return item;
    }

    /**
     * A page with no file, and any other type, gives the literal "UNKNOWN"; only pages and board
     * files go through FileInfoUtils.
     */
    public String getDisplayName() {
        if (item instanceof Page2) {
            BoardFile file = ((Page2) item).getFile();
            if (file != null) {
                return FileInfoUtils.getFileNameOrFallback(file);
            }
        } else if (item instanceof BoardFile) {
            return FileInfoUtils.getFileNameOrFallback((BoardFile) item);
        }
        return "UNKNOWN";
    }

    /**
     * Null when the board file has no first page or the item is neither type.
     */
    public String getFolderName() {
        if (item instanceof BoardFile) {
            Page2 firstPage = ((BoardFile) item).getFirstPage();
            if (firstPage != null) {
                return firstPage.getName();
            }
        } else if (item instanceof Page2) {
            return ((Page2) item).getName();
        }
        return null;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
