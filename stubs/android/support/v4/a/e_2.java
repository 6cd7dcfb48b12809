// Stand-in for the support library's FileProvider under the name the code uses; each member hands on to it.
package android.support.v4.a;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class e_2 {
    public static Uri a(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
