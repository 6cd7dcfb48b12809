package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.Project;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.TodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.common.framework.R;

import java.util.List;

import org.parceler.Parcels;

public class ExistCheckListFragment extends PresenterFragment<ExistCheckListPresenter> implements ExistCheckListView, ActionBarProvider, ExistCheckListAdapter.OnItemSelectListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private ExistCheckListAdapter adapter;
    private ClearableEditText searchEdit;

    /**
     * Stores the search text and then starts an asynchronous filter pass; with no adapter the text
     * is dropped.
     */
    private void onSearchTextChanged(String textToSearch) {
        if (adapter != null) {
            //search
            adapter.setFilterText(textToSearch);
            adapter.applyFilter();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTablet) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setLeftBackTitle(0);
                actionBarView.hideRightText();
                actionBarView.setTitle(getString(R.string.Existing_List));
            }
        };
    }

    /**
     * Replaces the adapter's list and redraws; called from the presenter's load callback.
     */
    @Override
    public void onItemsLoaded(List<Project> items) {
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left action-bar text button closes the screen; other clicks are ignored.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            onClose();
        }
    }

    protected void onClose() {
        ViewUtils.popActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        adapter = new ExistCheckListAdapter<>(this);

        Bundle args = getArguments();
        TodoVO todoVO = Parcels.unwrap(args.getParcelable("BinderFlowVO"));
        presenter = new ExistCheckListPresenterImpl();
        presenter.bindModel(todoVO.getActionItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exist_checklist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        searchEdit = (ClearableEditText) view.findViewById(R.id.search_query);
        searchEdit.setOnEventListener(new ClearableEditText.OnSearchListener() {

            @Override
            public void onSearch(String str) {
                onSearchTextChanged(str);
            }

            @Override
            public void onClear() {

            }
        });

        // Attaching last, after the adapter is on the RecyclerView, means a load result lands in a
        // list that is ready to show it.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onItemSelected(Project item) {
        // A null item neither posts a selection nor closes; otherwise the selection is posted
        // before the screen closes.
        if (item == null)
            return;

        if(presenter != null) {
            presenter.selectItem(item);
        }

        onClose();
    }
}
