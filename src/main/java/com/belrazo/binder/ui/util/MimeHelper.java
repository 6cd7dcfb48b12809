package com.belrazo.binder.ui.util;

import android.webkit.MimeTypeMap;

import app.util.file.mime.MimeUtils;

import java.util.Locale;

/**
 * File types by extension: a type is supported when the platform knows it.
 */
public class MimeHelper {

    /**
     * The text after the last dot, "" when there is none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1 || fileName.indexOf('/', dot) >= 0) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    public static String getMimeType(String fileName) {
        return MimeUtils.getMimeType(fileName);
    }

    public static boolean isSupportedExtension(String extension) {
        return extension != null && MimeTypeMap.getSingleton().hasExtension(extension.toLowerCase(Locale.US));
    }

    public static boolean isSupportedType(String extension) {
        return isSupportedExtension(extension);
    }

    public static boolean isSupported(String mimeType) {
        return mimeType != null && MimeTypeMap.getSingleton().hasMimeType(mimeType);
    }
}
