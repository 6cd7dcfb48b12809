/*
 * Screen listing team members, backed by a DashboardPresenterImpl and a TeamMembersAdapter.
 * onCreate creates and binds the presenter and builds the adapter. onViewCreated sets up the
 * toolbar and list before attaching as the presenter's view. Rows passed to showMembers fill the
 * adapter, and choosing a relation-only row starts a chat activity for that relation.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Intent;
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
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;

import java.util.List;

public class YourTeamFragment extends PresenterFragment<TeamPresenter> implements TeamView {
    public static final String TAG = YourTeamFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TeamMembersAdapter adapter;

    @Override
    public void refreshMembers() {
        // Redraws the current rows without replacing them.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMembers(List<MemberItem> items) {
        // Null or empty input hides the list; non-empty input fills the adapter without changing
        // visibility.
        if (items == null || items.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            return;
        }

        adapter.setItems(items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DashboardPresenterImpl();
        presenter.bindModel(null);
        // Binder rows are opened by the adapter itself, so this listener handles only rows that
        // carry just a relation.
        adapter = new TeamMembersAdapter(getActivity(), new TeamMembersAdapter.OnChatSelectedListener() {
            @Override
            public void onChatSelected(UserRelation chat) {
                Intent intent = OpenChat.ChatActivity.createIntentForRelation(getActivity(), chat);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_your_team, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add the Toolbar
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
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
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Attached after the list is ready, since showMembers and refreshMembers use recyclerView
        // and adapter.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }
}
