package com.belrazo.binder.ui.util;

import app.util.file.mime.MimeUtils;

/**
 * The kind of a file (image, video) from its MIME type or, for a file name, from its extension.
 */
public class MimeUtil {

    public static String getMimeType(String fileName) {
        return MimeUtils.getMimeType(fileName);
    }

    private static String typeOf(String mimeTypeOrName) {
        if (mimeTypeOrName == null) {
            return null;
        }
        String mime = getMimeType(mimeTypeOrName);
        return mime != null ? mime : mimeTypeOrName;
    }

    public static boolean isImageMimeType(String mimeTypeOrName) {
        String type = typeOf(mimeTypeOrName);
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideoMimeType(String mimeTypeOrName) {
        String type = typeOf(mimeTypeOrName);
        return type != null && type.startsWith("video/");
    }
}
