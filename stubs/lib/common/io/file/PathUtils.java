// Stand-in for commons-io's FilenameUtils.concat under the name the code uses.
package lib.common.io.file;

import org.apache.commons.io.FilenameUtils;

public class PathUtils {
    public static String concat(String basePath, String fullFilenameToAdd) {
        return FilenameUtils.concat(basePath, fullFilenameToAdd);
    }
}
