/*
 * Applies a string resource referenced by a title attribute to a newly inflated
 * android.widget.Toolbar. That class exists only from API level 21, hence the TargetApi marks.
 */
package app.view.inflate;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toolbar;

class ToolbarInflateHook implements InflaterRegistry.ViewInflateHook {
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Class<? extends View> getViewClass() {
        return Toolbar.class;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View inflate(View view, AttributeSet attrs) {
        if (view == null || !getViewClass().isInstance(view)) {
            return view;
        }

        Resources resources = view.getContext().getResources();

        for (int i = 0, n = attrs.getAttributeCount(); i < n; i++) {
            String attrName = attrs.getAttributeName(i);
            int type = -1;
            // "android:title" and the bare "title" are handled alike; other attributes get type -1
            // and are skipped.
            switch (attrName) {
                case "android:title":
                    type = 0;
                    break;
                case "title":
                    type = 1;
                    break;
            }

            switch (type) {
                case 0:
                case 1: {
                    String attrValue = attrs.getAttributeValue(i);
                    // Only resource references starting with "@" are resolved by ID. A literal
                    // title stays as inflation set it, and the view itself is returned.
                    if (attrValue != null && attrValue.startsWith("@")) {
                        String resValue = resources.getString(attrs.getAttributeResourceValue(i, 0));
                        setTitle(view, resValue);
                    }
                    break;
                }
            }
        }

        return view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTitle(View view, String title) {
        Toolbar toolbar = (Toolbar) view;
        toolbar.setTitle(title);
    }
}
