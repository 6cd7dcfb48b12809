// Stand-in for a horizontal tab bar under the name the code uses: the design library's TabLayout.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalTabLayout extends TabLayout {
    public HorizontalTabLayout(Context context) {
        super(context);
    }

    public HorizontalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
