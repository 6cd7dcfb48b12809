package com.belrazo.binder.ui.flow.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.files.signature.DeclineReasonFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class SignatureDetailFragment extends AbsFlowDetailsFragment<SignaturePresenter, SignatureFile, SignatureDetailsView> implements SignatureView, SignatureDetailsView.ActionListener2 {

    public static final String TAG = SignatureDetailFragment.class.getSimpleName();
    private String creatorName;

    private boolean canDeleteFile() {
        if (!hasPostPermission())
            return false;
        if (presenter != null && presenter.hasBoardOwnerDelegate()) {
            return presenter.canManageFlow();
        } else {
            User2 owner = flowEntity.getCreator();
            return owner != null && owner.isMyself();
        }
    }

    private void showDeleteConfirmDialog() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.Dlg_title_delete_file);
        builder.setMessage(R.string.Msg_delete_sign_file);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    @Override
    public void onSignClicked(View view) {
        if(!AppUiUtils.isNetworkConnected(getContext()))
            return;

        TaskVO taskObjectVO = new TaskVO();
        taskObjectVO.setBinder(binder);
        BinderFileVO signatureFileVO = new SignatureVO();
        signatureFileVO.setObjectId(flowEntity.getObjectId());
        signatureFileVO.setItemId(flowEntity.getId());
        Bundle arguments = new Bundle();
        arguments.putParcelable("BinderObjectVO", Parcels.wrap(taskObjectVO));
        arguments.putParcelable("BinderFileVO", Parcels.wrap(signatureFileVO));
        ViewUtils.startActivity(BinderSdkController.getAppContext(), MXSignActivity.class, SignatureInitialsFragment.class.getName(), arguments);
    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (canDeleteFile()) {
            if (flowEntity.getStatus() != 30) {
                menu.add(20, 1002, 0, getString(R.string.Delete));
            }
        }
    }

    @Override
    public void showFileDeletedError() {
        Log.i(TAG, "showFileWasDeletedError");
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.ActionCallback() {
            @Override
            public void onAction() {

            }
        });
    }

    @Override
    public void updateActionState() {
        super.updateActionState();
        if (actionBar != null) {
            if (!shouldShowBaseInfo()) {
                actionBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDeclineClicked(View view) {
        if(!AppUiUtils.isNetworkConnected(getContext()))
            return;
        creatorName = NameUtils.getDisplayName(flowEntity.getCreator());
        Bundle arguments = new Bundle(getArguments());
        arguments.putParcelable("KEY_SIGN_FILE",  flowEntity);
        TaskVO taskObjectVO = new TaskVO();
        taskObjectVO.setBinder(binder);
        arguments.putParcelable("BinderObjectVO", Parcels.wrap(taskObjectVO));
        ViewUtils.startActivityForResult(getActivity(), this, 125, NavigationHelper.getActivityClass(8), DeclineReasonFragment.class.getName(), arguments);
    }

    @Override
    public void refresh() {
        if (flowView != null) {
            flowView.updateChecklist();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 125) {
            if (resultCode == Activity.RESULT_OK) {
                String reason = data.getStringExtra("KEY_DECLINE_REASON");
                if (presenter != null) {
                    presenter.declineSign(reason);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        if ("delete_file_dlg".equals(dialog.getTag())) {
            if (presenter != null) {
                presenter.deleteSignatureFile(flowEntity);
            }
            return;
        }
        super.onClickPositive(dialog);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 20)
            onContextMenuItem(item);

        return super.onContextItemSelected(item);
    }

    private void onContextMenuItem(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 1002) {
            showDeleteConfirmDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null) {
            if (!shouldShowBaseInfo()) {
                actionBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    protected void setupBackButton() {
        if (shouldShowBaseInfo()) {
            super.setupBackButton();
        } else {
            actionBar.hideLeftButton();
        }
    }

    @Override
    protected SignatureDetailsView createFlowView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final View view = layoutInflater.inflate(R.layout.layout_signature_details, recyclerView, false);
        SignatureDetailsView fileDetailsView = new SignatureDetailsView(getContext(), view, this, this);
        fileDetailsView.setDetailsVisible(shouldShowBaseInfo());
        fileDetailsView.setWaitingMode(false);
        return fileDetailsView;
    }

    @Override
    protected SignaturePresenter createFlowController() {
        return new SignaturePresenter();
    }

    @Override
    public void showGenericError() {
        Log.i(TAG, "showGenericError");
        Toast.makeText(getContext(), R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue,
                Toast.LENGTH_LONG).show();
    }
}
