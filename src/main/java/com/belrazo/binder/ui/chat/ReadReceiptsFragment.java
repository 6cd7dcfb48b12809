/*
 * Shows the read receipts for one message. The message arrives as a parcelled BinderFeedVO in the
 * arguments. onViewCreated builds the list and the presenter, then binds, attaches and loads in
 * that order. The presenter sends a full receipt list once the fetch completes and single updates
 * as they arrive. onDestroyView detaches and cleans up the presenter, so a new one is created
 * every time the view is recreated.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.List;

import org.parceler.Parcels;

public class ReadReceiptsFragment extends BaseFragment implements ReadReceiptsView, ActionBarProvider, View.OnClickListener {
    private RecyclerView recyclerView;
    private ReadReceiptsAdapter adapter;

    private Feed feedItem;
    /**
     * Created in onViewCreated and set to null in onDestroyView, so the view callbacks can arrive
     * only while the fragment's view exists.
     */
    private ReadReceiptsPresenter presenter;

    @Override
    public ActionBarConfig getActionBarConfig(boolean enable) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView root) {
                root.setTitle(R.string.Info);
                root.setLeftButton(R.drawable.ic_chevron_left);
            }
        };
    }

    /**
     * Only the left image button is handled, and it finishes the whole activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_image) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_read_receipts_detail, container, false);
        return mRootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter = new ReadReceiptsPresenterImpl();

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.read_receipts_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ReadReceiptsAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Get message
        Parcelable readParcel = getArguments().getParcelable("BinderFeedVO");
        BinderFeedVO readVO = Parcels.unwrap(readParcel);
        // When the VO or its feed is null, no presenter method runs and the list stays empty;
        // onDestroyView can still clean up, because cleanup tolerates a null interactor.
        if (readVO != null) {
            feedItem = readVO.toFeed();
            if (feedItem != null) {
                // The presenter is initialized with the feed's user info, and attachView needs
                // that to build its interactor.
                presenter.bindModel(feedItem.getBinder());
                presenter.attachView(this);

                // The load must come after attachView; before it the interactor is null and
                // nothing is loaded.
                presenter.loadReadReceipts(feedItem);
            }
        }
    }

    /**
     * The presenter is detached and cleaned up before the base class tears down the view, so that
     * no receipt callback reaches a dead adapter.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setReceipts(List<BinderApi.ItemUpdate> updateList) {
        if (adapter != null) {
            adapter.setReceipts(updateList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showReceipt(BinderApi.ItemUpdate update) {
        if (adapter != null) {
            adapter.updateReceipt(update);
        }
    }
}
