/*
 * Collects a password and registers the account with it. On creation it clears the client session,
 * binds to the activity-scoped OnBoardingViewModel and watches its register status and
 * organization. Once the view exists it queues a task that loads the organization and terms URL
 * when the connection is up. The organization feeds rules to MXPasswordView, whose valid and
 * invalid callbacks toggle the create button. Pressing create checks the connection, then either
 * registers directly or shows the terms dialog first; a SUCCESS register status pushes the profile
 * screen.
 */
package com.belrazo.mepwl.onboarding.password;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.domain.Interactor;
import com.belrazo.mepsdk.helper.ConnectionHelper;
import com.belrazo.mepsdk.widget.MXPasswordView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.mepwl.onboarding.profile.CustomProfileFragment;
import com.belrazo.util.Log;

import java.net.URL;

public class CreatePasswordFragment extends Fragment implements View.OnClickListener,
        TermsDialogFragment.TermsListener, MXPasswordView.OnPasswordVerifyListener, BaseActivity.BackPressHandler,
        ConnectionHelper.Callback {

    /**
     * Tag the terms dialog is shown under, and looked up by again in onCreate, so a dialog
     * restored after recreation gets its listener back.
     */
    private static final String TAG_TERMS = "dlg_terms";

    private static final String TAG = "CreatePass";

    /**
     * Activity-scoped, so it outlives this fragment; callbacks added in onCreate must be removed
     * in onDestroy.
     */
    private OnBoardingViewModel viewModel;

    /**
     * Created in onCreate and cancelled in onDestroy; onViewCreated relies on it already existing.
     */
    private ConnectionHelper taskRunner;

    private CreatePasswordTask createTask;
    private MXPasswordView passwordView;

    private Button createButton;

    // Loads the data this screen needs once the connection is up
    private class CreatePasswordTask extends Interactor<Void, Void> {

        public CreatePasswordTask() {
            super(null);
        }

        @Override
        public void execute(Void input) {
            // Guards the task against running when the view model was never set.
            if (viewModel != null) {
                viewModel.loadOrganization();
                viewModel.loadTermsUrl();
            }
        }
    }

    /**
     * Hands the organization value to the password view so its rules follow it; guarded because
     * the organization can change before onViewCreated sets passwordView.
     */
    private void updatePasswordRules() {
        if (passwordView != null) {
            passwordView.setPasswordRuleVos(viewModel.getOrganization().get());
        }
    }

    /**
     * INIT shows the loading hud; any other status, null included, dismisses it, and only SUCCESS
     * moves on to the profile screen.
     */
    private void handleViewModelStatus() {
        OnBoardingViewModel.OperationStatus status = viewModel.getRegisterStatus().get();
        if (status == OnBoardingViewModel.OperationStatus.INIT) {
            ProgressHud.showLoading(getContext(), false);
        } else {
            ProgressHud.dismiss();
            if (status == OnBoardingViewModel.OperationStatus.SUCCESS) {
                showProfileFragment();
            }
        }
    }

    /**
     * One callback serves both observables and tells them apart by comparing the sender's identity
     * with each view model field.
     */
    private Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == viewModel.getRegisterStatus()) {
                handleViewModelStatus();
            } else if (sender == viewModel.getOrganization()) {
                // The organization arriving ends the loading started for it, then the rules are
                // refreshed.
                ProgressHud.dismiss();
                updatePasswordRules();
            }
        }
    };

    /**
     * The keyboard is hidden first; without a connection an error dialog appears and nothing is
     * registered.
     */
    private void performCreate() {
        AppUiUtils.hideSoftKeyboard(getContext(), passwordView);
        if (SdkHolder.getSdk().getConnectionState() != BinderSdkApi.ConnectionState.CONNECTED) {
            showError();
            return;
        }
        URL policyUrl = viewModel.getTermsUrl().get();
        Log.i(TAG, "performCreate: policyUrl={}", policyUrl);
        // terms have to be accepted first when a policy URL is present
        if (policyUrl == null) {
            createAccount();
        } else {
            showTermsDialog();
        }
    }

    /**
     * Reached directly from performCreate or from onAgreeTerms, and reads the password from the
     * view at that moment.
     */
    private void createAccount() {
        if (viewModel != null) {
            viewModel.register(viewModel.getDomain(), passwordView.getPassword(), viewModel.getEmail());
        }
    }

    /**
     * Adds the profile screen over this one on the back stack; commitAllowingStateLoss keeps the
     * commit from throwing if the status change arrives after the activity saved its state.
     */
    private void showProfileFragment() {
        FragmentManager fm = getFragmentManager();
        CustomProfileFragment fragment = new CustomProfileFragment();
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.fragment_container, fragment, "CustomProfileFragment");
        trans.addToBackStack(null);
        trans.commitAllowingStateLoss();
    }

    private void showTermsDialog() {
        TermsDialogFragment dialog = new TermsDialogFragment();
        dialog.setListener(this);
        // Uses the child manager and TAG_TERMS so onCreate can find this dialog again.
        dialog.show(getChildFragmentManager(), TAG_TERMS);
    }

    /**
     * Generic error dialog; its OK action does nothing beyond what the dialog does itself.
     */
    private void showError() {
        MXAlertDialog.showTitledMessageDialog(getActivity(),
                getString(R.string.Something_went_wrong),
                getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue),
                R.string.OK,
                new MXAlertDialog.ActionCallback() {
                    @Override
                    public void onAction() {
                    }
                });
    }

    /**
     * ConnectionHelper reports here after a retry; the spinner from onRetryStarted is dismissed
     * and a failure shows the error dialog.
     */
    @Override
    public void onConnectResult(boolean success) {
        Log.i(TAG, "onPostTry: success={}", success);
        ProgressHud.dismiss();
        if (!success) {
            showError();
        }
    }

    @Override
    public void onRetryCancelled() {
        Log.i(TAG, "onTryCancelled: ");
        ProgressHud.dismiss();
    }

    @Override
    public void onRetryStarted() {
        Log.i(TAG, "onPreTry: ");
        ProgressHud.showSpinner(getContext());
    }

    @Override
    public void onAgreeTerms() {
        createAccount();
    }

    @Override
    public boolean handleBackPress() {
        Log.i(TAG, "onBack: ");
        PreferenceUtils.openFile(getContext(), "register_uri");
        return false;
    }

    @Override
    public void onViewTermsPolicies() {
        // Opens the same URL whose presence made performCreate show the dialog.
        final URL policyUrl = viewModel.getTermsUrl().get();
        ViewUtils.openUrl(getContext(), policyUrl);
    }

    /**
     * Invalid input disables create; the button is null only before onViewCreated.
     */
    @Override
    public void onPasswordInvalid() {
        if (createButton != null) {
            createButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create) {
            performCreate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_pass, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createButton = view.findViewById(R.id.btn_create);
        createButton.setOnClickListener(this);
        // Disabled until the password view first reports valid input.
        createButton.setEnabled(false);
        passwordView = view.findViewById(R.id.password_view);
        passwordView.setOnPasswordVerifyListener(this);

        // Created on each view creation and run by taskRunner once connected, so the organization
        // and terms URL load before create is usable.
        createTask = new CreatePasswordTask();
        taskRunner.runWhenConnected(createTask, null);
    }

    @Override
    public void onPasswordValid() {
        if (createButton != null) {
            createButton.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears any existing session before the view model is touched.
        MEPClientInternal.clearSession();
        TermsDialogFragment dialog = (TermsDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_TERMS);
        if (dialog != null) {
            dialog.setListener(this);
        }
        // Scoped to the activity, so other onboarding screens share this view model's state.
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.getRegisterStatus().addOnPropertyChangedCallback(propertyCallback);
        viewModel.getOrganization().addOnPropertyChangedCallback(propertyCallback);

        // This fragment gets the connection callbacks that drive the spinner and error dialog.
        taskRunner = new ConnectionHelper(this, 10);
    }

    @Override
    public void onDestroy() {
        // Cancels pending work, then detaches the callbacks so the longer-lived view model stops
        // calling into a destroyed fragment.
        taskRunner.cancel();
        viewModel.getRegisterStatus().removeOnPropertyChangedCallback(propertyCallback);
        viewModel.getOrganization().removeOnPropertyChangedCallback(propertyCallback);
        super.onDestroy();
    }
}
