/*
 * Shows a task's attachments in a vertical list and hands the attachment from a download tap to
 * the presenter. onCreate builds an AttachmentsPresenter and binds it to the Task2 read from the
 * arguments. onViewCreated builds the adapter and RecyclerView, and only then attaches this view,
 * which triggers the first load. The presenter answers through showAttachments, which fills the
 * adapter; onDestroyView removes the adapter observer and the context-menu registration.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ActivityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.List;

import org.parceler.Parcels;

public class AttachmentsFragment extends PresenterFragment<AttachmentsPresenter> implements AttachmentsView, View.OnClickListener, ActionBarProvider {

    private AttachmentListAdapter adapter;

    private RecyclerView recyclerView;

    private RecyclerView.AdapterDataObserver dataObserver;

    public AttachmentsFragment() {
        PermissionHelper.create(this);
    }

    /**
     * Reads the task from the Parcels-wrapped ActivityVO under arg_binder_transaction. Missing
     * arguments, a missing key or a null wrapped value each give null.
     */
    private Task2 getTransaction() {
        if (getArguments() == null) {
            return null;
        }
        if (getArguments().containsKey("arg_binder_transaction")) {
            ActivityVO activityVO = Parcels.unwrap(getArguments().getParcelable("arg_binder_transaction"));
            return activityVO == null ? null : activityVO.toTask();
        }
        return null;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean showContent) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBar) {
                // Left button set with resource 0, right button hidden, title taken from the
                // Attachments string.
                actionBar.setLeftButton(0);
                actionBar.hideRightButton();
                actionBar.setTitle(getString(R.string.Attachments));
            }
        };
    }

    @Override
    public void showAttachments(List<EntityBase> attachments) {
        // Calls that arrive before onViewCreated, when no adapter exists yet, are dropped.
        if (adapter != null) {
            adapter.setData(attachments);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the left text button is handled; it finishes the hosting activity.
        if (viewId == R.id.btn_left_text) {
            onClose();
        }
    }

    protected void onClose() {
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is bound here, before any view exists, so its sync and event registration
        // start with the fragment rather than with the view.
        presenter = new AttachmentsPresenter();
        presenter.bindModel(getTransaction());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_attachments, container, false);
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the view goes away, matching its registration in
        // onViewCreated.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        unregisterForContextMenu(recyclerView);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        registerForContextMenu(recyclerView);
        // Download taps in a row reach the presenter, which posts the attachment as an event.
        adapter = new AttachmentListAdapter(getTransaction(), new AttachmentListAdapter.AttachmentClickListener() {
            @Override
            public void onAttachmentClick(EntityBase attachment) {
                if (presenter != null) {
                    presenter.publishAttachment(attachment);
                }
            }
        });

        // The observer's onChanged does nothing; it only lives as long as the view.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {

            }
        };
        adapter.registerAdapterDataObserver(dataObserver);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // attachView comes last because it triggers a fetch whose result goes to showAttachments,
        // which needs the adapter set above.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }
}
