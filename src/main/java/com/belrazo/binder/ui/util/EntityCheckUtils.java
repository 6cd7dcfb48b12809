/*
 * Scans the entries of a file list to answer three questions: whether the current user created all
 * files, whether every entry can be rendered, and which name to show for the first entry. Files
 * and pages are checked separately. A page is judged through its parent file or by its own type,
 * and entries of any other type are skipped.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Page2;

import java.util.List;

/**
 * Checks on the entries of a file list.
 *
 */
public class EntityCheckUtils {

    /**
     * Returns false at the first file, or page with a parent file, whose creator is not the
     * current user. Pages without a file count as owned, and an empty list gives true.
     */
    public static boolean allOwnedByMe(FileList page2List) {
        List<EntityBase> files = page2List.getFiles();
        for (EntityBase entity : files) {
            if (entity instanceof BoardFile) {
                BoardFile boardFile = (BoardFile) entity;
                if (!boardFile.getCreator().isMyself()) {
                    return false;
                }
            } else if (entity instanceof Page2) {
                Page2 page = (Page2) entity;
                BoardFile boardFile = page.getFile();
                if (boardFile != null && !boardFile.getCreator().isMyself()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean allItemsShareable(FileList page2List) {
        List<EntityBase> items = page2List.getFiles();
        for (EntityBase entity : items) {
            if (entity instanceof Page2) {
                Page2 page2 = (Page2) entity;
                if (!PageUtils.isRenderable(page2)) {
                    return false;
                }
            } else if (entity instanceof BoardFile) {
                BoardFile boardFile = (BoardFile) entity;
                // allDrawable fails a null or empty page list, so a file with no pages makes the
                // whole list unshareable.
                if (!PageUtils.allDrawable(boardFile.listPages())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String getFirstItemText(FileList page2List){
        String firstItemText = "";
        if(page2List == null || page2List.getFiles() == null || page2List.getFiles().isEmpty()){
            return firstItemText;
        }
        EntityBase firstEntity = page2List.getFiles().get(0);
        if(firstEntity == null){
            return firstItemText;
        }
        // Null input or an empty list already returned the empty string above. From here on, an
        // entry that is neither a file nor a page returns null.
        firstItemText = null;
        if (firstEntity instanceof BoardFile) {
            BoardFile boardFile = (BoardFile) firstEntity;
            firstItemText = FileInfoUtils.getDisplayName(boardFile);
        } else if(firstEntity instanceof Page2) {
            Page2 page = (Page2) firstEntity;
            firstItemText = PageUtils.getDisplayName(page);
        }
        return firstItemText;
    }
}
