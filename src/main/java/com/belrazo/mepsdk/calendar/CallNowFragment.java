/*
 * Screen where the user types a meeting title, picks invitees and starts either a one-to-one audio
 * call or a meeting. onCreate reads the arguments, builds the contact list controller and the
 * default title, and hands the preselected invitees to a CallNowPresenterImpl. onViewCreated then
 * attaches the fragment as the presenter's view, and the presenter at once pushes those invitees
 * back through showInvitees. The Start button asks for microphone and camera permission, then
 * passes the title, the binder from the arguments, the call options and the current contacts to
 * presenter.startMeet. The presenter answers through the CallNowView callbacks, and onDestroyView
 * and onDestroy detach it and clean it up.
 */
package com.belrazo.mepsdk.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.CallStarter;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class CallNowFragment extends BaseFragment implements ActionBarProvider, CallNowView, ContactListController.ContactListListener, View.OnClickListener {
    /**
     * Container the contact list controller draws the invitees into; looked up and attached in
     * onViewCreated.
     */
    protected LinearLayout membersLayout;
    private ActionBarView actionBar;
    private EditText meetNumberInput;
    /**
     * Holds the current invitee list; created in onCreate so it already exists when onViewCreated
     * attaches it and when showInvitees fills it.
     */
    private ContactListController memberSelector;

    private CallNowPresenter presenter;
    /**
     * Read from the "arg_video_enabled" argument, false when absent; copied into the call options
     * and into the live meet flags in onMeetReady.
     */
    private boolean videoEnabled;
    /**
     * Built in onCreate from the user's first name, or the full name when the first name is empty,
     * through the _Meet string; it prefills the input and replaces an emptied input at start.
     */
    private String defaultMeetTitle;

    public CallNowFragment() {
        super();
    }

    /**
     * When a live meet is already running, this shows the "unable to start" alert instead of
     * starting, since makeCall is false here; otherwise it goes on to the permission request.
     */
    private void startOrJoinMeet() {
        boolean makeCall = false;
        if (!makeCall && LiveMeetManager.isMeetRunning()) {
            showMeetError(makeCall);
        } else {
            checkPermissionsAndStart();
        }
    }

    /**
     * The flag picks the join or the start message; the dialog gets no click handler.
     */
    private void showMeetError(boolean makeCall) {
        MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(), BinderSdkController.getLocalizedString(makeCall ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet), null);
    }

    /**
     * Returns the binder passed as the parceled "UserBinderVO" argument, or null when there are no
     * arguments or no such key.
     */
    private UserBinder getBinderFromArguments() {
        if(getArguments() != null && getArguments().containsKey("UserBinderVO")) {
            return ((BinderVO)Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toBinder();
        }
        return null;
    }
    /**
     * The callback runs only after RECORD_AUDIO and CAMERA are granted; when the activity is gone,
     * requestPermissions returns without calling it, so nothing starts.
     */
    private void checkPermissionsAndStart() {
        requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                String meetNumber = meetNumberInput.getText().toString();
                // A cleared input falls back to the default title rather than sending an empty
                // one.
                if (StringUtils.isEmpty(meetNumber)) {
                    meetNumber = defaultMeetTitle;
                }
                ViewUtils.hideKeyboardForView(getActivity(), meetNumberInput);
                // Both objects are created in onCreate; the guard skips the start if either is
                // missing.
                if(presenter != null && memberSelector != null) {
                    CallStarter.CallOptions callOptions = new CallStarter.CallOptions();
                    callOptions.isAudioOnly = true;
                    callOptions.isVideoCall = videoEnabled;
                    // The group flag comes from the session callback; the presenter passes it on
                    // when it starts a meeting session.
                    callOptions.isGroupCall = SessionManager.getInstance().getSessionCallback().isGroupSession();
                    callOptions.binder = getBinderFromArguments();
                    presenter.startMeet(meetNumber,getBinderFromArguments(),callOptions,memberSelector.getContacts());
                }
            }
        });
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean fullscreen) {
        return new ActionBarConfig () {
            @Override
            public void configureActionBar(ActionBarView view) {
                actionBar = view;
                view.setTitle(R.string.Call);
                view.setRightText(R.string.Start);
                view.setLeftText(R.string.Cancel);
            }
        };
    }

    @Override
    public void onMeetReady() {
        LiveMeetManager.getInstance().setMeetFlagsFor(true, videoEnabled);
        NavigationHelper.startLiveMeetMode2Bundle(BinderSdkController.getAppContext(), null);
    }

    @Override
    public void showInvitees(List<ContactInfo> contactInfoList) {
        memberSelector.setContacts(contactInfoList,true);
        presenter.checkPresence(memberSelector.getContacts());
    }

    @Override
    public void showConnecting() {
        ProgressHud.show(getActivity(), BinderSdkController.getLocalizedString(R.string.Connecting));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100: {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<ContactInfo> contacts = data.getParcelableArrayListExtra("contacts");
                    if (contacts != null) {
                        memberSelector.addContacts(contacts);
                        presenter.checkPresence(memberSelector.getContacts());// refresh presence status list
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public void onContactRemoved(ContactInfo contactInfo) {
    }

    @Override
    public void onContactViewClick(View v) {
        startActivityForResult(InviteActivity.createIntent(getActivity(), memberSelector.getContacts(), true, presenter.isMeetEnabled()), 100);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btn_right_text == viewId) {
            startOrJoinMeet();
        } else if (R.id.btn_left_text == viewId) {
            onClose();
        }
    }

    @Override
    public void onClose() {
        ViewUtils.hideKeyboardForView(getActivity(), meetNumberInput);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<IdTitlePair> users = null;
        if(getArguments() != null) {
            videoEnabled = getArguments().getBoolean("arg_video_enabled", false);
            if(getArguments().containsKey("invitees")) {
                // The presenter turns only ReminderVO entries of this parceled list into contacts.
                users = Parcels.unwrap(getArguments().getParcelable("invitees"));
            }
        }

        memberSelector = new ContactListController(getActivity(), 0, false, this);
        memberSelector.setAdapterSelected(false);

        String title = MyProfileInteractorImpl.getInstance().getSettings().getFirstName();
        if(TextUtils.isEmpty(title)) {
            title = MyProfileInteractorImpl.getInstance().getSettings().getName();
        }
        defaultMeetTitle = BinderSdkController.getFormattedString(R.string._Meet, new Object[]{title});

        presenter = new CallNowPresenterImpl();
        presenter.bindModel(users);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_call_now, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null)
            presenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(meetNumberInput != null && !TextUtils.isEmpty(meetNumberInput.getText().toString()) ) {
            actionBar.setRightTextEnabled(true);
        }
        ViewUtils.showKeyboardDelayed(meetNumberInput, getActivity(), 300);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meetNumberInput = (EditText) view.findViewById(R.id.et_meet_number);
        meetNumberInput.setText(defaultMeetTitle);
        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        memberSelector.attachContainer(membersLayout);
        if (presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void showStarting() {
        ProgressHud.show(getActivity(), BinderSdkController.getLocalizedString(R.string.Starting));
    }

    @Override
    public void onPresenceLoaded(List<ContactInfo> contactInfos) {
        if (contactInfos == null || contactInfos.size() <= 0 || memberSelector == null) {
            return;
        }
        memberSelector.refresh();
    }

    @Override
    public void openCallWithUser(User2 peer) {
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new UserImpl(peer));
        NavigationHelper.startLiveMeetWithMeet(getContext(), (Meet)null, args);
    }

    /**
     * Asks for microphone and camera under request code 8210 through the base fragment's
     * permission helper; a missing activity returns without calling the callback.
     */
    private void requestPermissions(PermissionHelper.PermissionCallback callback) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionList.add(Manifest.permission.CAMERA);
        mPermissionHelper.requestPermissions(activity, permissionList.toArray(new String[0]), 8210, callback);
    }

}
