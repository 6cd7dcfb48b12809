/*
 * Shows the screen for joining a meet or waiting for its host to admit the user. It moves between
 * three states held in the state field. onViewCreated reads the arguments bundle to pick the
 * starting state, then binds the presenter to the binder and attaches itself as the view. The
 * presenter then drives the screen through the WaitingRoomView methods as the join proceeds. The
 * WaitingRoomMinimizer singleton runs the ten-minute wait timeout and can swap this screen for a
 * floating overlay that carries the same arguments. onResume applies the same ten-minute limit
 * using waitStartTime.
 */
package com.belrazo.binder.ui.meet.waitingroom;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

public class WaitingRoomFragment extends BaseFragment implements WaitingRoomView, ActionBarProvider,
        TextWatcher, View.OnClickListener, WaitingRoomMinimizer.WaitingTimeoutListener {

    // 1: waiting for the host, 2: host not available, 3: entering a name to join
    private int state;
    private LinearLayout joinLayout;
    private EditText nameEdit;
    private Button enterButton;
    private LinearLayout waitingLayout;
    private TextView joinStatusText;
    private ImageView statusImage;
    private TextView waitingRoomTitle;
    private ActionBarView actionBar;
    private Bundle arguments;
    private WaitingRoomPresenter presenter;
    private TaskVO binderObject;
    /**
     * Milliseconds at which waiting began. Zero means waiting never started, and onResume then
     * skips its timeout check.
     */
    private long waitStartTime;
    /**
     * Read from the sessioncode argument. joinMeetWithName does nothing while it is empty.
     */
    private String sessionCode;
    private TextView waitText;

    /**
     * Reads the code again from the arguments and passes it to checkJoin, which looks up the
     * binder before any join is tried.
     */
    private void joinWithSessionCode() {
        if(arguments != null && presenter != null) {
            String code = arguments.getString("sessioncode");
            presenter.checkJoin(code);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean b) {
        // The host calls this whenever it builds the action bar. The bar is kept so that
        // onHostNotAvailable and onViewCreated can change it later. Cancel is shown by default,
        // but state 2 hides it in favour of Close, and state 3 hides the right text.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBar = actionBarView;
                actionBarView.setLeftText(R.string.Cancel);
                if(state == 3) {
                    actionBarView.hideRightText();
                    actionBarView.setTitle(R.string.Join);
                } else if(state == 2) {
                    actionBarView.setTitle(R.string.waiting_room);
                    actionBarView.hideLeftText();
                    actionBarView.setRightText(R.string.Close);
                } else {
                    actionBarView.setTitle(R.string.waiting_room);
                }
                // Every action bar button click goes to onClick, which tells the buttons apart by
                // view id.
                actionBarView.setOnClickListener(WaitingRoomFragment.this);
            }
        };
    }

    /**
     * The presenter calls this once the roster shows this user approved. An empty name field joins
     * by meet id alone, and a filled one joins under that name. Nothing happens without a session
     * code.
     */
    @Override
    public void joinMeetWithName() {
        if(presenter != null && !TextUtils.isEmpty(sessionCode)) {
            String name = nameEdit.getText().toString();
            if(TextUtils.isEmpty(name)) {
                presenter.joinMeet(sessionCode);
            } else {
                presenter.joinMeetWithName(name, sessionCode);
            }
        }
    }

    /**
     * Shows no prompt. It joins at once with whatever the name field holds, which may be empty,
     * using the code the caller passes rather than the sessionCode field.
     */
    @Override
    public void promptForName(String code) {
        if(presenter != null) {
            String name = nameEdit.getText().toString();
            presenter.joinMeetWithName(name, code);
        }
    }

    /**
     * Removes the overlay and cancels the timeout first, so the timer cannot later mark the host
     * unavailable. Then it applies the audio and video flags from the arguments (false when
     * absent), opens the live meet screen and finishes this one.
     */
    @Override
    public void onMeetJoined() {
        WaitingRoomMinimizer.getInstance().hide();
        WaitingRoomMinimizer.getInstance().cancelTimeout();
        if(arguments != null) {
            LiveMeetManager.getInstance().setMeetFlagsFor(arguments.getBoolean("isAudioOn", false),
                    arguments.getBoolean("isVideoOn", false));
        }

        NavigationHelper.startLiveMeetMode2Bundle(BinderSdkController.getAppContext(), null);
        ToastUtil.finishStackActivity(getActivity());
    }

    /**
     * Also reached from the minimizer's timeout and from onJoinDenied. It moves to state 2, swaps
     * Cancel for Close, leaves the waiting room through the presenter and shows the unavailable
     * image.
     */
    @Override
    public void onHostNotAvailable() {
        state = 2;
        if(actionBar != null) {
            actionBar.hideLeftText();
            actionBar.setRightText(R.string.Close);
        }
        if(presenter != null) {
            presenter.leaveMeetRoom();
        }
        statusImage.setImageResource(R.drawable.host_not_available);
        // Both texts name the binder owner, so they are only filled when a binder is known.
        if(binderObject != null) {
            waitText.setText(String.format(
                    BinderSdkController.getLocalizedString(R.string.host_not_available), binderObject.toBinder().getOwner().getName()));
            joinStatusText.setText(
                    String.format(BinderSdkController.getLocalizedString(R.string.x_may_be_busy_at_the_moment), binderObject.toBinder().getOwner().getName()));
        }
    }

    /**
     * Maps server codes to messages: 404 and 406 mean a bad meet id, 60010 means not started,
     * 60020 means ended, 3000 means a network problem and 403 means locked. Any other code shows
     * no dialog.
     */
    @Override
    public void showJoinError(int errorCode, String errorMsg) {
        String whichError = null;
        if(errorCode == 404 || errorCode == 406) {
            whichError = BinderSdkController.getLocalizedString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        } else if(errorCode == 60010) {
            whichError = BinderSdkController.getLocalizedString(R.string.The_Meet_has_not_started);
        } else if(errorCode == 60020) {
            whichError = BinderSdkController.getLocalizedString(R.string.Meet_ended);
        } else if(errorCode == 3000) {
            whichError = BinderSdkController.getLocalizedString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
        } else if(errorCode == 403) {
            whichError = BinderSdkController.getLocalizedString(R.string.meet_is_locked);
        }
        if(whichError != null) {
            MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(), whichError, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUiUtils.requestOverlayPermission(this);
    }

    @Override
    public void onClick(View view) {
        // btn_enter starts the lookup. Cancel leaves the room, stops the timeout and closes the
        // screen. btn_right_image minimizes to the overlay. Close just closes the screen and stops
        // the timeout.
        if(view.getId() == R.id.btn_enter) {
            joinWithSessionCode();
        } else if(view.getId() == R.id.btn_left_text) {
            if(presenter != null) {
                presenter.leaveMeetRoom();
            }
            WaitingRoomMinimizer.getInstance().cancelTimeout();
            ToastUtil.finishStackActivity(getActivity());
        } else if(view.getId() == R.id.btn_right_image) {
            // Saves the binder into the arguments so that the fragment reopened from the overlay
            // finds it and starts in state 1, unless type is 2.
            if (binderObject != null)
                arguments.putParcelable("BinderObjectVO", Parcels.wrap(binderObject));

            // The timeout is not cancelled here, so it keeps running while the screen is
            // minimized.
            WaitingRoomMinimizer.getInstance().show(arguments);
            ToastUtil.finishStackActivity(getActivity());
        } else if(view.getId() == R.id.btn_right_text) {
            ToastUtil.finishStackActivity(getActivity());
            WaitingRoomMinimizer.getInstance().cancelTimeout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_anonymous_waiting_room, container, false);
        // The presenter is only created here. It gets its model and view later, in onViewCreated.
        presenter = new WaitingRoomPresenterImpl();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the room controller held by the presenter.
        if(presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses the meet's floating window whenever this screen returns to the front.
        MeetFloatManager.getInstance().dismiss();
        // For example, waiting that started at time t and resumes at t + 600000 ms or later, still
        // in state 1, switches to host not available. A zero waitStartTime means waiting never
        // began, and the check is skipped.
        if(state == 1 && System.currentTimeMillis() - waitStartTime >= 1000 * 60 * 10
                && waitStartTime > 0) {
            onHostNotAvailable();
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Enter is enabled only when the text has a non-blank character. Three spaces trim to
        // empty, so the button stays disabled.
        if(TextUtils.isEmpty(charSequence)) {
            enterButton.setEnabled(false);
        } else if(!TextUtils.isEmpty(charSequence.toString().trim())) {
            if(!enterButton.isEnabled()) enterButton.setEnabled(true);
        } else {
            enterButton.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arguments = getArguments();
        joinLayout = (LinearLayout) mRootView.findViewById(R.id.anonymous_join_layout);
        waitingLayout = (LinearLayout) mRootView.findViewById(R.id.waiting_layout);
        waitingRoomTitle = (TextView) mRootView.findViewById(R.id.waiting_room_title);

        nameEdit = (EditText) mRootView.findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(this);

        enterButton = (Button) mRootView.findViewById(R.id.btn_enter);
        enterButton.setOnClickListener(this);

        joinStatusText = (TextView) mRootView.findViewById(R.id.tx_join_status);
        statusImage = (ImageView) mRootView.findViewById(R.id.status_img);
        waitText = (TextView) mRootView.findViewById(R.id.tx_wait);
        // The minimizer is a singleton holding one listener, so the newest fragment replaces any
        // earlier one as the timeout target.
        WaitingRoomMinimizer.getInstance().setListener(this);

        // Unwraps the TaskVO stored under BinderObjectVO, which onClick also writes before
        // minimizing.
        Parcelable feedObject = super.getArguments().getParcelable("BinderObjectVO");
        binderObject = (TaskVO) Parcels.unwrap(feedObject);
        sessionCode = arguments.getString("sessioncode");
        // Type 2 goes straight to host not available. Otherwise a binder means waiting (state 1),
        // and a session code alone means name entry (state 3). With none of these, state stays 0
        // and the layouts are left as inflated.
        int type = arguments.getInt("type", 1);
        if(type == 2) {
            state = 2;
            waitingLayout.setVisibility(View.VISIBLE);
            joinLayout.setVisibility(View.GONE);
            onHostNotAvailable();
        } else if(binderObject != null) {
            state = 1;
            waitStartTime = System.currentTimeMillis();
            // actionBar is null if the host has not configured the bar yet. In that case the right
            // button is not shown here.
            if(actionBar != null) {
                actionBar.showRightText();
            }
            waitingLayout.setVisibility(View.VISIBLE);
            joinLayout.setVisibility(View.GONE);
            joinStatusText.setText(String.format(BinderSdkController.getLocalizedString(R.string.x_has_been_notified), binderObject.toBinder().getOwner().getName()));
            // Has no effect if a timeout is already pending, so reopening the screen does not
            // restart the count.
            WaitingRoomMinimizer.getInstance().startTimeout();
        } else if(arguments != null && !TextUtils.isEmpty(sessionCode)) {
            state = 3;
            waitingRoomTitle.setText(arguments.getString("topic", ""));
            joinLayout.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.GONE);
        }
        if(presenter != null) {
            // bindModel must run before attachView: attachView subscribes to room users only when
            // bindModel has created a room controller, and a null binder creates none.
            presenter.bindModel(binderObject == null ? null : binderObject.toBinder());
            presenter.attachView(this);
        }
    }

    @Override
    public void onJoinDenied() {
        onHostNotAvailable();
    }

    @Override
    public void closeWaitingRoom() {
        ToastUtil.finishStackActivity(getActivity());
    }

    @Override
    public void showJoinFailedDialog() {
        MXAlertDialog.showMessageDialog(BinderSdkController.getAppContext(),
                BinderSdkController.getLocalizedString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                R.string.OK, null);
    }

    @Override
    public void onSessionFound(String sessionCode, Binder2 binder) {
        if(presenter != null) {
            presenter.joinBinderMeet(sessionCode, binder, nameEdit.getText().toString());
        }
    }

    @Override
    public void onWaitingRoomEntered(Binder2 binder, String sessionCode) {
        state = 1;
        if (binderObject == null) {
            binderObject = new TaskVO();
            binderObject.setBinder(binder);
        }
        WaitingRoomMinimizer.getInstance().startTimeout();
        waitStartTime = System.currentTimeMillis();
        if(actionBar != null) {
            actionBar.showRightText();
        }
        waitingLayout.setVisibility(View.VISIBLE);
        joinStatusText.setText(String.format(BinderSdkController.getLocalizedString(R.string.x_has_been_notified), binderObject.toBinder().getOwner().getName()));
        joinLayout.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
