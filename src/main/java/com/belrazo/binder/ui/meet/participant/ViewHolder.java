/*
 * Holder for RecyclerView rows that caches child views by id, so repeated binds reuse views
 * already found in the item.
 */
package com.belrazo.binder.ui.meet.participant;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews;

    public ViewHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<View>();
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is assigned.
     */
    public <T extends View> T findView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Returns this holder so calls can be chained.
     */
    public ViewHolder setText3(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

}
