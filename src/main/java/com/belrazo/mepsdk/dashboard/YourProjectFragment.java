/*
 * Screen listing the user's projects, backed by ProjectPresenterImpl and a ProjectsAdapter.
 * onCreate creates the presenter, binds its model, then builds the adapter. onViewCreated sets up
 * the toolbar and list, and only then attaches this fragment as the view, which starts the load.
 * The presenter's callbacks then show, add, remove or re-sort entries in the adapter and toggle
 * the list's visibility.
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

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;

import java.util.List;

public class YourProjectFragment extends PresenterFragment<ProjectPresenter> implements ProjectView {
    public static final String TAG = YourProjectFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ProjectsAdapter adapter;

    @Override
    public void showProjects(List<UserBinder> projects) {
        // Null or empty input hides the list; a non-empty result makes it visible again before
        // filling the adapter.
        if (projects == null || projects.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        adapter.setProjects(projects);
    }

    @Override
    public void refreshProjects(List<UserBinder> projects) {
        // The argument is ignored; the adapter re-sorts its own data and redraws.
        if (adapter != null) {
            adapter.sortProjects();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addProjects(List<UserBinder> projects) {
        if (adapter != null) {
            // Visibility is restored because an earlier empty showProjects may have hidden the
            // list.
            adapter.addProjects(projects);
            adapter.sortProjects();
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeProjects(List<UserBinder> projects) {
        if (adapter != null) {
            // The list stays visible even if this leaves the adapter empty.
            adapter.removeProjects(projects);
            adapter.sortProjects();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ProjectPresenterImpl();
        // The model must be bound before attachView in onViewCreated, which loads through it.
        presenter.bindModel(null);
        adapter = new ProjectsAdapter(getActivity());
        adapter.setExtraEdgeSpacing(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_your_project, container, false);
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
                setHasOptionsMenu(true);
            }
        }

        // Init list view
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Attached last because the presenter's callbacks use recyclerView and adapter, both ready
        // by this point.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }
}
