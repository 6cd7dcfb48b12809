/*
 * Screen listing quick links in a vertical list under a toolbar with an up button. onCreate builds
 * the adapter. onViewCreated attaches the adapter to the RecyclerView and starts
 * QuickLinkUtils.fetchAllFeeds, whose result goes to showQuickLinks. A tapped link is handed to
 * the listener registered in MEPClientInternal, if one is set.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.service.Callback;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.QuickLinkUtils;
import com.belrazo.util.Log;

import java.util.List;

public class QuickLinksFragment extends BaseFragment implements QuickLinksAdapter.OnQuickLinkClickListener {
    public static final String TAG = QuickLinksFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private QuickLinksAdapter adapter;

    private void loadQuickLinks() {
        // Errors are only logged; the list keeps whatever it showed before.
        QuickLinkUtils.fetchAllFeeds(new Callback<List<QuickLinkData>>() {
            @Override
            public void onCompleted(List<QuickLinkData> links) {
                showQuickLinks(links);
            }

            @Override
            public void onError(int errCode, String message) {
                Log.e(TAG, "onError: errorCode={}, message={}", errCode, message);
            }
        });
    }

    @Override
    public void onQuickLinkClick(QuickLinkData item) {
        // Only the item is passed, with the other three arguments null; without a registered
        // listener the tap does nothing.
        MEPClientInternal.QuickLinkOpenListener listener = MEPClientInternal.getQuickLinkOpenListener();
        if (listener != null) {
            listener.onOpen(null, null, item, null);
        }
    }

    public void showQuickLinks(List<QuickLinkData> links) {
        // Null or empty input hides the list, and this method never sets it visible again.
        if (links == null || links.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        adapter.setQuickLinks(links);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists, so onViewCreated can attach it and the fetch callback can
        // fill it.
        adapter = new QuickLinksAdapter(getActivity(), 0, this);
        adapter.setExtraEdgeSpacing(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_quick_link_list, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button finishes the host activity; super still runs and its result is returned.
        if (id == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add the Toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The options menu is enabled only when a support action bar exists, which routes
                // the home item to onOptionsItemSelected.
                setHasOptionsMenu(true);
            }
        }

        // Init list view
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is attached before the fetch starts, so the callback fills a list that is
        // already bound.
        recyclerView.setAdapter(adapter);
        loadQuickLinks();
    }
}
