/*
 * Shows how to join the meeting by phone: the dial-in location and number, meeting id, participant
 * number and password. A DialInPresenterImpl is created in onCreate with the last saved location
 * and number, and attached in onViewCreated, at which point it pushes every value into this view's
 * setters. It is detached in onDestroyView and cleaned up and dropped in onDestroy. Tapping the
 * number asks for confirmation; the presenter then builds the full dial string and calls back into
 * startDialing, which requests call permission before launching the call. The location row opens a
 * region picker with request code 11, and the picked pair is saved and shown when the picker
 * returns.
 */
package com.belrazo.binder.ui.meet.region;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;

import org.apache.commons.lang3.StringUtils;

public class DialInFragment extends BaseFragment implements DialInView, ActionBarProvider, View.OnClickListener {

    private TextView locationView;
    private TextView numberView;
    private TextView meetIdView;
    private TextView meetInfoView;
    private DialInPresenter presenter;
    private TextView participantNumberView;
    private LinearLayout passwordLayout;
    private TextView passwordView;

    @Override
    public ActionBarConfig getActionBarConfig(boolean isVisible) {
        // The bar has a title and a right-hand "Close" text button, and the left button is hidden.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Dial_in);
                actionBarView.hideLeftButton();
                actionBarView.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void setParticipantNumber(String number) {
        // A null view or an empty number is ignored, so the previous text stays on screen.
        if (participantNumberView != null && !StringUtils.isEmpty(number)) {
            participantNumberView.setText(number);
        }
    }

    /**
     * The clicked view is the number TextView; its current text is what gets dialled. If the
     * presenter has already been released when the user confirms, nothing happens.
     */
    public void onCallNumberClicked(View v) {
        if (v == null) {
            return;
        }
        final String number = ((TextView) v).getText().toString();
        if (StringUtils.isEmpty(number)) {
            return;
        }
        PackageManager packageManager = BinderSdkController.getAppContext().getPackageManager();
        ApplicationInfo applicationInfo = BinderSdkController.getAppContext().getApplicationInfo();
        String appName = packageManager.getApplicationLabel(applicationInfo).toString();
        // The message is the dial confirmation, a line break, then the return hint formatted with
        // this app's label from the package manager.
        String message = getString(R.string.Dial_confirm) + "\n" + String.format(getString(R.string.Dial_return), appName);

        MXAlertDialog.showConfirm(getActivity(), null, message,
                R.string.Dial, new MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (presenter != null) {
                            presenter.dialNumber(number);
                        }
                    }

                    @Override
                    public void onAction() {
                    }
                });
    }

    @Override
    public void startDialing(String number) {
        if (StringUtil.isNullOrEmpty(number)) {
            return;
        }
        // The number comes from the presenter with comma pauses and an encoded "#", so the phone
        // app keys in the meeting id after the call connects.
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The call only starts once permission is granted; a failure is ignored and no call is
        // made.
        requestCallPermission(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                startActivity(intent);
            }

            @Override
            public void onFailed(MeetError meetError) {

            }
        });
    }

    @Override
    public void setMeetId(String meetId) {
        if (meetIdView != null && !StringUtil.isNullOrEmpty(meetId)) {
            // Inserts a space after every group of three characters, for example "123456789"
            // becomes "123 456 789 " and "1234567" becomes "123 456 7".
            meetIdView.setText(meetId.replaceAll("(.{3})", "$1 "));
        }
    }

    @Override
    public void setLocation(String location, String number) {
        // Location and number are updated independently, and an empty value keeps the existing
        // text.
        if (locationView != null && !StringUtils.isEmpty(location)) {
            locationView.setText(location);
        }

        if (numberView != null && !StringUtils.isEmpty(number)) {
            numberView.setText(number);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 matches the region picker opened in onClick. The picked pair is saved
        // first, so the next onCreate reads it back through getLastCallIn, and then it is shown.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            String location = (String) data.getExtras().get("extra_key_location");
            String number = (String) data.getExtras().get("extra_key_number");
            LiveMeetManager.saveLastCallIn(getContext(), location, number);
            setLocation(location, number);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            onClose();
        } else if (id == R.id.layout_location) {
            Bundle bundle = new Bundle();
            // The current location and number are passed to the picker so it can mark the entry
            // already chosen.
            if (locationView != null) {
                bundle.putString("extra_key_location", locationView.getText().toString());
                bundle.putString("extra_key_number", numberView.getText().toString());
            }
            ToastUtil.startActivityForResult(getActivity(), this,
                    11,
                    NavigationHelper.getActivityClass(8),
                    SelectRegionFragment.class.getName(),
                    bundle);
        } else if (id == R.id.tv_number) {
            onCallNumberClicked(v);
        }
    }

    private void onClose() {
        ToastUtil.closeActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view; it only stores the saved selection here and fills
        // in the screen when attachView is called.
        this.presenter = new DialInPresenterImpl();
        String[] selection = LiveMeetManager.getLastCallIn(getContext());
        presenter.bindModel(selection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dial_in, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching stops the presenter from calling setters on views that are being
            // destroyed; the presenter itself lives on until onDestroy.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup must finish before attachView, because attachView calls the setters
        // straight away.
        mRootView.findViewById(R.id.layout_location).setOnClickListener(this);
        locationView = (TextView) mRootView.findViewById(R.id.tv_location);
        numberView = (TextView) mRootView.findViewById(R.id.tv_number);
        numberView.setOnClickListener(this);
        meetIdView = (TextView) mRootView.findViewById(R.id.tv_meet_id);
        participantNumberView = (TextView) mRootView.findViewById(R.id.tv_participant_number);

        meetInfoView = (TextView) mRootView.findViewById(R.id.tv_meet_info);
        meetInfoView.setText(BinderSdkController.getLocalizedString(R.string.information));

        passwordLayout = (LinearLayout) mRootView.findViewById(R.id.dial_in_password_layout);
        passwordView = (TextView) mRootView.findViewById(R.id.tv_meeting_password);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void setPassword(String password) {
        // The password row is hidden when there is no password. passwordLayout is not
        // null-checked, so this relies on being called after onViewCreated.
        passwordLayout.setVisibility(StringUtil.isNullOrEmpty(password) ? View.GONE : View.VISIBLE);
        passwordView.setText(StringUtil.isNullOrEmpty(password) ? "" : password);
    }

    /**
     * Without an attached activity nothing is requested and the callback never runs; with a null
     * callback the permission is still requested but nothing follows a grant.
     */
    public void requestCallPermission(final Callback<Void> callback) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        PermissionHelper.PermissionCallback permissionCallback = null;
        if (callback != null) {
            permissionCallback = new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionsGranted(int requestCode) {
                    callback.onCompleted(null);
                }
            };
        }
        mPermissionHelper.requestPermission(activity, 20230, permissionCallback);
    }
}
