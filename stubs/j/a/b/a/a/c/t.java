// Stand-in for commons-compress's ZipArchiveOutputStream under the name the code uses; each member hands on to it.
package j.a.b.a.a.c;

import java.io.File;
import java.io.IOException;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class t extends ZipArchiveOutputStream {
    public t(File file) throws IOException {
        super(file);
    }

    public void a(q mode) {
        setUseZip64(mode.mode);
    }

    public void a(s entry) throws IOException {
        putArchiveEntry(entry);
    }

    public void a() throws IOException {
        closeArchiveEntry();
    }

    public void d() throws IOException {
        finish();
    }
}
