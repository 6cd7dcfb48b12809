/*
 * Runs the pre-login screen, where a user picks email login, one of up to two SSO buttons,
 * fingerprint login, self sign-up, a QR invite scan or contact us. In onStart, SSO options
 * (through the activity-scoped SSOViewModel) and the org id (through the presenter) are fetched at
 * once when connected, or deferred to a one-shot connection listener. Each options update
 * recomputes an integer option type from SignUpHelper, and that type picks the visible login group
 * and whether the fingerprint button shows. SSO button clicks pass through checkSsoOptions3, which
 * makes sure options and the org group are loaded before a startSSO URI is built and handed to
 * OnBoardingActivity. Biometric and presenter callbacks then end the flow by showing the main
 * window and finishing the host activity.
 */
package com.belrazo.mepwl.onboarding.unlocking;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialButton;
import com.belrazo.binder.ui.branding.widget.BrandingOutlinedButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.SnackbarUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.helper.LogReporter;
import com.belrazo.mepsdk.internal.QRScanActivity;
import com.belrazo.mepsdk.util.GroupInviteLinkHandler;
import com.belrazo.mepsdk.util.MeetLinkHandler;
import com.belrazo.mepsdk.util.SSOViewModel;
import com.belrazo.mepsdk.util.SsoHelper;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.biometric.BiometricPromptHelper;
import com.belrazo.mepwl.contactus.ContactUsActivity;
import com.belrazo.mepwl.launch.SupportConfig;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.onboarding.SignUpHelper;
import com.belrazo.util.Log;

/**
 * Serves as the presenter's UnlockingView, the single click listener for every button wired in
 * onViewCreated, and the callback target for BiometricPromptHelper.
 */
public class UnlockingFragment extends Fragment
        implements UnlockingView, View.OnClickListener, BiometricPromptHelper.Callback {

    private static final String TAG = "UnlockingFragment";

    /**
     * Static, so the options persist across fragment instances; they are overwritten by
     * readLocalSsoOptions() and by every successful fetch.
     */
    private static SsoOption ssoOptions = new SsoOption();
    /**
     * Org id reported through showOrgId; buildSsoUri prefers it over the current group id whenever
     * it is non-empty, and it stays null until that callback runs.
     */
    private static String orgIdOverride = null;

    private TextView titleText;
    private TextView subtitleText;
    private BrandingImageButton fingerprintButton;
    private BrandingTextView scanText;
    private BrandingImageView scanIcon;
    private BrandingMaterialButton clientSsoButton;
    private BrandingMaterialButton sharedSsoButton;
    private BrandingOutlinedButton employeeSsoButton;
    private BrandingMaterialButton signUpButton;
    private BrandingOutlinedButton loginButton;
    private BrandingOutlinedButton contactUsButton;
    /**
     * At most one of these three groups is visible at a time; updateLoginGroupVisibility picks
     * which.
     */
    private Group emailLoginGroup;
    private Group oneSsoLoginGroup;
    private Group twoSsoLoginGroup;
    private View scanGroup;
    private View contactUsGroup;
    /**
     * Created and bound in onCreate, given this view in onCreateView and cleaned up in
     * onDestroyView, so one presenter instance outlives view re-creation.
     */
    private UnlockingPresenter ssoPresenter;
    private SessionManager coreManager;
    private PermissionHelper permissionHelper;
    private SSOViewModel ssoViewModel;

    /**
     * Created in onCreate; the later null checks guard calls made before that point or from
     * callbacks.
     */
    private BiometricPromptHelper fingerprintAuth;
    /**
     * Set true only by a successful fetch through ssoOptionsCallback; the connection listener
     * reads it to skip a second fetch.
     */
    private boolean optionsLoaded = false;
    /**
     * Stays 0 until readLocalSsoOptions or a fetch sets it; 0 falls into the email-login default
     * of updateLoginGroupVisibility and fails canUseFingerprint.
     */
    private int ssoOptionType = 0;
    /**
     * Set by onAuthenticated and cleared by startSsoLogin, onBiometricSwitched and
     * onAccountSelected; while true, onResultReceived disables biometrics and onAccountSelected
     * finishes instead of offering biometric enrolment.
     */
    private boolean ssoLoginInProgress = false;

    /**
     * Registered in onStart only while disconnected, it does the same fetches onStart would have
     * done on the first connected event, then unregisters itself; disconnect events are ignored.
     */
    private final SessionManager.ConnectionListener networkStateListener =
            new SessionManager.ConnectionListener() {
                @Override
                public void onConnectedChanged(boolean connected) {
                    Log.d(TAG, "onNetworkStateChanged connected={}", connected);

                    if (connected) {
                        // A fetch that already succeeded for this instance is not repeated, but
                        // the org id is still requested.
                        if (isSsoEnabled() && !optionsLoaded) {
                            ssoViewModel.fetchSsoOption(ssoOptionsCallback);
                        }

                        ssoPresenter.fetchOrgId();
                        // Removing the listener here keeps later reconnects from refetching;
                        // onDestroy removes it too in case the connection never came back.
                        coreManager.removeConnectionListener(this);
                    }
                }
            };

    /**
     * Common success path for every options fetch, including those made inside checkSsoOptions3:
     * it stores the options in the static field, recomputes the type and refreshes every dependent
     * view. Errors are only logged, so the earlier options and type stay in effect.
     */
    private final Callback<SsoOption> ssoOptionsCallback =
            new Callback<SsoOption>() {
                @Override
                public void onCompleted(SsoOption ssoOption) {
                    UnlockingFragment.ssoOptions = ssoOption;
                    // Fetched options are passed with validity true, whereas readLocalSsoOptions
                    // passes the cached idps_valid flag instead.
                    ssoOptionType =
                            SignUpHelper.getSignUpType(UnlockingFragment.ssoOptions, true);
                    Log.d(TAG, "updated {}", UnlockingFragment.ssoOptions);

                    updateFingerprintVisibility();
                    updateLoginGroupVisibility(ssoOptionType);
                    // No branding refresh here; branded colors are reapplied only when showOrgId
                    // calls updateSignUpViews(true).
                    updateSignUpViews(false);
                    optionsLoaded = true;
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w(TAG, "updateSSOOptions, errorCode={}, message={}", errorCode,
                            errorMessage);
                }
            };

    /**
     * Looks up a drawable named pre_login_bg_image at runtime; getIdentifier returns 0 when no
     * such resource exists, and then the screen is left unchanged. When it exists, the image is
     * shown, the logo is hidden and title and subtitle become invisible.
     */
    private void applyCustomBackground(View view) {
        Resources resources = getResources();
        int loginBG =
                resources.getIdentifier("pre_login_bg_image", "drawable",
                        getContext().getPackageName());
        if (loginBG != 0) { // user provided custom bg image, apply it
            // Portrait is forced only on tablets, and only when it is not already the requested
            // orientation, so the same orientation is not requested again on every view creation.
            if (AppUiUtils.isTablet(getContext()) &&
                    getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            Log.i(TAG, "use customer image for background");
            ImageView bgView = view.findViewById(R.id.pro_login_bg);
            bgView.setImageResource(loginBG);
            bgView.setVisibility(View.VISIBLE);

            view.findViewById(R.id.img_logo).setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the texts' space in the layout, so views positioned
            // against them do not move.
            if (titleText != null)
                titleText.setVisibility(View.INVISIBLE);
            if (subtitleText != null)
                subtitleText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the option type to one visible group: 2 or 4 shows the two-SSO group, 3 the one-SSO
     * group, and any other value (including the initial 0) the email login group.
     */
    private void updateLoginGroupVisibility(int ssoOptionType) {
        switch (ssoOptionType) {
            case 2:
            case 4:
                twoSsoLoginGroup.setVisibility(View.VISIBLE);
                emailLoginGroup.setVisibility(View.GONE);
                oneSsoLoginGroup.setVisibility(View.GONE);
                break;
            case 3:
                oneSsoLoginGroup.setVisibility(View.VISIBLE);
                emailLoginGroup.setVisibility(View.GONE);
                twoSsoLoginGroup.setVisibility(View.GONE);
                break;
            default:
                emailLoginGroup.setVisibility(View.VISIBLE);
                oneSsoLoginGroup.setVisibility(View.GONE);
                twoSsoLoginGroup.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows self sign-up and the QR scan entry only when SignUpHelper enables them and the options
     * carry no client IdP id. The login button switches between filled and outlined style to
     * match, contact us replaces sign-up when sign-up is hidden, and brandViews reapplies branding
     * colors afterwards.
     */
    private void updateSignUpViews(boolean brandViews) {
        Log.d(TAG, "updateSignUpViews: ssoOption -> {}", ssoOptions);

        boolean enableSignUp =
                SignUpHelper.isSelfSignUpEnabled(getContext()) && TextUtils.isEmpty(
                        ssoOptions.clientIdpId);
        if (enableSignUp) {
            signUpButton.setVisibility(View.VISIBLE);
            // The listener is set again on every call; setOnClickListener replaces the previous
            // one, so repeated updates do not stack handlers.
            signUpButton.setOnClickListener(v -> {
                String rmCode = SignUpHelper.getDefaultRm(getContext());
                // With no default RM code there is nothing to sign up against, so a generic error
                // dialog is shown instead of starting the sign-up flow.
                if (TextUtils.isEmpty(rmCode)) {
                    showUnknownError();
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.startActivity(OnBoardingActivity.createSignUpIntent(activity, rmCode, false));
                    }
                }
            });
        } else {
            signUpButton.setVisibility(View.GONE);
        }

        // Without sign-up, login becomes the main action and gets the filled style; with sign-up
        // shown, it falls back to the outlined style next to the filled sign-up button.
        if (!enableSignUp) {
            loginButton.setOutlineEnabled(false);
            applyMaterialButtonStyle((BrandingMaterialButton) loginButton);
        } else {
            loginButton.setOutlineEnabled(true);
            applyOutlinedButtonStyle(loginButton);
        }

        // Uses the same client IdP rule as sign-up: a configured client IdP hides the scan entry.
        boolean enableScan =
                SignUpHelper.isScanRmEnabled(getContext()) && TextUtils.isEmpty(
                        ssoOptions.clientIdpId);
        if (enableScan) {
            scanGroup.setVisibility(View.VISIBLE);
            scanGroup.setOnClickListener(v -> requestCameraAndScan());
        } else {
            scanGroup.setVisibility(View.GONE);
        }

        // Contact us needs both a hidden sign-up button and a non-empty support value; the same
        // value is read again by openContactUs when the button is tapped.
        boolean enableContactUs =
                !enableSignUp && !TextUtils.isEmpty(
                        SupportConfig.getContactUsText(getActivity()));
        contactUsGroup.setVisibility(enableContactUs ? View.VISIBLE : View.GONE);

        if (brandViews) {
            applyBrandingToButtons();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachView in onCreateView, so the presenter holds no reference to a
        // destroyed view.
        if (ssoPresenter != null) {
            ssoPresenter.cleanup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers a fragment destroyed while still waiting for a connection, where the listener
        // would otherwise stay registered.
        coreManager.removeConnectionListener(networkStateListener);
    }

    /**
     * Requires both the key_handle_fingerprint argument and biometric login enabled for the
     * current user; scheduleFingerprintLogin clears the argument after prompting, so this turns
     * false after one automatic prompt.
     */
    private boolean shouldHandleFingerprint() {
        boolean handle =
                getArguments() != null && getArguments().getBoolean("key_handle_fingerprint", false);
        return handle && fingerprintAuth != null && fingerprintAuth.isEnabledForCurrentUser();
    }

    /**
     * Builds the startSSO address on the configured domain: paths sp and startSSO, then
     * type=android, the fixed login target, the given idpid and the org id. For example, idpid
     * "abc" with org id "g1" gives a path ending in /sp/startSSO and a query ending in
     * idpid=abc&orgid=g1; Uri.Builder encodes the target value.
     */
    private Uri buildSsoUri(String idpid) {
        Uri.Builder builder = Uri.parse(BinderSdkController.getInstance().getDomainUrl())
                .buildUpon();

        // The org id from showOrgId wins; otherwise the current group's id from the binder store
        // is used.
        String orgId = TextUtils.isEmpty(orgIdOverride) ?
                SessionManager.getInstance().getBinderStore().getCurrentGroup().getGroupId() : orgIdOverride;
        builder.appendPath("sp")
                .appendPath("startSSO")
                .appendQueryParameter("type", "android")
                .appendQueryParameter("target", "moxo://?action=login")
                .appendQueryParameter("idpid", idpid)
                .appendQueryParameter("orgid", orgId);
        return builder.build();
    }

    /**
     * Fingerprint login is offered only for option types 3 and 4 with biometrics available; type 2
     * shows the two-SSO group but never the fingerprint button.
     */
    private boolean canUseFingerprint() {
        return (ssoOptionType == 3 || ssoOptionType == 4)
                && fingerprintAuth != null && fingerprintAuth.isBiometricAvailable();
    }

    /**
     * The support value acts as both flag and address: the literal "true" opens the built-in
     * contact screen with request code 100, answered by a snackbar in onActivityResult. Any other
     * non-empty value goes as the URL of a quick link to the registered listener, and nothing
     * happens when no listener is registered.
     */
    private void openContactUs() {
        String url = SupportConfig.getContactUsText(getActivity());
        if (!TextUtils.isEmpty(url)) {
            if ("true".equals(url)) {
                startActivityForResult(ContactUsActivity.createIntent(getActivity()), 100);
            } else {
                MEPClientInternal.QuickLinkOpenListener listener = MEPClientInternal.getQuickLinkOpenListener();
                QuickLinkData item = new QuickLinkData();
                item.setIdentity("default");
                item.setShowScreenshot(1);
                item.setUrl(url);
                if (listener != null) {
                    listener.onOpen(null, null, item, null);
                }
            }
        }
    }

    /**
     * Binds and styles every view before the three update calls, so those calls never meet unbound
     * fields. applyCustomBackground runs after title and subtitle are bound so it can hide them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = view.findViewById(R.id.textView3);
        subtitleText = view.findViewById(R.id.textView4);
        // The subtitle string depends on whether the site name setting is enabled.
        if (AppUiUtils.isSiteNameEnabled(getContext())) {
            subtitleText.setText(R.string.One_stop_Client_Portal);
        } else {
            subtitleText.setText(R.string.Secure_Communication);
        }

        applyCustomBackground(view);

        signUpButton = view.findViewById(R.id.unlocking_signup);
        applyMaterialButtonStyle(signUpButton);

        loginButton = view.findViewById(R.id.btn_login);
        applyOutlinedButtonStyle(loginButton);
        loginButton.setOnClickListener(this);
        // The branding color is set directly after the outlined style has been applied.
        loginButton.setTextColor(BrandingManager.getInstance().getBrandingColor());

        emailLoginGroup = view.findViewById(R.id.email_login_group);
        oneSsoLoginGroup = view.findViewById(R.id.one_sso_login_group);
        twoSsoLoginGroup = view.findViewById(R.id.two_sso_login_group);

        // A long press on the logo sends logs; returning false leaves the event unconsumed.
        view.findViewById(R.id.img_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogReporter.sendLogs(getActivity());
                return false;
            }
        });
        sharedSsoButton = view.findViewById(R.id.btn_shared_sso_login);
        applyMaterialButtonStyle(sharedSsoButton);
        sharedSsoButton.setOnClickListener(this);
        clientSsoButton = view.findViewById(R.id.btn_client_sso_login);
        applyMaterialButtonStyle(clientSsoButton);
        clientSsoButton.setOnClickListener(this);
        employeeSsoButton = view.findViewById(R.id.btn_employee_sso_login);
        applyOutlinedButtonStyle(employeeSsoButton);
        employeeSsoButton.setOnClickListener(this);

        scanGroup = view.findViewById(R.id.unlocking_scan_group);
        fingerprintButton = view.findViewById(R.id.btn_login_fingerprint);
        fingerprintButton.setOnClickListener(this);

        contactUsButton = view.findViewById(R.id.btn_contact_us);
        contactUsButton.setOnClickListener(this);
        applyOutlinedButtonStyle(contactUsButton);
        contactUsGroup = view.findViewById(R.id.layout_contact_us);

        scanText = view.findViewById(R.id.unlocking_scan_text);
        scanIcon = view.findViewById(R.id.unlocking_scan_icon);
        applyScanButtonStyle();

        // Cached options are read before the first visibility update, so the screen starts from
        // the last known type instead of 0; with SSO disabled the type stays 0 and email login
        // shows.
        if (UnlockingFragment.isSsoEnabled()) {
            readLocalSsoOptions();
        }

        updateFingerprintVisibility();
        updateLoginGroupVisibility(ssoOptionType);
        updateSignUpViews(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created and bound to the base domain before any view exists; its view
        // is attached later in onCreateView.
        ssoPresenter = new UnlockingPresenterImpl();
        ssoPresenter.bindModel(getString(R.string.moxo_base_domain));

        coreManager = SessionManager.getInstance();
        fingerprintAuth = new BiometricPromptHelper(getActivity());

        permissionHelper = PermissionHelper.create(this);
        // Scoped to the activity, so the fetch state read by isSsoFetched is shared with anything
        // else in the same activity that uses this view model.
        ssoViewModel = ViewModelProviders.of(getActivity()).get(SSOViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_unlocking, container, false);
        ssoPresenter.attachView(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connected: fetch now. Disconnected: networkStateListener performs the same two requests
        // once a connection arrives.
        if (coreManager.isConnected()) {
            if (UnlockingFragment.isSsoEnabled()) {
                Log.d(TAG, "onStart, network connected, retrieve sso options...");
                ssoViewModel.fetchSsoOption(ssoOptionsCallback);
            }

            ssoPresenter.fetchOrgId();
        } else {
            coreManager.addConnectionListener(networkStateListener);
        }

        // Visibility is refreshed before the automatic prompt is scheduled, using the type known
        // at this point.
        updateFingerprintVisibility();
        scheduleFingerprintLogin();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any biometric authentication in progress when the fragment stops, so a prompt
        // does not outlive the visible screen.
        if (fingerprintAuth != null) {
            fingerprintAuth.cancelAuthentication();
        }
    }

    /**
     * True only when the fragment currently in fragment_container is an UnlockingFragment, so the
     * automatic fingerprint prompt is skipped once another fragment has replaced this one.
     */
    private boolean isLoginFragmentShown() {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity == null) {
            Log.e(TAG, "appCompatActivity is null");
            return false;
        }
        final FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
        if (fragmentManager != null) {
            return fragmentManager.findFragmentById(R.id.fragment_container) instanceof UnlockingFragment;
        } else {
            Log.w(TAG, "getActivity().getSupportFragmentManager() is null");
            return false;
        }
    }

    private static boolean isSsoEnabled() {
        return FlagManager.getInstance().isEnabled(R.bool.enable_sso);
    }

    /**
     * Two nested posts delay the check until messages queued when onStart ran, and the messages
     * those post, have been handled. The prompt then starts only when this screen is still in the
     * container and the one-shot argument asks for it.
     */
    private void scheduleFingerprintLogin() {
        Handler handler = new Handler();
        handler.post(() -> {
            handler.post(() -> {
                if (isLoginFragmentShown() && shouldHandleFingerprint() && fingerprintAuth != null) {
                    fingerprintAuth.loginWithFingerprint(getActivity(), this);
                    // Clearing the argument makes the automatic prompt run once; later onStart
                    // calls skip it unless a caller sets the flag again.
                    if (getArguments() != null) {
                        getArguments().putBoolean("key_handle_fingerprint", false);
                    }
                }
            });
        });
    }

    // Reads the SSO options cached in preferences
    private void readLocalSsoOptions() {
        // Uses the application context, so the cache can be read without depending on the
        // activity.
        Context context = BinderSdkController.getAppContext();
        String ssoOptionsStr = (String) PreferenceUtils.get(context,
                "moxo_idps", "");
        boolean ssoOptionsValid = (Boolean) PreferenceUtils.get(context,
                "idps_valid", false);
        ssoOptions = SsoHelper.parseSsoOptions(ssoOptionsStr);
        // The cached validity flag is passed through here, while fresh fetches pass true.
        ssoOptionType = SignUpHelper.getSignUpType(ssoOptions, ssoOptionsValid);
        Log.d(TAG, "readLocalSsoOptions(), option={}, type={}, idpsValid={}", ssoOptions,
                ssoOptionType, ssoOptionsValid);
    }

    /**
     * "white" and "black" map to opaque white and black; any other non-empty style, such as
     * "default", leaves the widget's own color.
     */
    private void applyFingerprintButtonStyle() {
        String style = getString(R.string.pre_login_button_style);
        if (TextUtils.isEmpty(style) || fingerprintButton == null) {
            return;
        }

        if (TextUtils.equals("white", style)) {
            fingerprintButton.setCustomEnableColor(0xFFFFFFFF);
        } else if (TextUtils.equals("black", style)) {
            fingerprintButton.setCustomEnableColor(0xFF000000);
        }
    }

    /**
     * scanText is dereferenced only after the scanIcon check; both are bound together in
     * onViewCreated.
     */
    private void applyScanButtonStyle() {
        String style = getString(R.string.pre_login_button_style);
        if (TextUtils.isEmpty(style) || scanIcon == null) {
            return;
        }

        if (TextUtils.equals("white", style)) {
            scanIcon.setCustomEnableColor(0xFFFFFFFF);
            scanText.setTextColor(0xFFFFFFFF);
        } else if (TextUtils.equals("black", style)) {
            scanIcon.setCustomEnableColor(0xFF000000);
            scanText.setTextColor(0xFF000000);
        }
    }

    /**
     * Opens the onboarding login screen; the login button and, for type 2, the employee button use
     * it.
     */
    private void openOnBoarding() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = OnBoardingActivity.createLoginIntent(activity, null, null, null, null, true);
            activity.startActivity(intent);
        }
    }

    /**
     * Shown when sign-up is tapped but no default RM code is configured.
     */
    private void showUnknownError() {
        AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.Something_went_wrong);
        builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * Shown when checkSsoOptions3 reports an error to one of the SSO button handlers.
     */
    private void showConnectError() {
        AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.Unable_to_connect);
        builder.setMessage(R.string.This_was_likely_caused_by_a_temporary_network_issue);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * Code 1001 is used both for the camera permission request and for the scanner activity, and
     * onActivityResult handles the scan under the same value. The scanner starts only from the
     * grant callback.
     */
    private void requestCameraAndScan() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        permissionHelper.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA}, 1001,
                requestCode -> startActivityForResult(new Intent(activity,
                        QRScanActivity.class), 1001));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so the helper can run the callback given to requestPermissions in
        // requestCameraAndScan.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled scan or an unsent contact message, is logged and
        // ignored.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "Activity request[{}] receive failure result[{}]", requestCode, resultCode);
            return;
        }

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (100 == requestCode) {
            SnackbarUtils.showMessage(getView(), R.string.Message_sent, -1);
        } else if (1001 == requestCode) {
            // The scanner returns its text in the "result" extra; it is parsed as a URI and handed
            // to the group invite link handler.
            String result = data.getStringExtra("result");
            Log.d(TAG, "scan result: {}", result);

            Uri uri = Uri.parse(result);
            GroupInviteLinkHandler.forwardLink(activity, uri);
        }
    }

    /**
     * Shared and client SSO buttons both start SSO with the client IdP id. The employee button
     * uses the internal IdP id, except for type 2, where it opens email login. Each SSO start
     * waits for checkSsoOptions3, so it reads options updated by any fetch done there.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_login == id) {
            openOnBoarding();
        } else if (R.id.btn_shared_sso_login == id) {
            checkSsoOptions3(new Callback<Void>() {
                @Override
                public void onCompleted(Void ret) {
                    startSsoLogin(ssoOptions.clientIdpId, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    showConnectError();
                }
            });
        } else if (R.id.btn_client_sso_login == id) {
            checkSsoOptions3(new Callback<Void>() {
                @Override
                public void onCompleted(Void ret) {
                    startSsoLogin(ssoOptions.clientIdpId, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    showConnectError();
                }
            });
        } else if (R.id.btn_employee_sso_login == id) {
            // Type 2 pairs this button with password login rather than an internal IdP.
            if (ssoOptionType == 2) {
                openOnBoarding();
            } else {
                checkSsoOptions3(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void ret) {
                        startSsoLogin(ssoOptions.internalIdpId, null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        showConnectError();
                    }
                });
            }
        } else if (R.id.btn_login_fingerprint == id) {
            // A manual tap prompts whenever the helper exists, regardless of the one-shot argument
            // used for the automatic prompt.
            if (fingerprintAuth != null) {
                fingerprintAuth.loginWithFingerprint(getActivity(), this);
            }
        } else if (R.id.btn_contact_us == id) {
            openContactUs();
        }
    }

    /**
     * The explicit url is used only when idp is empty and url is not; otherwise the URI is built
     * from idp. For example, onLoginCancelled passes a null idp with the stored URL, so a
     * non-empty stored URL is reopened as is. The URI is opened only when the host is
     * OnBoardingActivity; otherwise it is just logged.
     */
    private void startSsoLogin(String idp, String url) {
        ssoLoginInProgress = false;

        Uri uri;
        if (TextUtils.isEmpty(idp) && !TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        } else {
            uri = buildSsoUri(idp);
        }
        Log.d(TAG, "sso uri = " + uri.toString());
        final Activity activity = getActivity();
        if (activity instanceof OnBoardingActivity) {
            ((OnBoardingActivity) activity).openSsoLoginUrl(uri);
        }
    }

    /**
     * Token login with the base domain from preferences, which falls back to an empty string when
     * none is stored.
     */
    private void startIdpLogin(String username, String token) {
        if (ssoPresenter != null) {
            String base_domain = (String) PreferenceUtils.get(getContext(),
                    "key_pref_app_base_domain", "");
            ssoPresenter.loginWithAccessToken(base_domain, username, token, true);
        }
    }

    /**
     * Biometric login is turned off before the token login, and the button is refreshed so it
     * matches the new state.
     */
    @Override
    public void onCredentialsEntered(String userId, String userToken) {
        if (fingerprintAuth != null) {
            fingerprintAuth.disableBiometric();
        }
        updateFingerprintVisibility();

        startIdpLogin(userId, userToken);
    }

    /**
     * When biometrics stay off, tag_sso_login is recorded. The main window is shown and a pending
     * meeting link, if any, starts the join flow before the host activity finishes.
     */
    @Override
    public void onBiometricSwitched(boolean biometricEnabled) {
        if (!biometricEnabled) {
            PreferenceUtils.put(getContext(), "tag_sso_login", true);
        }

        ssoLoginInProgress = false;
        MEPClient.showMEPWindow(getContext());
        if (MeetLinkHandler.getInstance().isPendingDialog()) {
            Uri uri = MeetLinkHandler.getInstance().getLastUri();
            String type = MeetLinkHandler.getInstance().getLastHost();
            String pmi = MeetLinkHandler.getInstance().getLastSessionCode();
            HandleJoinMeetActivity.startMeetJoinDetected(getActivity(),
                    uri, type, pmi, true);
        }
        getActivity().finish();
    }

    @Override
    public void onLoginCancelled() {
        // Reopens SSO with the stored login URL.
        startSsoLogin(null, (String) PreferenceUtils.get(getContext(),
                "key_sso_login_url", ""));
    }

    @Override
    public void onResultReceived(int error, boolean recognized) {
        if (ssoLoginInProgress && fingerprintAuth != null) {
            fingerprintAuth.disableBiometric();
        }
    }

    /**
     * The button is visible only when canUseFingerprint holds; this runs after every options
     * change and in onStart.
     */
    private void updateFingerprintVisibility() {
        boolean canUseFingerprint = canUseFingerprint();
        fingerprintButton.setVisibility(canUseFingerprint ? View.VISIBLE : View.GONE);
        applyFingerprintButtonStyle();
    }

    /**
     * Marks an SSO login, then either finishes right away or offers biometric enrolment with mode
     * 200, the value onAuthenticated routes to token login. A login that came from onAuthenticated
     * has already set the in-progress flag, so it finishes without offering enrolment again; an
     * empty username or unusable fingerprint finishes too.
     */
    @Override
    public void onAccountSelected(String username, String userkey) {
        PreferenceUtils.put(getContext(), "tag_sso_login", true);
        if (ssoLoginInProgress || TextUtils.isEmpty(username) || !canUseFingerprint()) {
            ssoLoginInProgress = false;
            onFinished();
        } else {
            fingerprintAuth.enableBiometricLogin(username, userkey, 200, this);
        }
    }

    @Override
    public void onFinished() {
        // Shows the main window before finishing the host activity.
        MEPClient.showMEPWindow(getContext());
        getActivity().finish();
    }

    @Override
    public void showProgress() {
        ProgressHud.show(getActivity(), null, false);
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss2();
    }

    /**
     * Stores the org id for later SSO URIs, caches the sign-up and scan flags that
     * updateSignUpViews reads, then refreshes those views with branding applied.
     */
    @Override
    public void showOrgId(String orgId) {
        UnlockingFragment.orgIdOverride = orgId;
        SignUpHelper.saveSelfSignUpEnabled(getContext());
        SignUpHelper.cacheScanRmEnabled(getContext());
        updateSignUpViews(true);
    }

    @Override
    public void showError(String message) {
    }

    /**
     * Filled style: "white" gives a white fill with branded text and "black" a black fill with
     * white text; other non-empty values leave the colors unchanged.
     */
    private void applyMaterialButtonStyle(BrandingMaterialButton button) {
        String style = getString(R.string.pre_login_button_style);
        if (TextUtils.isEmpty(style) || button == null) {
            return;
        }

        if (TextUtils.equals("white", style)) {
            button.setEnabledColor(0xFFFFFFFF);
            button.setEnabledTextColor(BrandingManager.getInstance().getBrandingColor());
        } else if (TextUtils.equals("black", style)) {
            button.setEnabledColor(0xFF000000);
            button.setEnabledTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Outlined style: "default" gives a transparent fill with branded text and stroke. "white" and
     * "black" turn the custom stroke on and use that one color for text and stroke over a
     * transparent fill.
     */
    private void applyOutlinedButtonStyle(BrandingOutlinedButton button) {
        String style = getString(R.string.pre_login_button_style);
        if (TextUtils.isEmpty(style) || button == null) {
            return;
        }

        if (TextUtils.equals("default", style)) {
            button.setEnabledColor(Color.TRANSPARENT);
            button.setEnabledTextColor(BrandingManager.getInstance().getBrandingColor());
            button.setCustomStrokeColor(BrandingManager.getInstance().getBrandingColor());
        } else if (TextUtils.equals("white", style)) {
            button.enableCustomStroke();
            button.setEnabledColor(Color.TRANSPARENT);
            button.setEnabledTextColor(0xFFFFFFFF);
            button.setCustomStrokeColor(0xFFFFFFFF);
        } else if (TextUtils.equals("black", style)) {
            button.enableCustomStroke();
            button.setEnabledColor(Color.TRANSPARENT);
            button.setEnabledTextColor(0xFF000000);
            button.setCustomStrokeColor(0xFF000000);
        }
    }

    /**
     * The fixed white and black styles keep their set colors and skip this step; any other style
     * makes each bound button refresh its colors and the scan entry take the branding color.
     */
    private void applyBrandingToButtons() {
        String style = getString(R.string.pre_login_button_style);
        if (style.equals("white") || style.equals("black")) {
            return;
        }

        if (clientSsoButton != null) {
            clientSsoButton.refreshColors();
        }
        if (employeeSsoButton != null) {
            employeeSsoButton.refreshColors();
        }
        if (signUpButton != null) {
            signUpButton.refreshColors();
        }
        if (loginButton != null) {
            loginButton.refreshColors();
        }
        if (sharedSsoButton != null) {
            sharedSsoButton.refreshColors();
        }
        if (contactUsButton != null) {
            contactUsButton.refreshColors();
        }
        if (scanText != null) {
            scanText.setTextColor(BrandingManager.getInstance().getBrandingColor());
        }
        if (scanIcon != null) {
            scanIcon.updateColorFilter();
        }
    }

    /**
     * Makes sure options and the org group are both present before calling back. With SSO disabled
     * it completes at once. Neither loaded: fetch options, then the group. Both loaded: complete.
     * Options only: fetch the group. Group only: fetch options. Progress is hidden on every path
     * before the callback runs, and errors reach callback.onError.
     */
    private void checkSsoOptions3(Callback<Void> callback) {
        boolean enableSso = isSsoEnabled();
        boolean validOrgId = SessionManager.getInstance().getBinderStore().hasGroup();
        boolean ssoOptionsFetched = ssoViewModel.isSsoFetched();
        Log.d(TAG, "checkSsoOptions() enableSSO={}, hasValidOrgId={}, hasRetrievedSsoOption={}",
                enableSso, validOrgId, ssoOptionsFetched);

        if (!enableSso) {
            callback.onCompleted(null);
            return;
        }

        if (!ssoOptionsFetched && !validOrgId) {
            showProgress();
            ssoViewModel.fetchSsoOption(new Callback<SsoOption>() {
                @Override
                public void onCompleted(SsoOption ret) {
                    // The shared handler runs first, so the static options and type are updated
                    // before the caller reads ssoOptions.
                    ssoOptionsCallback.onCompleted(ret);
                    loadOrgSettings(new Callback<GroupEntity>() {
                        @Override
                        public void onCompleted(GroupEntity binderEntity) {
                            hideProgress();
                            callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            hideProgress();
                            callback.onError(errorCode, errorMsg);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // The shared handler only logs; the caller's onError then shows the connection
                    // dialog.
                    ssoOptionsCallback.onError(errorCode, errorMsg);
                    hideProgress();
                    callback.onError(errorCode, errorMsg);
                }
            });
        } else if (ssoOptionsFetched && validOrgId) {
            callback.onCompleted(null);
        } else if (ssoOptionsFetched && !validOrgId) {
            showProgress();
            loadOrgSettings(new Callback<GroupEntity>() {
                @Override
                public void onCompleted(GroupEntity binderEntity) {
                    hideProgress();
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                    callback.onError(errorCode, errorMsg);
                }
            });
        } else {
            showProgress();
            ssoViewModel.fetchSsoOption(new Callback<SsoOption>() {
                @Override
                public void onCompleted(SsoOption ret) {
                    ssoOptionsCallback.onCompleted(ret);
                    hideProgress();
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ssoOptionsCallback.onError(errorCode, errorMsg);
                    hideProgress();
                    callback.onError(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Asks the binder store for the current group; checkSsoOptions3 treats the group as missing
     * until hasGroup reports true.
     */
    private void loadOrgSettings(Callback<GroupEntity> callback) {
        SessionManager.getInstance().getBinderStore().fetchGroup(callback);
    }

    /**
     * The in-progress flag is set before the presenter check, so it holds even when no login
     * starts. Mode 100 is a password login with the client id, 200 a token login, 300 a phone
     * number login. Any other mode is a token login for the two fixed SSO user ids and a password
     * login for everything else.
     */
    @Override
    public void onAuthenticated(String userId, String credential, int ssoMode) {
        ssoLoginInProgress = true;

        if (ssoPresenter == null) {
            return;
        }

        switch (ssoMode) {
            case 100: {
                ssoPresenter.login((String) PreferenceUtils.get(getContext(),
                        "key_pref_app_base_domain", ""), userId, credential,
                        getString(R.string.moxo_client_id), true, true);
            }
            break;

            case 200: {
                startIdpLogin(userId, credential);
            }
            break;

            case 300: {
                String base_domain = (String) PreferenceUtils.get(getContext(),
                        "key_pref_app_base_domain", "");
                ssoPresenter.loginWithPhoneNumber(base_domain, userId, credential,
                        getString(R.string.moxo_client_id), true);
            }
            break;

            default: {
                if ("pure_sso_login_user_id".equals(userId) || "hybrid_sso_login_user_id".equals(userId)) {
                    startIdpLogin(userId, credential);
                } else {
                    ssoPresenter.login((String) PreferenceUtils.get(getContext(),
                            "key_pref_app_base_domain", ""), userId,
                            credential, getString(R.string.moxo_client_id), true, true);
                }
            }
            break;
        }
    }
}
