/*
 * Shows the details of a transaction task: it inflates a TransactionViewHolder, creates a
 * PublicLinkPresenter, and redraws the holder's checklist whenever the presenter reports changes.
 * A Handler with three message codes runs a two-stage timeout for the step being processed. Code 1
 * shows a waiting hint and schedules code 2 after half the step timeout. Code 2 unlocks the holder
 * only if the step's status is still 0, and code 3 unlocks at once and cancels pending codes 1 and
 * 2. Attachments are downloaded after a permission request, and the results go back to the
 * presenter for sharing.
 */
package com.belrazo.binder.ui.flow.c0;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.transaction.AttachmentsFragment;
import com.belrazo.binder.ui.flow.transaction.PublicLinkPresenter;
import com.belrazo.binder.ui.flow.transaction.PublicLinkView;
import com.belrazo.binder.ui.flow.transaction.TransactionViewHolder;
import com.belrazo.binder.ui.util.DownloadUtil;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ActivityVO;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class TransactionFragment extends AbsFlowDetailsFragment<PublicLinkPresenter, Task2, TransactionViewHolder> implements PublicLinkView, TransactionViewHolder.ItemListener {
    public static final String TAG = TransactionFragment.class.getSimpleName();
    /**
     * Created in the constructor with the no-argument Handler, so it runs messages on the looper
     * of the thread that constructs the fragment.
     */
    private Handler transactionHandler;
    /**
     * Assigned only in createFlowView, so it stays null until the base class builds the view;
     * hence the null checks before each use.
     */
    public TransactionViewHolder holder;
    /**
     * The step awaiting completion; codes 2 and 3 and onDestroy clear it, and code 2 unlocks only
     * while it is set.
     */
    private Task2.Step processingStep = null;

    public TransactionFragment() {
        transactionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // first step timeout stage: show the waiting hint, then schedule the second stage
                    case 1:

                        if (holder != null) {
                            holder.processingView.setText(getString(R.string.Please_wait_we_re_working_on_it));
                        }

                        // The second stage fires after half the step timeout; for example, a
                        // timeout of 10000 ms schedules code 2 after 5000 ms.
                        transactionHandler.sendEmptyMessageDelayed(2,
                                flowEntity.getStepTimeout() / 2L);
                        Log.i(TAG, "UPDATE_TRANSACTION_STEP_TIMEOUT_1");
                        break;

                    // second step timeout stage: unlock if the step is still pending
                    case 2:
                        // Status 0 is treated as still pending; if the step has moved on by now,
                        // the lock and view are left as they are.
                        if (processingStep != null && processingStep.getStatus() == 0) {
                            holder.actionLocked = false;
                            processingStep = null;
                            if (holder != null) {
                                refreshView();
                                holder.updateChecklist();
                            }
                        }
                        Log.i(TAG, "UPDATE_TRANSACTION_STEP_TIMEOUT_2");
                        break;

                    // processing finished: unlock and cancel pending timeouts
                    case 3:
                        holder.actionLocked = false;
                        processingStep = null;
                        if (holder != null) {
                            refreshView();
                            holder.updateChecklist();
                        }
                        // Pending codes are removed so a late timeout cannot show the waiting hint
                        // again or refresh the view a second time after processing has ended.
                        if (transactionHandler != null) {
                            processingStep = null;
                            transactionHandler.removeMessages(1);
                            transactionHandler.removeMessages(2);
                        }
                        Log.i(TAG, "STOP_TRANSACTION_PROCESSING");
                        break;

                }

            }
        };
    }


    @Override
    public void showFlowItems(List<Task2.Step> steps) {
        if (holder != null) {
            holder.updateChecklist();
        }
    }

    @Override
    public void showFlowFiles(List<Task2.Step> steps) {
        if (holder != null) {
            holder.updateChecklist();
        }
    }

    @Override
    public void updateView(List<Task2.Step> steps) {
        if (holder != null) {
            holder.updateChecklist();
        }
    }

    @Override
    public void onAttachmentClicked() {
        // Wraps the task in an ActivityVO with Parceler under the key "arg_binder_transaction" and
        // opens AttachmentsFragment inside MXStackActivity.
        Bundle args = new Bundle();
        ActivityVO activityVO = new ActivityVO();
        activityVO.setTask(flowEntity);
        args.putParcelable("arg_binder_transaction", Parcels.wrap(activityVO));
        ToastUtil.startStackActivityWithFragment(getActivity(), MXStackActivity.class, AttachmentsFragment.class.getName(), args);

    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancels the pending timeout messages so they do not run against a destroyed fragment.
        if (transactionHandler != null) {
            processingStep = null;
            transactionHandler.removeMessages(1);
            transactionHandler.removeMessages(2);

        }
    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    protected void onActionBarSetup() {
        // Without a task there is no title to show; the title is set only when it is non-empty, so
        // an empty title keeps the current one.
        if (flowEntity == null) {
            Log.w(TAG, "updateTitle: base object not initialized!");
            return;
        }
        if (actionBar != null && !TextUtils.isEmpty(flowEntity.getTitle())) {
            actionBar.setTitle(flowEntity.getTitle());
        }
    }

    @Override
    public void showError3(int errCode, String errMsg) {
    }

    @Override
    public void showAttachment(final EntityBase attachment) {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity to request permission or download with, so the
        // request is dropped.
        if (activity == null) {
            return;
        }

        if (attachment instanceof BoardFile) {
            // BoardFile downloads pass false as the mode flag and Page2 downloads pass true;
            // otherwise both branches behave the same, and any other attachment type is ignored.
            mPermissionHelper.requestPermission(activity, 20160, new PermissionHelper.PermissionCallback() {

                @Override
                public void onPermissionsGranted(int requestCode) {
                    // The presenter is cast to ItemLoader for the download. A ready resource goes
                    // to shareToPublicView, and a page list goes to sharePublicLink.
                    DownloadUtil.downloadBinderFileWithMode(getActivity(), (ItemLoader) presenter, (BoardFile) attachment, false, new DownloadUtil.DownloadCallback() {
                        @Override
                        public void onResourceReady(String url, BinderFileResource fileResource) {
                            // The presenter is checked again because the download finishes
                            // asynchronously and the presenter may no longer be available.
                            if (presenter != null)
                                presenter.shareToPublicView(url, fileResource);
                        }

                        @Override
                        public void onPagesReady(String url, List<Page2> page2s, boolean isWebLink) {
                            if (presenter != null)
                                presenter.sharePublicLink(url, page2s, isWebLink);
                        }
                    });
                }
            });
        } else if (attachment instanceof Page2) {

            mPermissionHelper.requestPermission(activity, 20160, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionsGranted(int requestCode) {
                    DownloadUtil.downloadPageWithMode(getActivity(), (ItemLoader) presenter, (Page2) attachment, true, new DownloadUtil.DownloadCallback() {
                        @Override
                        public void onResourceReady(String url, BinderFileResource fileResource) {
                            if (presenter != null)
                                presenter.shareToPublicView(url, fileResource);
                        }

                        @Override
                        public void onPagesReady(String url, List<Page2> page2s, boolean isWebLink) {
                            if (presenter != null)
                                presenter.sharePublicLink(url, page2s, isWebLink);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void showPublicLink(String publicUrl, String fileName) {
        // Parses the public link into a Uri and hands it with the file name to
        // DownloadUtil.downloadFile.
        DownloadUtil.downloadFile(getActivity(), Uri.parse(publicUrl), fileName);
    }

    @Override
    protected TransactionViewHolder createFlowView() {
        // Inflates without a parent and keeps the holder in the field so the handler and presenter
        // callbacks can reach it.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details_2, null, false);
        holder = new TransactionViewHolder(getContext(), v, this, this);
        return holder;
    }

    @Override
    protected PublicLinkPresenter createFlowController() {
        return new PublicLinkPresenter();
    }

    @Override
    public void refreshView() {
        // Skips binding when the fragment is detached, for example when a timeout message arrives
        // after the fragment has left its activity.
        if (getActivity() == null)
            return;
        if (holder != null) {
            holder.bindStatus();
        }
    }

    @Override
    public void setFlow(ActionItem2 actionItem2) {
        // After the base class stores the flow, the presenter reloads the task's attachments and
        // posts a refresh event; nothing happens if the presenter has not been created yet.
        super.setFlow(actionItem2);
        if (presenter != null) {
            presenter.refreshTodoAttachments();
            presenter.postFlowRefreshEvent();
        }
    }

}
