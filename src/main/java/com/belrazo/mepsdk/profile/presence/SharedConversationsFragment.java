/*
 * Shows the conversations shared with one user, with search filtering and a toolbar up button.
 * onCreate builds the adapter and presenter and binds the presenter to a user rebuilt from the
 * parceled "user" argument. onViewCreated installs the toolbar and list and then attaches the
 * presenter, which loads conversations and pushes them back through showConversations. Query
 * changes filter the adapter, a row click opens that chat, and the up button is passed to the home
 * listener.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.RelationVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;

import java.util.List;

import org.parceler.Parcels;

/**
 * A view that list all the shared conversations with the user.
 */
public class SharedConversationsFragment extends PresenterFragment<SharedConversationsPresenter>
        implements SharedConversationsView, SharedConversationsAdapter.ConversationClickListener,
        SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;
    private SharedConversationsAdapter adapter;

    private OnHomeListener homeListener;

    public interface OnHomeListener {
        void onHomeClicked();
    }

    public void setHomeListener(OnHomeListener l) {
        homeListener = l;
    }

    @Override
    public void showConversations(List<UserBinder> conversations) {
        // Results that arrive before onCreate has made the adapter are dropped.
        if (null != adapter) {
            adapter.setConversations(conversations);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created here, before any view exists, so onViewCreated can install it and
        // presenter results have a target.
        adapter = new SharedConversationsAdapter(this);
        presenter = new SharedConversationsPresenter2();
        Bundle args = getArguments();
        User2 user = null;
        // The argument wraps a RelationVO or a MemberVO, and any other type fails the MemberVO
        // cast. A null unwrapped value returns before binding, and a missing argument binds a null
        // user.
        if (null != args && args.containsKey("user")) {
            Parcelable p = args.getParcelable("user");
            Object obj = Parcels.unwrap(p);
            if (obj == null) {
                return;
            }
            user = obj instanceof RelationVO ? ((RelationVO) obj).toUserRelation() : ((MemberVO) obj).toUser();
        }
        presenter.bindModel(user);
    }

    /**
     * Runs only after setHasOptionsMenu(true) in onViewCreated, which happens only when an
     * activity and an action bar exist.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_shared_conversations, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (homeListener != null)
                homeListener.onHomeClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every text change, so a submit is just consumed.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke passes the full current query to the adapter, which owns the filtering.
        adapter.setQuery(newText);
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (null != activity) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Attaching comes last, after the adapter is on the list, because attachView starts the
        // load whose results go to the adapter.
        if (null != presenter)
            presenter.attachView(this);
    }

    @Override
    public void onConversationClick(View v, UserBinder conversation) {
        new OpenChat(getActivity(), null).execute(conversation);
    }
}
