package app.common.util.io;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Turns local file paths into the URLs that annotation documents refer to them by.
 */
public class PathUtil {

    /**
     * A local path becomes a file: URL; a value that already has a scheme, and an empty one, stay
     * as they are.
     */
    public static String toSourceUrl(String path) {
        if (TextUtils.isEmpty(path) || Uri.parse(path).getScheme() != null) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }
}
