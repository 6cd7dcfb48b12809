// Stand-in for the HListView library's adapter view base (not served) under the name the code uses.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class a_2 extends AdapterView<ListAdapter> {
    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
