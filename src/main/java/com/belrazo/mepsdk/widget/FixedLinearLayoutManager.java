package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belrazo.util.Log;

/**
 * A vertical LinearLayoutManager that survives the "inconsistency detected" layout error a list
 * raises when its adapter changes between a notify and the next layout pass.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "FixedLinearLayoutManager";

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren: {}", e.getMessage());
        }
    }
}
