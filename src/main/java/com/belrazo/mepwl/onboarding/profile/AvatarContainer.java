/*
 * Provides a LinearLayout that builds its own AvatarAdapter and shows it in a horizontally
 * scrolling RecyclerView, with equal edge spacing between items. An observer registered on the
 * adapter hides the whole container whenever a full data change leaves the adapter empty, and
 * shows it again otherwise.
 */
package com.belrazo.mepwl.onboarding.profile;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrazo.mepsdk.widget.EdgeSpacingDecoration;
import com.belrazo.mepwl.R;

public class AvatarContainer extends LinearLayout {
    private AvatarAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * onChanged fires on notifyDataSetChanged. With the adapter's seven fixed entries, the count
     * is never zero, so the container stays visible.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            setVisibility(adapter.getItemCount() != 0 ? VISIBLE : GONE);
        }

    };

    /**
     * Callers use this to register the click listener and read the selected avatar; it is set in
     * init, so it is non-null once any constructor returns.
     */
    public AvatarAdapter getAdapter() {
        return adapter;
    }

    public AvatarContainer(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AvatarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AvatarContainer(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * All three constructors route here. The observer is registered before the adapter is
     * attached, so it sees every later notifyDataSetChanged.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        adapter = new AvatarAdapter();
        adapter.registerAdapterDataObserver(adapterObserver);

        recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The same dimension resource is passed for all three spacing arguments.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(getContext(), R.dimen.avatar_horizontal_spacing,
                R.dimen.avatar_horizontal_spacing, R.dimen.avatar_horizontal_spacing));
        addView(recyclerView);
    }
}
