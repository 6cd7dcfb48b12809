/*
 * A FrameLayout that gives every child the same window insets. The default ViewGroup dispatch
 * stops at the first child that consumes the insets. A hierarchy listener asks for insets to be
 * applied again whenever a child is added, on API 21 and above, so that a child added later also
 * receives them.
 */
package com.belrazo.mepwl.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WindowInsetsFrameLayout extends FrameLayout {
    public WindowInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Without this, a child added after the first insets pass would get no insets until some
        // other change applied them again.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View child, View added) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // requestApplyInsets exists only from API 21, which is why this call is
                    // guarded.
                    requestApplyInsets();
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {}
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        final int childCount = getChildCount();
        // Each child gets the same insets object, so one child consuming them does not hide them
        // from its siblings.
        for (int index = 0; index < childCount; ++index) {
            getChildAt(index).dispatchApplyWindowInsets(insets);
        }
        // The insets are returned as received, not consumed.
        return insets;
    }
}
