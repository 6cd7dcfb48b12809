/*
 * Holds the pieces the file lists share. A static initializer calls the FileItem header factories
 * once, when the class loads. The class also defines the view modes passed to view holders and the
 * listener interface through which rows report clicks, checks and scroll state to their host. Its
 * comparator puts header and special items first and orders the rest by update time. There is no
 * adapter code here; FileListAdapter uses only the nested types.
 */
package com.belrazo.binder.fileselect;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.common.framework.R;

import java.util.Comparator;

public abstract class FileItemAdapter extends RecyclerView.Adapter<FileViewHolder> {

    static {
        // the created header items are not kept here
        FileItem.forFolderList(BinderSdkController
                .getLocalizedString(R.string.Folders));
        FileItem.forShared(BinderSdkController
                .getLocalizedString(R.string.Files));
        FileItem.forSearch("+ " + BinderSdkController
                .getLocalizedString(R.string.New_Folder));
        FileItem.forSignFolder(BinderSdkController
                .getLocalizedString(R.string.Signature_Files));
    }

    public enum ViewMode {TILE, LIST}

    /**
     * Implemented by the hosting screen; FileSelectFragment acts only on item clicks and check
     * changes and leaves the other callbacks empty.
     */
    public interface ItemListener {
        void onScrolled(int state);

        void onIdle(int b);

        void onItemClick(View itemView, int position, long id);

        void onItemLongClick(View itemView, int position, long id);

        void onItemCheckChanged(View itemView, int position, long id, boolean checked);

        void onItemTap(View itemView, int position, long id);

        void onItemOptionClick(View view, int position, long id);
    }

    /**
     * Ranks items in tiers: folder-list headers, then sortable items, sign-folder items, local
     * items, search items, then all others. Items in the same early tier compare equal. Local
     * items and the last tier sort by ascending update time, so local items updated at 100 and 200
     * come out as 100 then 200.
     */
    public static final Comparator<FileItem> itemOrder = new Comparator<FileItem>() {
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
                    return lu < ru ? -1 : (lu > ru ? 1 : 0);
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
                return -1;
            } else if (lu > ru) {
                return 1;
            } else if (lhs.isFromShare()) {
                return rhs.isFromShare() ? 0 : -1;
            } else if (rhs.isFromShare()) {
                return 1;
            } else {
                return 0;
            }
        }
    };
}
