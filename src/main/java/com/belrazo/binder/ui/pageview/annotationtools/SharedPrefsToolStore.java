/*
 * Keeps one process-wide table of tool flags. Each new instance fills it with types 0 to 5 as
 * enabled defaults, and loadTools reads from this table alone. saveTools writes the enabled types
 * under the key ids in the private preferences file annotation_tools. It needs initialize to have
 * supplied a context first; cleanup clears that context.
 */
package com.belrazo.binder.ui.pageview.annotationtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SharedPrefsToolStore implements ToolStore {

    private static final String TAG = "d";
    private Context context;

    /**
     * Static, so every instance shares and rewrites the same entries.
     */
    private static SparseBooleanArray enabledTools = new SparseBooleanArray();

    public SharedPrefsToolStore() {
        //default annotations icon
        enabledTools.put(0, true); // pen
        enabledTools.put(1, true); // text
        enabledTools.put(2, true); // rectangle
        enabledTools.put(3, true); // arrow
        enabledTools.put(4, true); // eraser
        enabledTools.put(5, true); // highlight
    }

    @Override
    public List<AnnotationToolItem> loadTools() {
        List<AnnotationToolItem> items = new ArrayList<AnnotationToolItem>();
        for (int index = 0; index < enabledTools.size(); index++) {
            if (enabledTools.get(index)) {
                // With the six defaults, this gives six enabled items of types 0 to 5 in key
                // order.
                AnnotationToolItem item = new AnnotationToolItem(enabledTools.keyAt(index), true);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public void cleanup() {
        this.context = null;
    }

    @Override
    public void saveTools(List<AnnotationToolItem> items) {

        SharedPreferences preferences = context.getSharedPreferences("annotation_tools",
                Context.MODE_PRIVATE);
        if (preferences != null && items != null) {
            SharedPreferences.Editor editor = preferences.edit();
            StringBuffer idsBuffer = new StringBuffer();
            for (AnnotationToolItem item : items) {
                if (item.isEnabled()) {
                    // With types 0, 2 and 5 enabled, the stored string is 0;2;5; with a trailing
                    // separator.
                    idsBuffer.append(item.getType());
                    idsBuffer.append(";");
                }
            }

            Log.d(TAG, "save(), ids = " + idsBuffer);
            // We need to save the ID to shared preference for using next time.
            if (items.isEmpty()) {
                idsBuffer.append(-1);
            }
            editor.putString("ids", idsBuffer.toString());
            editor.commit();
        }
    }

}
