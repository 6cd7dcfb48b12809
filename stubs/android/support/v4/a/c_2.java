// Stand-in for the support library's ContextCompat under the name the code uses; each member hands on to it.
package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class c_2 {
    public static void a(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    public static Drawable c(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
