// Stand-in for commons-io's FilenameUtils.getExtension under the name the code uses.
package thirdparty.io.file.util;

import org.apache.commons.io.FilenameUtils;

public class FileNameHelper {
    public static String getExtension(String filename) {
        return FilenameUtils.getExtension(filename);
    }
}
