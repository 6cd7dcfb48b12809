/*
 * Shows one transaction's details, restoring the transaction from the arguments that newInstance
 * packs. onCreate also sets up attachment handling and chat config for the binder and registers
 * with the TransactionActionProcessor singleton. Each progress report refreshes the checklist on
 * the main thread, and onDestroy unregisters the listener again.
 */
package com.belrazo.binder.ui.flow.transaction2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.flow.AttachmentFlow;
import com.belrazo.binder.ui.flow.c0.TransactionFragment;
import com.belrazo.binder.ui.flow.transaction.PublicLinkPresenter;
import com.belrazo.binder.ui.flow.transaction.TransactionViewHolder;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.ActivityVO;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class TransactionDetailsFragment extends TransactionFragment implements TransactionActionProcessor.ProcessListener {

    public static final String TAG = TransactionDetailsFragment.class.getSimpleName();

    /**
     * Wraps the transaction in an ActivityVO through Parceler under "BinderTransactionVO" and adds
     * its binder id; onCreate reads back both keys.
     */
    public static TransactionDetailsFragment newInstance(BoardTransaction flow) {
        TransactionDetailsFragment fragment = new TransactionDetailsFragment();
        ActivityVO vo = new ActivityVO();
        vo.setTask(flow);
        Bundle args = new Bundle();
        args.putParcelable("BinderTransactionVO", Parcels.wrap(vo));
        args.putString("binderId", flow.getId2());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBinderDeleted() {
        if (ForegroundTracker.requireInstance().isInForeground()) {
            if (flowEntity.getCardHeight() == 300) {
                showTransactionDeleted();
            } else {
                super.onBinderDeleted();
            }
        }
    }

    @Override
    public void onProcessResult(int total, int done, int failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TransactionViewHolder holder = TransactionDetailsFragment.this.holder;
                if (holder != null) {
                    holder.updateChecklist();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this key flowEntity keeps whatever value it already had.
        if (getArguments().containsKey("BinderTransactionVO")) {
            ActivityVO vo = Parcels.unwrap(getArguments().getParcelable("BinderTransactionVO"));
            this.flowEntity = vo.toTask();
        }

        String boardId = null;
        if (getArguments().containsKey("binderId")) {
            boardId = getArguments().getString("binderId");
        }

        // Attachment, chat config and preset binder id are set up only when a binder id was
        // passed.
        if (boardId != null) {
            authHelper = new AttachmentFlow(this, mPermissionHelper, this, this);
            authHelper.setBinderId(boardId);

            ActionListenerManager listenerManager = ActionListenerManager.getInstance();
            chatController = (ChatControllerImpl) listenerManager.getObject(boardId, "ChatController");
            // The chat controller is looked up per binder and may be absent, in which case
            // chatConfig is left unchanged.
            if (chatController != null) {
                this.chatConfig = chatController.getChatConfig();
            }
            presenter.setPresetBinderId(boardId);
        }

        // The processor keeps a strong reference to this listener. onDestroy removes it again.
        TransactionActionProcessor.getInstance().addListener(this);
        presenter.setBaseObject(flowEntity);
    }

    @Override
    public void onDestroy() {
        TransactionActionProcessor.getInstance().removeListener(this);
        super.onDestroy();
        // Clears the current binder id that setFlow set.
        NotificationCenter.getInstance().setCurrentBinderId(null);
    }

    public void showTransactionDeleted() {
        // A detached fragment shows no dialog.
        if (getActivity() == null)
            return;

        MXAlertDialog.showMessageDialog(getContext(),
                getString(R.string.This_transaction_has_been_deleted),
                R.string.Dismiss, new MXAlertDialog.ActionCallback() {
                    @Override
                    public void onAction() {
                        onClose();
                    }
                });
    }

    @Override
    protected TransactionFlowView createFlowView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details_v3, null, false);
        TransactionFlowView flowHolder = new TransactionFlowView(getContext(), view, this, this);
        flowHolder.setActionHandler(this);
        // Stored so onProcessResult can refresh this view's checklist.
        holder = flowHolder;
        return flowHolder;
    }

    @Override
    public void setFlow(ActionItem2 actionItem) {
        if (actionItem != null) {
            // Replaces the shown transaction and marks its binder as current before the base class
            // applies the item.
            flowEntity = (Task2) actionItem.getBaseObject();
            NotificationCenter.getInstance().setCurrentBinderId(flowEntity.getId2());
        }

        super.setFlow(actionItem);

        Presenter presenter = this.presenter;
        if (presenter != null) {
            ((PublicLinkPresenter) presenter).initFlowInteractor();
        }
    }
}
