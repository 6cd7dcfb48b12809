package com.belrazo.mepwl.login;

import android.text.TextUtils;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.helper.ConnectionHelper;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.launch.SupportConfig;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * Drives the login screen: links the account by email, phone number or SSO token on the domain
 * that the screen resolved (or the default one), and reports each outcome to the LoginListener.
 */
public class LoginPresenterImpl implements LoginView, ConnectionHelper.Callback {
    private static final String TAG = "LoginPresenterImpl";

    /** Read by JoinCallback and JoinWithAccountCallback when the group fails to load. */
    LoginListener loginListener;

    private final LoginInfo loginInfo = new LoginInfo();
    private ConnectionHelper taskRunner;
    private String defaultDomain;
    private boolean signedIn;
    private boolean biometricRequired;

    public LoginPresenterImpl(String qrToken) {
        loginInfo.qrToken = qrToken;
    }

    public void setDefaultDomain(String domain) {
        defaultDomain = domain;
    }

    public boolean isPhoneNumberLoginEnabled() {
        return FlagManager.getInstance().isEnabled(R.bool.enable_site_name)
                || SessionManager.getInstance().getBinderStore().getCurrentGroup().isPhoneNumberSignUpEnabled();
    }

    public boolean isPhoneNumberPreferred() {
        return !FlagManager.getInstance().isEnabled(R.bool.enable_site_name)
                && SessionManager.getInstance().getBinderStore().getCurrentGroup().isPrimarySignUpPhoneNumber();
    }

    /**
     * A site of null or "" leaves the presenter's default domain in use.
     */
    public void loginWithEmail(String site, String email, String password, String clientId,
                               boolean showProgress, boolean biometric) {
        Log.i(TAG, "loginWithEmail: site={}", site);
        biometricRequired = biometric;
        start(site, showProgress);
        loginInfo.password = password;
        taskRunner.runWhenConnected(new JoinTask(this, null, email, password, clientId, biometric,
                newLinkCallback(false)), null);
    }

    public void loginWithPhoneNumber(String site, String phoneNumber, String password, String clientId,
                                     boolean showProgress) {
        Log.i(TAG, "loginWithPhoneNumber: site={}", site);
        biometricRequired = true;
        start(site, showProgress);
        loginInfo.password = password;
        taskRunner.runWhenConnected(new JoinWithAccountTask(this, null, phoneNumber, password, clientId,
                true, newLinkCallback(true)), null);
    }

    /**
     * Signs in with the access token that SSO handed back; the user name is one of the two SSO
     * user ids.
     */
    public void loginWithSso(String site, final String userName, final String accessToken, boolean showProgress) {
        Log.i(TAG, "loginWithSso: site={}", site);
        start(site, showProgress);
        MEPClient.linkWithAccessToken(accessToken, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                signedIn = true;
                if (loginListener != null) {
                    loginListener.hideProgress();
                    loginListener.onAccountSelected(userName, accessToken);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "loginWithSso onError, errorCode={}, message={}", errorCode, message);
                if (loginListener != null) {
                    loginListener.hideProgress();
                    // Error 6 is a login that the user cancelled.
                    if (errorCode == 6) {
                        loginListener.onLoginCancelled();
                    } else {
                        loginListener.onResultReceived(errorCode, false);
                    }
                }
            }
        });
    }

    private void start(String site, boolean showProgress) {
        if (loginListener != null && showProgress) {
            loginListener.showProgress();
        }
        String domain = TextUtils.isEmpty(site) ? defaultDomain : site;
        if (!TextUtils.isEmpty(domain)) {
            MEPClient.setupDomain(domain, SupportConfig.buildLinkConfig());
        }
        if (taskRunner == null) {
            taskRunner = new ConnectionHelper(this, 10);
        }
    }

    private ApiCallback<Void> newLinkCallback(final boolean phoneNumber) {
        return new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                signedIn = true;
                if (loginListener != null) {
                    loginListener.hideProgress();
                    loginListener.onBiometricSwitched(isBiometricRequired());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "link onError, errorCode={}, message={}", errorCode, message);
                if (loginListener != null) {
                    loginListener.hideProgress();
                    loginListener.onResultReceived(errorCode, phoneNumber);
                }
            }
        };
    }

    @Override
    public void onRetryStarted() {
    }

    @Override
    public void onRetryCancelled() {
        onConnectResult(false);
    }

    @Override
    public void onConnectResult(boolean connected) {
        // A server that can't be reached reads as an incorrect site (3000).
        if (!connected && loginListener != null) {
            loginListener.hideProgress();
            loginListener.onResultReceived(3000, false);
        }
    }

    @Override
    public void showAccount(String country, String phoneNum, String account, String welcomeMsg,
                            boolean showErrorMsg) {
        showAccountWithOptions(country, phoneNum, account, welcomeMsg, showErrorMsg, false);
    }

    @Override
    public void showAccountWithOptions(String country, String phoneNum, String account, String welcomeMsg,
                                       boolean showErrorMsg, boolean showOTOption) {
        if (loginListener == null) {
            return;
        }
        if (showErrorMsg && !TextUtils.isEmpty(welcomeMsg)) {
            loginListener.showError(welcomeMsg);
        }
        loginListener.onAccountSelected(country, phoneNum);
    }

    @Override
    public void showPasswordPrompt(String account, String country, String phoneNum, boolean showErrorMsg) {
        if (loginListener != null && showErrorMsg) {
            loginListener.onResultReceived(1234, !TextUtils.isEmpty(phoneNum));
        }
    }

    @Override
    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    @Override
    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public boolean isBiometricRequired() {
        return biometricRequired;
    }

    @Override
    public void bindModel(String qrToken) {
        loginInfo.qrToken = qrToken;
    }

    @Override
    public void attachView(LoginListener view) {
        loginListener = view;
    }

    @Override
    public void detachView() {
        loginListener = null;
    }

    @Override
    public void cleanup() {
        detachView();
    }
}
