/*
 * Runs the login flows for an UnlockingView. bindModel creates the ConnectionHelper and queues a
 * member fetch; email and phone logins go through that runner so they start only once connected,
 * while access-token login calls MEPClient directly. Each flow sets up the domain when one is
 * given, shows and hides progress on the view and reports through view callbacks. mView is set by
 * attachView and cleared by cleanup, and each callback checks it, so results arriving after
 * cleanup are dropped.
 */
package com.belrazo.mepwl.onboarding.unlocking;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.domain.Interactor;
import com.belrazo.mepsdk.helper.ConnectionHelper;
import com.belrazo.mepwl.launch.SupportConfig;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class UnlockingPresenterImpl extends BasePresenter<UnlockingView, String>
        implements UnlockingPresenter, ConnectionHelper.Callback {

    private ConnectionHelper taskRunner;
    /**
     * Null before attachView and after cleanup.
     */
    private UnlockingView mView;

    /**
     * Retries show no progress here; only the final result matters.
     */
    @Override
    public void onRetryCancelled() {

    }

    @Override
    public void onRetryStarted() {

    }

    @Override
    public void onConnectResult(boolean success) {
        // connecting failed: hide the progress and report error 3000 to the view
        if (!success && mView != null) {
            mView.hideProgress();
            mView.onResultReceived(3000, false);
        }
    }

    @Override
    public void bindModel(String baseDomain) {
        // login and loginWithPhoneNumber do nothing until this runner exists, so bindModel
        // has to be called first.
        taskRunner = new ConnectionHelper(this, 10);
        if (taskRunner != null) {
            taskRunner.runWhenConnected(new Interactor<String, Void>(null) {
                @Override
                public void execute(String o) {
                    // Result ignored here; the fetch runs once connected, with no callback.
                    MyProfileInteractorImpl.getInstance().fetchMembers(null, null);
                }
            }, null);
        }
    }

    /**
     * Resets branding wording first; a non-null group's id is shown as the org id, while errors
     * are only logged.
     */
    @Override
    public void fetchOrgId() {
        BrandingManager.getInstance().resetWording();
        MyProfileInteractorImpl.getInstance().fetchMembers(null, new Callback<GroupEntity>() {
            @Override
            public void onCompleted(GroupEntity entity) {
                if (entity != null) {
                    if (mView != null) {
                        mView.showOrgId(entity.getGroupId());
                    }
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                Log.e("UnlockingPresenterImpl", "fetchMockOrgId(), errorCode={}, message={}", errCode, msg);
            }
        });
    }

    @Override
    public void attachView(UnlockingView view) {
        super.attachView(view);
        mView = view;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        mView = null;
    }

    @Override
    public void login(String baseDomain, String email, String pwd, String tenantId, boolean attachDefTenant, boolean isBiometric) {
        // Progress shows only when attachDefTenant is set, but both outcomes below call
        // hideProgress.
        if (mView != null && attachDefTenant) {
            mView.showProgress();
        }
        Log.i("UnlockingPresenterImpl", "login: baseDomain={}", baseDomain);
        // StringUtils.isEmpty is null-safe, so a null or empty domain keeps the current setup.
        if (!StringUtils.isEmpty(baseDomain)) {
            MEPClient.setupDomain(baseDomain, SupportConfig.buildLinkConfig());
        }
        if (taskRunner != null) {
            taskRunner.runWhenConnected(new Interactor<String, Void>(null) {
                @Override
                public void execute(String input) {
                    MEPClientInternal.linkWithEmail(email, pwd, tenantId, isBiometric, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.i("UnlockingPresenterImpl", "onCompleted()");
                            if (mView != null) {
                                mView.hideProgress();
                                // Success is reported through onBiometricSwitched(true), as in the
                                // phone flow.
                                mView.onBiometricSwitched(true);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e("UnlockingPresenterImpl", "onError(), errorCode={}, message={}", errorCode, message);
                            if (mView != null) {
                                mView.hideProgress();
                                // Error 6 only hides progress; every other code reaches the view
                                // with false.
                                if (errorCode != 6) {
                                    mView.onResultReceived(errorCode, false);
                                }
                            }
                        }
                    });
                }
            }, null);
        }
    }

    @Override
    public void loginWithAccessToken(final String baseDomain, final String email, final String accessToken, boolean attachDefTenant) {
        Log.d("UnlockingPresenterImpl", "login: baserDomain={}, user={}", baseDomain, email);
        if (mView != null && attachDefTenant) {
            mView.showProgress();
        }
        if (!StringUtils.isEmpty(baseDomain)) {
            MEPClient.setupDomain(baseDomain, SupportConfig.buildLinkConfig());
        }
        MEPClient.linkWithAccessToken(accessToken, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (mView != null) {
                    mView.hideProgress();
                    // Success returns the email and token to the view.
                    mView.onAccountSelected(email, accessToken);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("UnlockingPresenterImpl", "onError(), errorCode={}, message={}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                    // Here error 6 becomes onLoginCancelled instead of being dropped.
                    if (errorCode == 6) {
                        mView.onLoginCancelled();
                    } else {
                        mView.onResultReceived(errorCode, false);
                    }
                }
            }
        });
    }

    @Override
    public void loginWithPhoneNumber(String baseDomain, final String phone, final String countryIso, final String code, final boolean needSendCode) {
        // Unlike the other flows, progress shows unconditionally.
        if (mView != null) {
            mView.showProgress();
        }
        Log.i("UnlockingPresenterImpl", "loginWithPhoneNumber: baseDomain={}, phoneNumber", baseDomain, phone);
        if (!StringUtils.isEmpty(baseDomain)) {
            MEPClient.setupDomain(baseDomain, SupportConfig.buildLinkConfig());
        }
        if (taskRunner != null) {
            taskRunner.runWhenConnected(new Interactor<String, Void>(null) {
                @Override
                public void execute(String input) {
                    MEPClientInternal.linkWithPhoneNumber(phone, code, countryIso, needSendCode, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i("UnlockingPresenterImpl", "loginWithPhoneNumber onCompleted");
                            if (mView != null) {
                                mView.hideProgress();
                                mView.onBiometricSwitched(true);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e("UnlockingPresenterImpl", "loginWithPhoneNumber onError, errorCode={}, message={}",
                                    errorCode, message);
                            if (mView != null) {
                                mView.hideProgress();
                                if (errorCode != 6) {
                                    // Passes true where the email flow passes false for the same
                                    // report.
                                    mView.onResultReceived(errorCode, true);
                                }
                            }
                        }
                    });
                }
            }, null);
        }
    }
}
