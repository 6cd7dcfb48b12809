package com.belrazo.binder.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.User2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestion adapter for @mentions. It keeps every member that can be mentioned, shows the ones
 * whose name contains the query typed after '@', and remembers the members picked from the list.
 */
public class MentionAdapter<T> extends ArrayAdapter<T> {
    private final List<T> members = new ArrayList<>();
    private final List<T> mentionedMembers = new ArrayList<>();
    private String query = "";
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<T> matched = new ArrayList<>();
            String q = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
            synchronized (members) {
                for (T member : members) {
                    if (q.isEmpty() || getName(member).toLowerCase(Locale.getDefault()).contains(q)) {
                        matched.add(member);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matched;
            results.count = matched.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            setNotifyOnChange(false);
            MentionAdapter.super.clear();
            if (results.values != null) {
                MentionAdapter.super.addAll((List<T>) results.values);
            }
            notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            T member = (T) resultValue;
            if (member != null && !mentionedMembers.contains(member)) {
                mentionedMembers.add(member);
            }
            return member == null ? "" : getName(member);
        }
    };

    public MentionAdapter(Context context, List<T> members) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<T>());
        if (members != null) {
            this.members.addAll(members);
            super.addAll(members);
        }
    }

    public static String getName(Object member) {
        if (member instanceof User2) {
            String name = ((User2) member).getName();
            return name == null ? "" : name;
        }
        return String.valueOf(member);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            ((TextView) view).setText(getName(getItem(position)));
        }
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Keeps the text typed after '@', which members that arrive later must match; the text field
     * filters the shown members by it itself (a second filter request here would replace the
     * field's own, whose answer opens the list).
     */
    public void updateFilter(String query) {
        this.query = query == null ? "" : query;
    }

    public void addMember(T member) {
        if (member == null) {
            return;
        }
        synchronized (members) {
            if (!members.contains(member)) {
                members.add(member);
            }
        }
        if (TextUtils.isEmpty(query) || getName(member).toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
            add(member);
        }
    }

    @Override
    public void clear() {
        synchronized (members) {
            members.clear();
        }
        mentionedMembers.clear();
        super.clear();
    }

    public List<T> getMembers() {
        synchronized (members) {
            return new ArrayList<>(members);
        }
    }

    public List<T> getMentionedMembers() {
        return new ArrayList<>(mentionedMembers);
    }
}
