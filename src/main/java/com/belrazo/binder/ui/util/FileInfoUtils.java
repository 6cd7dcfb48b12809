/*
 * Static helpers that work out names and flags for binder files, folders, pages and signature
 * files. Name lookups fall back from an item's own name to its first page through PageUtils.
 * makeUniqueName adds numbered suffixes so a name does not clash with an existing list.
 * sendFileEvent sets the ShareController target before asking it to show share options.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.fileopen.ShareController;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class FileInfoUtils {
    /**
     * commons-io drops any directory part and the last extension, so "report.pdf" becomes
     * "report"; an empty display name gives "".
     */
    public static String getShareName(final EntityBase obj) {
        String name = getDisplayName(obj);
        if (!TextUtils.isEmpty(name)) {
            return org.apache.commons.io.FilenameUtils.getBaseName(name);
        }
        return "";
    }

    public static String getDisplayName(EntityBase item) {
        if (item == null) {
            return "";
        }
        String name = "";
        if (item instanceof Page2) {
            name = PageUtils.getDisplayName(item);
        } else if (item instanceof Folder3) {
            name = ((Folder3) item).getName();
        } else if (item instanceof BoardFile) {
            BoardFile file = (BoardFile) item;
            name = file.getName();
            // A non-empty own name wins; otherwise the first page's display name is used, or ""
            // when there is no first page. Types other than the three handled here give "".
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            name = "";
            Page2 page = file.getFirstPage();
            if (page != null) {
                name = PageUtils.getDisplayName(page);
            }
        }

        return name;
    }

    /**
     * Requires the current user as creator and signing not yet complete; the file must not be null
     * because its creator is read.
     */
    public static boolean isOwnUnsignedFileOf(SignatureFile file) {
        return isCreatedByMe(file) && !file.isSignedComplete();
    }

    /**
     * Status 0, 30 and 40 need action and any unlisted status does not. Status 20 needs action
     * only when forMyTurn is true and a current signee exists whose actor is not the current user.
     */
    public static boolean needsSignatureAction(SignatureFile file, boolean forMyTurn) {
        int status = file.getStatus();
        switch (status) {
            case 0:
                return true;
            case 20:
                SignatureRequest current = file.getCurrentSignee();
                return current != null && !current.getActor().isMyself() && forMyTurn;
            case 30:
            case 40:
                return true;
            default:
                return false;
        }
    }

    public static void sendFileEvent(ItemLoader itemLoader, BoardFile file, String fromWhere) {
        // Signature files pass false as the second flag and the value 2; other files pass 3, with
        // the flag set only when hasFilesInside finds items. The target is set first so the
        // controller holds this file when it shows the options.
        if (file instanceof SignatureFile) {
            ShareController.getInstance().setTarget((SignatureFile) file);
            ShareController.getInstance().showShareOptions(true, false, fromWhere, 2);
        } else {
            ShareController.getInstance().setTarget(file);
            ShareController.getInstance().showShareOptions(true, hasFilesInside(itemLoader, file), fromWhere, 3);
        }
    }

    public static boolean isPendingOwnSignature(SignatureFile file) {
        return isCreatedByMe(file) && !file.isSignedComplete();
    }

    public static boolean isCreatedByMeFile(BoardFile file) {
        return isCreatedByMe(file);
    }

    /**
     * Returns FileUtils.getFileExtension's result when it is non-empty or the file is null;
     * otherwise it returns the type name of the first page.
     */
    public static String getFileNameOrFallback(BoardFile file) {
        String name = FileUtils.getFileExtension(file);
        if (!TextUtils.isEmpty(name) || file == null) {
            return name;
        }
        return PageUtils.getTypeName(file.getFirstPage());
    }

    /**
     * Collects the items' names, nulls included, and lets makeUniqueName pick a free variant; a
     * null or empty list returns name unchanged.
     */
    public static String getUniqueNameFor(String name, List<BoardFile> items) {
        if (CollectionUtils.isEmpty(items)) {
            return name;
        }
        List<String> names = new ArrayList<>(items.size());
        for (BoardFile item : items) {
            names.add(item.getName());
        }
        return makeUniqueName(name, names);
    }

    /**
     * The fallback chain is the file extension, then for signature files the signature extension,
     * then the first page's type label.
     */
    public static String getFileDisplayName(BoardFile file) {
        String ext = FileUtils.getFileExtension(file);
        if (TextUtils.isEmpty(ext) && file != null) {
            if (file instanceof SignatureFile) {
                ext = FileUtils.getSignatureExtension((SignatureFile) file);
            }
            if (TextUtils.isEmpty(ext)) {
                ext = PageUtils.getTypeLabel(file.getFirstPage());
            }
        }
        return ext;
    }

    /**
     * A delta of -1 turns the check off and returns true for any non-null item. The difference is
     * absolute, so a later time also counts: server 10000, created 9500 and delta 1000 give 500 <=
     * 1000, which is true.
     */
    public static boolean isWithinTime(FileItem item, long delta) {
        if (item == null) {
            return false;
        }
        long serverTime = MyProfileInteractorImpl.getInstance().getSettings().getAppproxyServerTime();
        return delta == -1L || (Math.abs(serverTime - (item.getCreatedTime())) <= delta);
    }

    public static boolean isCreatedWithin(BoardFile file, long delta) {
        if (file == null) {
            return false;
        }
        long serverTime = MyProfileInteractorImpl.getInstance().getSettings().getAppproxyServerTime();
        return delta == -1L || (Math.abs(serverTime - (file.getCreatedTime())) <= delta);
    }

    /**
     * Only an exact match of targetName causes renaming; otherwise it is returned unchanged, even
     * when numbered variants exist. An empty existing list returns targetName as given, while an
     * empty target checked against a non-empty list returns "".
     */
    public static String makeUniqueName(String targetName, List<String> existingNames) {
        if (CollectionUtils.isEmpty(existingNames)) {
            return targetName;
        }
        if (TextUtils.isEmpty(targetName)) {
            return "";
        }
        String nameBase;
        String nameExtension = "";
        int dotPos = targetName.lastIndexOf(".");
        if (dotPos >= 0) {
            nameBase = targetName.substring(0, dotPos);
            if (targetName.length() >= (dotPos + 2)) {
                nameExtension = targetName.substring(dotPos + 1);
            }
        } else {
            nameBase = targetName;
        }

        boolean hasBasicName = false;
        ArrayList<String> nameGroup = new ArrayList<>();
        for (String name : existingNames) {
            if (targetName.equals(name)) {
                hasBasicName = true;
            } else if (name != null && name.startsWith(nameBase)) {
                nameGroup.add(name);
            }
        }

        if (hasBasicName) {
            // Tries suffixes from 1 upward until one is free. For "a.pdf" against ["a.pdf",
            // "a_1.pdf"], "a_1.pdf" is rejected and "a_2.pdf" is returned; "notes", which has no
            // dot, becomes "notes_1".
            for (int i = 1; ; ++i) {
                String valifiedName;
                if (dotPos >= 0) {
                    valifiedName = nameBase + "_" + i + "." + nameExtension;
                } else {
                    valifiedName = targetName + "_" + i;
                }
                if (!nameGroup.contains(valifiedName)) {
                    return valifiedName;
                }
            }
        }

        return targetName;
    }

    /**
     * Each source name is checked against stringList alone, and generated names are not added to
     * it, so two sources with the same name get the same result.
     */
    public static List<String> buildUniqueNames(List<BoardFile> sources, List<String> stringList) {
        List<String> stringList1 = new ArrayList<>(sources.size());
        for (BoardFile src : sources) {
            stringList1.add(FileInfoUtils.makeUniqueName(src.getName(), stringList));
        }
        return stringList1;
    }

    /**
     * Returns true at the first page whose loadItems result is non-empty; a null loader, null file
     * or null page list gives false.
     */
    public static boolean hasFilesInside(ItemLoader itemLoader, BoardFile boardFile) {
        if (itemLoader == null) {
            return false;
        }

        if (boardFile == null) {
            return false;
        }

        List<Page2> pages = boardFile.listPages();
        if (pages == null) {
            return false;
        }

        for (Page2 page : pages) {
            if (itemLoader.loadItems(page).size() > 0) {
                return true;
            }
        }

        return false;
    }

    private static boolean isCreatedByMe(BoardFile file) {
        User2 creator = file.getCreator();
        return creator != null && creator.isMyself();
    }

    /**
     * Needs both complete signing and a converted PDF; isCompletelySigned runs the same test.
     */
    public static boolean isFullySigned(SignatureFile file) {
        return file.isSignedComplete() && file.getConvertedPdf() != null;
    }

    public static boolean isCompletelySigned(SignatureFile sigFile) {
        return sigFile.isSignedComplete() && sigFile.getConvertedPdf() != null;
    }

    /**
     * Null or empty input gives false; otherwise MimeHelper extracts the extension, which is
     * lowercased before the support check.
     */
    private static boolean isSupportedExtension(String str) {
        String str1 = null;
        if ((str != null) && (TextUtils.isEmpty(str) == false)) {
            str1 = MimeHelper.getExtension(str).toLowerCase();
        }
        return ((str1 != null) && (MimeHelper.isSupportedType(str1)));
    }

    public static boolean isOwnFile(BoardFile boardFile) {
        return isCreatedByMe(boardFile);
    }

    /**
     * BoardFile.getOriginalName() is already the extension.
     */
    public static boolean hasSupportedExtension(BoardFile boardFile) {
        return MimeHelper.isSupportedType(boardFile.getOriginalName());
    }

    public static boolean isSupportedFileOf(BinderFileResource binderFileResource) {
        boolean result = false;
        if (binderFileResource != null) {
            String fileName = binderFileResource.getRawName();
            result = isSupportedExtension(fileName);
        }
        return result;
    }
}
