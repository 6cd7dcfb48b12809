/*
 * Lets the user type a reason for declining a signature file and hands it back to the calling
 * screen as an activity result. onCreate reads the file and TaskVO from the arguments and sets up
 * a DeclinePresenterImpl. Once attached in onViewCreated, that presenter can call showFileDeleted,
 * which shows a message and closes the screen on OK. The left action-bar button cancels. The right
 * one, when connected, packs the reason and the original binder and file parcelables into a
 * RESULT_OK Intent before finishing.
 */
package com.belrazo.binder.ui.files.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

public class DeclineReasonFragment extends PresenterFragment<DeclinePresenter>
        implements ActionBarProvider, View.OnClickListener, DeclineView {

    /**
     * Assigned in onViewCreated and read when Decline is tapped.
     */
    private EditText reasonInput;
    private SignatureFile signFile;
    /**
     * Creator's display name used in the deleted-file message; stays null when the arguments carry
     * no file.
     */
    private String creatorName;


    @Override
    public ActionBarConfig getActionBarConfig(boolean dialog) {

        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                // The title comes from the file passed in the arguments.
                actionBarView.setTitle(signFile.getName());
                actionBarView.setLeftText(R.string.Cancel);
                actionBarView.setRightText(R.string.Decline);
            }
        };
    }

    @Override
    public void showFileDeleted() {

        String message = getString(R.string.file_has_deleted, creatorName);
        MXAlertDialog.showMessageDialog(getContext(), message, R.string.OK,
                new MXAlertDialog.ActionCallback() {
                    @Override
                    public void onAction() {
                        // just close
                        ViewUtils.finishStackActivity(getActivity());
                    }
                });
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // These ids belong to the action bar's left and right text buttons.
        if (id == R.id.btn_left_text) {
            ViewUtils.finishStackActivity(getActivity());
        } else if (id == R.id.btn_right_text) {
            // An offline tap does nothing and shows no message.
            if (!AppUiUtils.isConnectedToServer(getContext())) {
                return;
            }
            Intent data = new Intent();
            // SignFileListFragment.onActivityResult reads the reason back under this key.
            data.putExtra("KEY_DECLINE_REASON", reasonInput.getText().toString());
            // Both parcelables are forwarded unchanged from this fragment's arguments.
            data.putExtra("BinderObjectVO", (Parcelable) getArguments().getParcelable("BinderObjectVO"));
            data.putExtra("KEY_SIGN_FILE", (Parcelable) getArguments().getParcelable("KEY_SIGN_FILE"));

            getActivity().setResult(Activity.RESULT_OK, data);
            ViewUtils.finishStackActivity(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists; attachView follows in onViewCreated.
        presenter = new DeclinePresenterImpl();
        signFile = getArguments().getParcelable("KEY_SIGN_FILE");
        if (signFile != null) {
            creatorName = NameUtils.getDisplayName(signFile.getCreator());
        }
        TaskVO boVO = null;
        if (getArguments() != null) {
            Bundle parcel = getArguments();
            // The argument is a Parceler wrapper, so it is unwrapped back into a TaskVO.
            boVO = Parcels.unwrap(parcel.getParcelable("BinderObjectVO"));
        }
        // Without a TaskVO the presenter is never bound.
        if (boVO != null) {
            presenter.bindModel(boVO);
            presenter.setSignFile(signFile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_decline_reason, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reasonInput = (EditText) view.findViewById(R.id.et_reason);
        TextView maxCharsText = (TextView) view.findViewById(R.id.tv_max_characters);
        maxCharsText.setText(BinderSdkController.getFormattedString(R.string.Max_number_characters,
                new Object[]{100}));


        // Attached only after the views exist, because the presenter may call showFileDeleted.
        presenter.attachView(this);
    }
}
