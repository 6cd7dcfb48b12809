// Stand-in for the support library's ArrayMap under the name the code uses.
package android.support.v4.h;

import android.support.v4.util.ArrayMap;

public class a_2<K, V> extends ArrayMap<K, V> {
}
