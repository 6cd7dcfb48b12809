package com.belrazo.binder.ui.flow.signature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.flow.TodoViewHolder;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.util.Log;

import java.util.List;

public class SignatureDetailsView extends TodoViewHolder<SignatureFile> implements View.OnClickListener {

    private static final String TAG = SignatureDetailsView.class.getSimpleName();

    private final View buttonsLayout;
    private final TextView titleText;
    private final ImageView picSourceView;
    private final View divider;
    private final Button declineButton;
    private final Button signButton;
    private Button waitingButton;
    private final LinearLayout signeeListLayout;
    private final View signHeader;
    private final Space spaceView;
    private boolean detailsVisible = true;
    private boolean waitingMode = true;
    private ActionListener2 actionListener;
    private ViewGroup signInfoLayout;
    private TextView fileInfoText;

    public SignatureDetailsView(Context context, View root, TodoViewHolder.TodoActionListener listener, ActionListener2 actionListener2) {
        this(context, root, listener, actionListener2, false);
    }

    public SignatureDetailsView(Context context, View root, TodoViewHolder.TodoActionListener listener, ActionListener2 actionListener2, boolean readOnly) {
        super(context, root, listener, readOnly);
        signInfoLayout = root.findViewById(R.id.layout_sign_info);
        signHeader = root.findViewById(R.id.sign_header);
        signHeader.setOnClickListener(this);
        signHeader.setVisibility(View.GONE);
        fileInfoText = root.findViewById(R.id.tv_file_info);
        titleText = root.findViewById(R.id.tv_title);
        signeeListLayout = root.findViewById(R.id.layout_signee_list);
        signeeListLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        buttonsLayout = root.findViewById(R.id.layout_buttons);
        buttonsLayout.setVisibility(View.GONE);

        picSourceView = root.findViewById(R.id.iv_pic_src);
        picSourceView.setVisibility(View.GONE);

        declineButton = root.findViewById(R.id.btn_decline);
        declineButton.setOnClickListener(this);

        signButton = root.findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);

        waitingButton = root.findViewById(R.id.btn_waiting_to_sign);

        divider = root.findViewById(R.id.divider1);

        actionListener = actionListener2;

        picSourceView.setOnClickListener(this);
        spaceView = root.findViewById(R.id.space1);
    }

    private void enableButtons() {
        if (declineButton != null) {
            declineButton.setEnabled(true);
            declineButton.setTextColor(BinderSdkController.getColor2(R.color.mxGrey60));
        }
        if (signButton != null) {
            signButton.setEnabled(true);
        }
    }

    @Override
    public void onItemSelected(int type) {
        super.onItemSelected(type);
        if (detailsVisible) {
            if (signHeader != null) {
                signHeader.setVisibility(View.VISIBLE);
            }
            if (nameAndTimeView != null) {
                nameAndTimeView.setVisibility(View.VISIBLE);
            }
            if (spaceView != null) {
                spaceView.setVisibility(View.VISIBLE);
            }
            updateChecklist();
        } else {
            if (signInfoLayout != null) {
                signInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    void showWaitingButton(List<SignatureRequest> signeeList) {
        Log.i(TAG, "showWaitingBtn: signeeList={}", signeeList);
        boolean show = false;
        if (signeeList != null && signeeList.size() > 0) {
            for (SignatureRequest signee : signeeList) {
                User2 signeeUser = signee.getActor();
                if (signeeUser.isMyself() && signee.getSigningState() == 1) {
                    show = true;
                    break;
                }
            }
        }
        waitingButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void setFileName(String fileName) {
        Log.i(TAG, "setFileName: fileName={}", fileName);
        if (titleText != null) {
            titleText.setText(StringUtil.isNullOrEmpty(fileName) ? "" : fileName);
        }
    }

    public void updateChecklist() {
        if (entity != null) {
            setNameAndTime(entity.getCreator(), entity.getCreatedTime());
            setFileName(FileInfoUtils.getDisplayName(entity));
            updateTodoFields();

            int status = entity.getStatus();
            switch (status) {
                case 0:
                    showSignButtons(false);
                    break;
                case 20:
                    SignatureRequest mySignee = entity.getCurrentSignee();
                    if (mySignee != null && mySignee.getActor() != null) {
                        showSignButtons(mySignee.getActor().isMyself() && !mySignee.isSubmitted());
                    }
                    break;
                case 30:
                    showSignButtons(false);
                    break;
                case 40:
                    showSignButtons(false);
                    break;
                default:
                    break;

            }

            if (waitingMode) {
                showWaitingButton(entity.getPendingSignees());
            } else {
                setSigneeList(entity.getPendingSignees());
            }
            showPageThumbnail();
            divider.setVisibility(View.GONE);
        }
    }

    protected void updateTodoFields() {
        if (entity == null) {
            fileInfoText.setVisibility(View.GONE);
        } else {
            String extension = FileInfoUtils.getFileDisplayName(entity);
            if (!StringUtil.isNullOrEmpty(extension)) {
                fileInfoText.setVisibility(View.VISIBLE);
                fileInfoText.setText(context.getString(R.string.x_file, extension.toUpperCase()));
            } else {
                fileInfoText.setVisibility(View.VISIBLE);
                fileInfoText.setText(context.getString(R.string.Unknown));
            }
        }
    }

    void showPageThumbnail() {
        if (entity == null) {
            Log.w(TAG, "showPageThumbnail: no base object!");
            return;
        }
        if (picSourceView != null) {
            picSourceView.setVisibility(View.VISIBLE);
        }
        entity.getFirstPage();
        if (entity != null) {
            picSourceView.setImageResource(FileUtils.getFileIconRes(entity, true));
        } else {
            picSourceView.setImageResource(R.drawable.file_type_default);
        }
    }

    @Override
    public void applyEditable(boolean editable) {
        super.applyEditable(editable);
        enableButtons();
    }

    public void setWaitingMode(boolean waitingMode) {
        this.waitingMode = waitingMode;
    }

    public void setDetailsVisible(boolean detailsVisible) {
        this.detailsVisible = detailsVisible;
    }

    void showSignButtons(boolean show) {
        Log.i(TAG, "showSignButtons: show={}", show);
        if (buttonsLayout != null) {
            buttonsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        enableButtons();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_decline) {
            if (actionListener != null) {
                actionListener.onDeclineClicked(view);
            }
        } else if (id == R.id.btn_sign) {
            if (actionListener != null) {
                actionListener.onSignClicked(view);
            }
        } else if (id == R.id.iv_pic_src || id == R.id.sign_header) {
            SignatureFile file = entity;
            if (file.isDeleted())
                return;
            Binder2 binder = new Binder2();
            binder.setName(todo.getTitle());
            NavigationHelper.navigateToSignFileFromSdk(context, binder, file, false);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onItemClick(View view, int type) {

    }

    void setSigneeList(List<SignatureRequest> signeeList) {
        Log.i(TAG, "setSigneeList: signeeList={}", signeeList);
        if (signeeListLayout != null) {
            signeeListLayout.removeAllViews();
            signeeListLayout.setVisibility(signeeList == null || signeeList.isEmpty() ? View.GONE : View.VISIBLE);
            if (signeeList != null) {
                for (SignatureRequest signee : signeeList) {
                    View cell = createSigneeView(signee);
                    signeeListLayout.addView(cell);
                }
            }
        }
    }

    private View createSigneeView(SignatureRequest signee) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_flow_signee_item, signeeListLayout, false);

        MXAvatarImageView iconView = view.findViewById(R.id.iv_icon);
        iconView.setShapeType(0);
        iconView.showAvatar(AvatarUtils.getSmallAvatar(signee.getActor()), NameUtils.getInitials(signee.getActor()));

        TextView name = view.findViewById(R.id.tv_name);
        name.setText(NameUtils.getDisplayName(signee.getActor()));

        TextView status = view.findViewById(R.id.tv_status);
        final int signingState = signee.getSigningState();
        switch (signingState) {
            case 0:
                status.setText(R.string.VOID);
                break;
            case 1:
                status.setText(R.string.WAITING_TO_SIGN);
                break;
            case 2:
                User2 actor = signee.getActor();
                if (actor.isMyself()) {
                    status.setText(R.string.YOUR_TURN);
                } else {
                    status.setText(R.string.SIGNING);
                }
                break;
            case 4:
                status.setText(R.string.Signed);
                break;
            case 3:
                status.setText(R.string.DECLINED);
                break;
            case 5:
                status.setText(R.string.CANCELED);
                break;
        }
        return view;
    }

    public interface ActionListener2 {
        public void onSignClicked(View view);

        public void onDeclineClicked(View view);
    }
}
