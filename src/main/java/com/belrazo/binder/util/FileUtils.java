/*
 * Helpers for board files: copying a file into a directory, working out a file's extension, and
 * picking a drawable icon for it. The icon path starts at getFileIconRes, which handles a null
 * file and the convert-status-80 case first. It then passes an extension, or the original name for
 * signature files, to getIconResForExtension. That method falls back to the first page's type when
 * the extension is not recognised. Most icon branches have a regular and a "large" variant chosen
 * by noWatermark; the eml and html branches have only one.
 */
package com.belrazo.binder.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = "c";

    public static File copyToDirectory(String path, String destDir) {
        File fromFile = new File(path);
        // The destination keeps the source's file name. When source and destination resolve to the
        // same absolute path, no copy is made and that File is returned as is.
        File toFile = new File(destDir, fromFile.getName());
        if (fromFile.getAbsolutePath().equals(toFile.getAbsolutePath())) {
            return toFile;
        }

        try {
            org.apache.commons.io.FileUtils.copyFile(fromFile, toFile);
        } catch (IOException e) {
            Log.e(TAG, "copyFileToDirectory: ", e);
        }

        return toFile;
    }

    /**
     * True only for a non-null file whose convert status equals 80. getFileIconRes checks this
     * before looking at any extension.
     */
    public static boolean isProtectedPdf(BoardFile file) {
        return file != null && file.getFileConvertStatus() == 80;
    }

    public static String getFileExtension(BoardFile file) {
        BinderFileResource fileResource = file != null ? file.getOriginalResource() : null;
        String suffix;

        if (fileResource == null) {
            return null;
        }

        // FilenameUtils.getExtension returns the text after the last dot, without the dot, or an
        // empty string when there is no dot. For example, "report.PDF" gives "PDF".
        suffix = org.apache.commons.io.FilenameUtils.getExtension(fileResource.getRawName());
        if (TextUtils.isEmpty(suffix)) {
            // When the raw name has no extension, the MIME subtype is used instead: raw name
            // "scan" with content type "image/png" gives "png". A content type without a slash
            // leaves the empty suffix as it is.
            String contentType = fileResource.getContentType();
            if (!TextUtils.isEmpty(contentType) && contentType.indexOf('/') != -1) {
                suffix = contentType.substring(contentType.indexOf('/') + 1);
            }
        }
        return suffix;
    }

    /**
     * Returns the signature file's original name unchanged, or null for a null file.
     * getFileIconRes passes this value straight into the extension lookup.
     */
    public static String getSignatureExtension(SignatureFile file) {
        return file != null ? file.getOriginalName() : null;
    }

    public static int getFileIconRes(BoardFile file, boolean noWatermark) {
        if (file == null) {
            return noWatermark ? R.drawable.file_type_default_large : R.drawable.file_type_default;
        }

        if (isProtectedPdf(file)) {
            return noWatermark ? R.drawable.file_type_protected_pdf_large : R.drawable.file_type_protected_pdf;
        }

        // Signature files take their extension argument from the original name; all other files
        // take it from getFileExtension. The first page is passed along for the page-type
        // fallback.
        return getIconResForExtension(file.getFirstPage(), file instanceof SignatureFile ? getSignatureExtension((SignatureFile) file) : getFileExtension(file), noWatermark);
    }

    public static int getIconResForExtension(Page2 firstPage, String extension, boolean noWatermark) {
        // Every comparison is case-insensitive and null-safe. "JPG" matches the image branch, and
        // a null extension falls through to the page-type fallback.
        if ("docx".equalsIgnoreCase(extension) ||
                "doc".equalsIgnoreCase(extension) ||
                "pages".equalsIgnoreCase(extension) ||
                "txt".equalsIgnoreCase(extension)) {
            return noWatermark ? R.drawable.file_type_text_large : R.drawable.file_type_text;
        } else if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)) {
            return noWatermark ? R.drawable.file_type_image_large : R.drawable.file_type_image;
        } else if ("wav".equalsIgnoreCase(extension) ||
                "mp3".equalsIgnoreCase(extension) ||
                "wma".equalsIgnoreCase(extension) ||
                "ra".equalsIgnoreCase(extension) ||
                "midi".equalsIgnoreCase(extension) ||
                "ogg".equalsIgnoreCase(extension) ||
                "ape".equalsIgnoreCase(extension) ||
                "flac".equalsIgnoreCase(extension)) {
            return noWatermark ? R.drawable.file_type_mp3_large : R.drawable.file_type_mp3;
        } else if ("mpg".equalsIgnoreCase(extension) ||
                "mpeg".equalsIgnoreCase(extension) ||
                "avi".equalsIgnoreCase(extension) ||
                "mov".equalsIgnoreCase(extension) ||
                "asf".equalsIgnoreCase(extension) ||
                "wmv".equalsIgnoreCase(extension) ||
                "navi".equalsIgnoreCase(extension) ||
                "3gp".equalsIgnoreCase(extension) ||
                "ram".equalsIgnoreCase(extension) ||
                "mkv".equalsIgnoreCase(extension) ||
                "flv".equalsIgnoreCase(extension) ||
                "f4v".equalsIgnoreCase(extension) ||
                "rmvb".equalsIgnoreCase(extension) ||
                "mp4".equalsIgnoreCase(extension) ||
                "m4v".equalsIgnoreCase(extension)) {
            return noWatermark ? R.drawable.file_type_mp4_large : R.drawable.file_type_mp4;
        } else if ("pdf".equalsIgnoreCase(extension)) {
            return noWatermark ? R.drawable.file_type_pdf_large : R.drawable.file_type_pdf;
        } else if ("png".equalsIgnoreCase(extension)) {
            return noWatermark ? R.drawable.file_type_image_large : R.drawable.file_type_image;
        } else if ("pptx".equalsIgnoreCase(extension) || "ppt".equalsIgnoreCase(extension) || "key".equalsIgnoreCase(extension)) {
            return noWatermark ? R.drawable.file_type_ppt_large : R.drawable.file_type_ppt;
        } else if ("xlsx".equalsIgnoreCase(extension) || "xls".equalsIgnoreCase(extension) || "numbers".equalsIgnoreCase(extension)) {
            return noWatermark ? R.drawable.file_type_xls_large : R.drawable.file_type_xls;
        } else if ("rar".equalsIgnoreCase(extension) || "zip".equalsIgnoreCase(extension) || "7z".equalsIgnoreCase(extension) || "gz".equalsIgnoreCase(extension)) {
            return noWatermark ? R.drawable.file_type_zip_large : R.drawable.file_type_zip;
        } else if ("vcf".equalsIgnoreCase(extension)) {
            return noWatermark ? R.drawable.file_type_contact_large : R.drawable.file_type_contact;
        } else if ("eml".equalsIgnoreCase(extension)) {
            // The eml and html icons ignore noWatermark.
            return R.drawable.file_type_eml;
        } else if ("html".equalsIgnoreCase(extension)) {
            return R.drawable.file_type_html;
        } else {
            // unknown extension: fall back to the type of the first page
            if (firstPage != null) {
                // Only page types 0, 10, 20, 30, 40, 60 and 70 map to icons, and 30 and 70 share
                // the video icon. Any other type, or a null first page, ends at the default icon.
                int pageType = firstPage.getPageType();
                if (pageType == 0) {
                    return noWatermark ? R.drawable.file_type_whiteboard_large : R.drawable.file_type_whiteboard;
                } else if (pageType == 10) {
                    return noWatermark ? R.drawable.file_type_image_large : R.drawable.file_type_image;
                } else if (pageType == 20) {
                    return noWatermark ? R.drawable.file_type_note_large : R.drawable.file_type_note;
                } else if (pageType == 30) {
                    return noWatermark ? R.drawable.file_type_mp4_large : R.drawable.file_type_mp4;
                } else if (pageType == 40) {
                    return noWatermark ? R.drawable.file_type_mp3_large : R.drawable.file_type_mp3;
                } else if (pageType == 60) {
                    return noWatermark ? R.drawable.file_type_url_large : R.drawable.file_type_url;
                } else if (pageType == 70) {
                    return noWatermark ? R.drawable.file_type_mp4_large : R.drawable.file_type_mp4;
                }
            }
            return noWatermark ? R.drawable.file_type_default_large : R.drawable.file_type_default;
        }
    }

    /**
     * Cuts at the last dot: "a.b.pdf" becomes "a.b" and ".hidden" becomes "". A name without a
     * dot, an empty string or null is returned as given.
     */
    public static String stripExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i > -1 && i < fileName.length()) {
                return fileName.substring(0, i);
            } else {
                return fileName;
            }
        }
        return fileName;
    }
}
