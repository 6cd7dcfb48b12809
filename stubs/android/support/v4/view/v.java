// Stand-in for the support library's ViewCompat under the name the code uses; each member hands on to it.
package android.support.v4.view;

import android.view.View;

public class v {
    public static void b(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}
