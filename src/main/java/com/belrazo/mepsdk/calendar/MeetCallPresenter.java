/*
 * Serves as the view for a CallNowPresenter in order to start a meet immediately.
 * startWithPermissions requests microphone and camera access based on the call options, and once
 * access is granted it builds an instance and calls connect, which asks the presenter to start the
 * meet with the title, binder, options and contacts. The presenter reports progress and errors
 * back through the activity. onMeetReady copies the audio and video flags into the live-meet
 * manager and then opens the live-meet screen, while openCallWithUser opens it with a peer user in
 * the bundle.
 */
package com.belrazo.mepsdk.calendar;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.CallStarter;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;

import java.util.ArrayList;
import java.util.List;

/**
 * Some view callbacks here are left empty, so invitee lists, presence results and close events are
 * ignored.
 */
public class MeetCallPresenter implements CallNowView {
    private Activity activity;
    private CallNowPresenter presenter;
    private String title;
    private CallStarter.CallOptions callInfo;
    private List<ContactInfo> contacts;

    public MeetCallPresenter(Activity activity, String title, CallStarter.CallOptions callInfo,
                             List<ContactInfo> contacts) {
        this.activity = activity;
        // A null title becomes the localized Meet string formatted with the current user's profile
        // name. startWithPermissions always passes null, so calls started from there always use
        // this default.
        this.title = title != null ? title : BinderSdkController.getFormattedString(R.string._Meet,
                MyProfileInteractorImpl.getInstance().getSettings().getName());
        this.callInfo = callInfo;
        this.contacts = contacts;
        // The presenter is created and attached during construction, so connect can be called as
        // soon as the constructor returns.
        this.presenter = new CallNowPresenterImpl();
        // No invitees are bound, so the presenter starts the meet from the call options'
        // binder in connect().
        this.presenter.bindModel(null);
        this.presenter.attachView(this);
    }

    @Override
    public void onMeetReady() {
        // The flags come from the same call options used to start the meet and are set before the
        // live-meet screen is opened.
        LiveMeetManager.getInstance().setMeetFlagsFor(callInfo.isAudioOnly, callInfo.isVideoCall);
        NavigationHelper.startLiveMeetMode2Bundle(BinderSdkController.getAppContext(), null);
    }

    @Override
    public void showInvitees(List<ContactInfo> invitees) {

    }

    @Override
    public void onPresenceLoaded(List<ContactInfo> newLoadedCalendarInfo) {

    }

    @Override
    public void showError(String errorMsg) {
        // Errors appear as a long toast on the activity given at construction.
        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        ProgressHud.showSpinner(activity);
    }

    @Override
    public void showStarting() {
        ProgressHud.show(activity, BinderSdkController.getLocalizedString(R.string.Starting));
    }

    @Override
    public void showConnecting() {
        ProgressHud.show(activity, BinderSdkController.getLocalizedString(R.string.Connecting));
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss2();
    }

    @Override
    public void onClose() {

    }

    @Override
    public void openCallWithUser(User2 user) {
        Bundle bundle = new Bundle();
        // The peer is wrapped in UserImpl under the call_peer_user key, and the screen is started
        // from the application context rather than from the activity.
        bundle.putParcelable("call_peer_user", new UserImpl(user));
        NavigationHelper.startLiveMeetWithMeet(activity.getApplicationContext(), null, bundle);
    }

    public void connect() {
        // callInfo must be non-null here; its binder is passed separately alongside the full
        // options.
        presenter.startMeet(title, callInfo.binder, callInfo, contacts);
    }

    public static void startWithPermissions(Activity activity,
                                            PermissionHelper permissionHelper,
                                            CallStarter.CallOptions callInfo,
                                            List<ContactInfo> contacts) {
        // A null activity or permission helper makes this return without starting anything.
        // callInfo is read without a check and must be non-null.
        if (activity == null || permissionHelper == null) {
            return;
        }

        final List<String> permissions = new ArrayList<>();
        // Audio-only calls ask only for the microphone and video calls for the microphone and the
        // camera; with neither flag the request carries an empty array.
        if (callInfo.isAudioOnly || callInfo.isVideoCall) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (callInfo.isVideoCall) {
            permissions.add(Manifest.permission.CAMERA);
        }

        // The callback handles only the granted case, so a denied request starts no meet. Each
        // grant builds a new presenter instance.
        permissionHelper.requestPermissions(
                activity,
                permissions.toArray(new String[0]),
                8210,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode) {
                        MeetCallPresenter callPresenter = new MeetCallPresenter(activity,
                                null, callInfo, contacts);
                        callPresenter.connect();
                    }
                });
    }

}
