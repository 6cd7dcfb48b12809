// Stand-in for commons-compress's ZipArchiveEntry under the name the code uses.
package j.a.b.a.a.c;

import java.io.File;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class s extends ZipArchiveEntry {
    public s(File inputFile, String entryName) {
        super(inputFile, entryName);
    }
}
