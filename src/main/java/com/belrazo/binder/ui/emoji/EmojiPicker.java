package com.belrazo.binder.ui.emoji;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the emoji panel; a tap hands the emoji to the EmojiPickerListener.
 */
public class EmojiPicker extends BaseAdapter {

    public interface EmojiPickerListener {
        void insertEmoji(Emojicon emoji);
    }

    private static final int[][] RANGES = {
            {0x1F600, 0x1F64F},
            {0x1F44D, 0x1F44F},
            {0x2764, 0x2764},
            {0x1F389, 0x1F389},
            {0x1F525, 0x1F525},
    };

    private final List<Emojicon> emojis = new ArrayList<>();
    private EmojiPickerListener listener;

    public EmojiPicker(EmojiPickerListener listener) {
        this.listener = listener;
        for (int[] range : RANGES) {
            for (int cp = range[0]; cp <= range[1]; cp++) {
                emojis.add(Emojicon.fromCodePoint(cp));
            }
        }
    }

    public void setListener(EmojiPickerListener listener) {
        this.listener = listener;
    }

    public void pick(int position) {
        if (listener != null && position >= 0 && position < emojis.size()) {
            listener.insertEmoji(emojis.get(position));
        }
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Emojicon getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        view.setText(emojis.get(position).getEmoji());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(position);
            }
        });
        return view;
    }
}
