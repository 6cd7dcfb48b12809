// Stand-in for the sticky-header library's group listener (not served) under the name the code
// uses: a(position) is the group name of the item at position, b(position) the header view.
package com.gavin.com.library.e;

import android.view.View;

public interface c_2 {
    String a(int position);

    View b(int position);
}
