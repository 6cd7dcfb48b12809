/*
 * Shows a scrolling list of font names taken from a string-array resource, draws each row in its
 * own typeface and puts a check mark beside the font given at construction. The constructor stores
 * that font and builds the list at once. The adapter reads selectedFont each time a row is drawn.
 * A row click passes the font name to the listener set through setListener.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.common.framework.R;

public class FontPicker extends LinearLayout {

    public interface OnFontSelectedListener {

        /**
         * Invoked when one of the font is selected.
         *
         * @param fontName
         *            the name of the picked font
         */
        void onFontSelected(String fontName);
    }

    private ListView listView;

    /**
     * Set only at construction and never changed by clicks, so the check mark stays on this font
     * until a new picker is built.
     */
    private String selectedFont;

    private OnFontSelectedListener listener;

    public FontPicker(Context context, String selectedFont) {
        super(context);
        this.selectedFont = selectedFont;
        setupList();
    }

    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    private void setupList() {
        this.listView = new ListView(getContext());
        String[] fonts = getResources().getStringArray(R.array.fontsList);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_checked, fonts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row may arrive as a reused convertView, so the typeface and the check state
                // are both set on every call rather than only for new views.
                String fontName = getItem(position);
                View view = super.getView(position, convertView, parent);
                CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
                textView.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
                // A null selectedFont never matches any name, so no row is checked.
                if (fontName.equals(selectedFont)) {
                    textView.setChecked(true);
                } else {
                    textView.setChecked(false);
                }
                return view;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, clicks do nothing.
                if (listener != null) {
                    String fontName = adapter.getItem(position);
                    listener.onFontSelected(fontName);
                }
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(listView, params);
    }
}
