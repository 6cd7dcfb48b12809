/*
 * Autocomplete adapter that bypasses ArrayAdapter's own item store and serves count and items from
 * the suggestions field. Its Filter builds a new list with filterSuggestions off the UI thread,
 * and publishResults swaps that list in and notifies observers. Each Suggestion's toString
 * supplies its text.
 */
package com.belrazo.binder.location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class LocationSearchAdapter extends ArrayAdapter<LocationSearchAdapter.Suggestion> implements
        Filterable {

    public ArrayList<Suggestion> suggestions;

    public LocationSearchAdapter(Context context, int view) {
        super(context, view);
    }

    @Override
    public int getCount() {
        // With no suggestions yet the count is 0, so the dropdown has nothing to show before the
        // first filter pass.
        return suggestions != null ? suggestions.size() : 0;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constrain) {
                FilterResults filterResults = new FilterResults();
                // A null constraint or a null result leaves values null and count 0.
                if (constrain != null) {
                    // Runs on the filter's worker thread; the field that getCount and getItem
                    // read is replaced in publishResults on the UI thread.
                    ArrayList<Suggestion> filtered = filterSuggestions(constrain);

                    if (filtered != null) {
                        filterResults.values = filtered;
                        filterResults.count = filtered.size();
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // With a non-null constraint, the result list replaces suggestions even when it is
                // null, which getCount then reads as empty.
                if (contraint != null && results != null) {
                    suggestions = (ArrayList<Suggestion>) results.values;
                }
                // Zero results report the data set as invalidated; any other count reports it as
                // changed.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    @Override
    public Suggestion getItem(final int position) {
        // Valid only for positions below getCount, which also ensures suggestions is non-null.
        return suggestions.get(position);
    }

    public ArrayList<Suggestion> filterSuggestions(CharSequence input) {
        return null;
    }

    /**
     * Returned as suggestions
     */
    public static class Suggestion {

        public CharSequence placeId;

        public CharSequence label;

        public Suggestion() {
        }

        /**
         * @param label The extended label returned as suggestion
         */
        public Suggestion(CharSequence placeId, CharSequence label) {
            this.placeId = placeId;
            this.label = label;
        }

        @Override
        public String toString() {
            // ArrayAdapter and the default filter conversion both use toString, so the label is
            // the text shown and inserted.
            return label.toString();
        }
    }

}
