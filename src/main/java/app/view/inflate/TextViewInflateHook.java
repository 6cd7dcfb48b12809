/*
 * Applies string resources referenced by text and hint attributes to a newly inflated TextView. It
 * walks every attribute in the AttributeSet and sets each resolved string on the view.
 */
package app.view.inflate;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

class TextViewInflateHook implements InflaterRegistry.ViewInflateHook {
    @Override
    public Class<? extends View> getViewClass() {
        return TextView.class;
    }

    @Override
    public View inflate(View view, AttributeSet attrs) {
        // Views of other classes come back unchanged, so a call outside the registry's class check
        // does nothing.
        if (view == null || !getViewClass().isInstance(view)) {
            return view;
        }

        Resources resources = view.getContext().getResources();

        for (int i = 0, n = attrs.getAttributeCount(); i < n; i++) {
            String attrName = attrs.getAttributeName(i);
            int type = -1;
            // The android-prefixed and the bare attribute names are handled alike; any other
            // attribute keeps type -1 and matches no case below.
            switch (attrName) {
                case "android:text":
                    type = 0;
                    break;
                case "text":
                    type = 1;
                    break;
                case "android:hint":
                    type = 2;
                    break;
                case "hint":
                    type = 3;
                    break;
            }

            switch (type) {
                case 0:
                case 1: {
                    String attrValue = attrs.getAttributeValue(i);
                    // Only values starting with "@" count as resource references, and their string
                    // is looked up by the ID from getAttributeResourceValue. A literal value is
                    // left as inflation already set it.
                    if (attrValue != null && attrValue.startsWith("@")) {
                        String resValue = resources.getString(attrs.getAttributeResourceValue(i, 0));
                        setText(view, resValue);
                    }
                    break;
                }
                case 2:
                case 3: {
                    String attrValue = attrs.getAttributeValue(i);
                    if (attrValue != null && attrValue.startsWith("@")) {
                        String hintValue = resources.getString(attrs.getAttributeResourceValue(i, 0));
                        setHint(view, hintValue);
                    }
                    break;
                }
            }
        }

        // The same view is always returned, never a replacement.
        return view;
    }

    private void setText(View view, String text) {
        TextView textView = (TextView) view;
        textView.setText(text);
    }

    private void setHint(View view, String hint) {
        TextView textView = (TextView) view;
        textView.setHint(hint);
    }

}
