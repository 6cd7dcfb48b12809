package app.util.file.mime;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME types of files, looked up by their extension.
 */
public class MimeUtils {

    /**
     * Null when the name has no extension or the extension is unknown.
     */
    public static String getMimeType(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1 || fileName.indexOf('/', dot) >= 0) {
            return null;
        }
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
