package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the whole text of a chat item (a comment, a to-do's name) on a page of its own, where it
 * can be read at length and selected.
 */
public class ChatInfoFragment extends Fragment {
    static final String ARG_TEXT = "binder_email";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        TextView textView = new TextView(inflater.getContext());
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        Bundle args = getArguments();
        textView.setText(args != null ? args.getString(ARG_TEXT, "") : "");
        scrollView.addView(textView);
        return scrollView;
    }
}
