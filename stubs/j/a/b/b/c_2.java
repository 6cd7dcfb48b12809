// Stand-in for commons-io's FileUtils under the name the code uses; each member hands on to it.
package j.a.b.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class c_2 {
    public static void a(File srcFile, File destFile) throws IOException {
        FileUtils.copyFile(srcFile, destFile);
    }

    public static void a(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        FileUtils.copyFile(srcFile, destFile, preserveFileDate);
    }

    public static void a(File file, CharSequence data, String encoding, boolean append) throws IOException {
        FileUtils.write(file, data, encoding, append);
    }

    public static String a(File file, String encoding) throws IOException {
        return FileUtils.readFileToString(file, encoding);
    }

    public static String a(long size) {
        return FileUtils.byteCountToDisplaySize(size);
    }

    public static void c(File srcFile, File destFile) throws IOException {
        FileUtils.moveFile(srcFile, destFile);
    }

    public static boolean d(File file) {
        return FileUtils.deleteQuietly(file);
    }

    public static void e(File file) throws IOException {
        FileUtils.forceDelete(file);
    }

    public static FileOutputStream h(File file) throws IOException {
        return FileUtils.openOutputStream(file);
    }

    public static long i(File file) {
        return FileUtils.sizeOf(file);
    }
}
