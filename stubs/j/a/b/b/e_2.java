// Stand-in for commons-io's IOUtils under the name the code uses; each member hands on to it.
package j.a.b.b;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.io.IOUtils;

public class e_2 {
    public static void a(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }

    public static String a(URI uri) throws IOException {
        return IOUtils.toString(uri, "UTF-8");
    }

    public static String a(InputStream input, String encoding) throws IOException {
        return IOUtils.toString(input, encoding);
    }
}
