// Stand-in for commons-io's FilenameUtils under the name the code uses; each member hands on to it.
package j.a.b.b;

import org.apache.commons.io.FilenameUtils;

public class d_2 {
    public static String a(String filename) {
        return FilenameUtils.getBaseName(filename);
    }

    public static String b(String filename) {
        return FilenameUtils.getExtension(filename);
    }

    public static String c(String filename) {
        return FilenameUtils.getName(filename);
    }
}
