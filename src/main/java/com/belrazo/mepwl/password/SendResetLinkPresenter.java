/*
 * Drives a forgot-password screen: it decides whether the entered account is a phone number or a
 * username, shows progress, and asks the login interactor to send a reset link. It then reports
 * success, or a retry dialog, to the attached view. When a domain is given, the client is first
 * pointed at that domain, and the send waits for a connection-state callback, which fetches the
 * current group before sending. attachView must run before sendResetLink, because it creates the
 * interactor and connection helper that the send path uses. detachView drops the helper and its
 * listener.
 */
package com.belrazo.mepwl.password;

import android.text.TextUtils;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.service.AccountService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.ui.util.ConnectionStatusHelper;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.launch.SupportConfig;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class SendResetLinkPresenter extends BasePresenter<ForgotPasswordView, Void>
        implements ForgotPasswordPresenter {
    private static final String TAG = "SendResetLinkPresenter";

    private AccountService loginInteractor;
    private ConnectionStatusHelper connectionMonitor;

    /**
     * Set by sendResetLink and read later by the connection listener, which has no other way to
     * learn which account to send for.
     */
    private boolean isPhoneNumber = false;
    private String account;

    /**
     * Registered only when a domain is set, and each handled state unregisters it, so one
     * sendResetLink yields at most one send or one error from this path. States other than 1, 2
     * and 3 are ignored and leave the listener registered.
     */
    private Callback<Integer> connectionListener = new Callback<Integer>() {
        @Override
        public void onCompleted(Integer obj) {
            Log.d(TAG, "onConnectionChange, state={}", obj);
            switch (obj) {
                // States 2 and 3 end the attempt and pass error code 3000 to the view.
                case 2:
                case 3:
                    if (view != null) {
                        view.hideProgress();
                        view.onRequestError(3000, null);
                    }
                    connectionMonitor.removeConnectionStateListener();
                    break;
                case 1:
                    // load the group, then send the code
                    SessionManager.getInstance()
                            .getBinderStore()
                            .fetchGroup(new Callback<GroupEntity>() {
                                @Override
                                public void onCompleted(GroupEntity groupEntity) {
                                    sendVerificationCode(account, isPhoneNumber);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    if (view != null) {
                                        view.hideProgress();
                                        view.onRequestError(3000, null);
                                    }
                                }
                            });
                    // The listener is removed right after the fetch starts, not inside the fetch
                    // callback, so a later state change cannot start a second fetch.
                    connectionMonitor.removeConnectionStateListener();
                    break;
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {}
    };

    /**
     * When the enable_site_name flag is on, phone entry is always supported and the current group
     * is never read; only with the flag off does the group's phone sign-up setting decide.
     */
    @Override
    public boolean supportsPhoneNumber() {
        return FlagManager.getInstance().isEnabled(R.bool.enable_site_name)
                || SessionManager.getInstance().getBinderStore().getCurrentGroup().isPhoneNumberSignUpEnabled();
    }

    /**
     * Mirror of supportsPhoneNumber: the flag being on forces false, and only with the flag off
     * can the group's primary sign-up choice make phone the default.
     */
    @Override
    public boolean isPhoneDefault() {
        return !FlagManager.getInstance().isEnabled(R.bool.enable_site_name)
                && SessionManager.getInstance().getBinderStore().getCurrentGroup().isPrimarySignUpPhoneNumber();
    }

    @Override
    public void sendResetLink(String domain, String username, String phoneNumber) {
        Log.d(
                TAG,
                "fetchVerificationCode(), domain={}, email={}, phoneNumber={}",
                domain,
                username,
                phoneNumber);
        // Phone is chosen only when the username is empty and the phone number is not. For
        // example, username "user1" with a phone number gives isPhoneNumber false and account
        // "user1", while an empty username with phone "5550100" gives true and account "5550100".
        isPhoneNumber = TextUtils.isEmpty(username) & !TextUtils.isEmpty(phoneNumber);
        account = isPhoneNumber ? phoneNumber : username;

        if (view != null) {
            view.showProgress();
        }

        // With a domain, the send is deferred until connectionListener reports a state; without
        // one, it goes out at once on the current setup.
        if (!TextUtils.isEmpty(domain)) {
            MEPClient.setupDomain(domain, SupportConfig.buildLinkConfig());
            connectionMonitor.addConnectionStateListener(connectionListener);
        } else {
            sendVerificationCode(account, isPhoneNumber);
        }
    }

    @Override
    public void bindModel(final Void blank) {}

    /**
     * The parameters shadow the fields of the same name, so the callback captures the values
     * passed in.
     */
    private void sendVerificationCode(final String account, final boolean isPhoneNumber) {
        Log.d(
                TAG,
                "doFetchVerificationCode(), account={}, isPhoneNum={}",
                account,
                isPhoneNumber);

        Callback callback =
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(TAG, "doFetchVerificationCode onCompleted.");
                        if (view != null) {
                            view.hideProgress();
                            view.onResetLinkSent(account, isPhoneNumber);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(
                                TAG,
                                "doFetchVerificationCode onError, errorCode={}, message={}",
                                errorCode,
                                errorMsg);
                        if (view != null) {
                            view.hideProgress();
                            view.showRetryDialog(errorCode, errorMsg);
                        }
                    }
                };
        // Username accounts go through setAccountStatus and phone accounts through
        // setAccountPriority, both with a null second argument and the value 2.
        if (!isPhoneNumber) {
            loginInteractor.setAccountStatus(
                    account, null, 2, callback);
        } else {
            loginInteractor.setAccountPriority(
                    account, null, 2, callback);
        }
    }

    /**
     * Each attach creates a fresh interactor and connection helper, replacing any left from a
     * previous attach.
     */
    @Override
    public void attachView(ForgotPasswordView view) {
        super.attachView(view);
        loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
        connectionMonitor = new ConnectionStatusHelper();
    }

    @Override
    public void detachView() {
        super.detachView();
        // The null check lets detachView run twice, or before attach, without failing. Removing
        // the listener stops a pending connection callback from sending after the view is gone.
        if (connectionMonitor != null) {
            connectionMonitor.removeConnectionStateListener();
            connectionMonitor = null;
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }
}
