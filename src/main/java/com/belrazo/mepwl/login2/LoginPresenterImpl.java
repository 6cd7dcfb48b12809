/*
 * Drives a login and sign-up flow by turning LoginView actions into AccountService requests and
 * mapping each reply or error code back onto view methods. The fields are state shared by every
 * request: signUpMode picks which service call runs and which page follows, and password is sent
 * with most calls. On the success path, an account update from loginWithCredentials or
 * createAccount leads to connectChat, which links the account through MEPClientInternal and may
 * then run the group invite handler that fills chatId. attachView sets the view and cleanup clears
 * it, so every callback checks it for null.
 */
package com.belrazo.mepwl.login2;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.service.AccountService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.vo.NamedCount;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.util.GroupInviteLinkHandler;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

class LoginPresenterImpl implements LoginPresenter {
    private static final String TAG = "y";
    /**
     * Created once per presenter from the InteractorFactory singleton; every server call in this
     * class goes through it.
     */
    private final AccountService loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
    private LoginView view;
    /**
     * Null until the invite handler reports a binder in handleInviteFlow.
     */
    private String chatId;
    private String password;
    private boolean signUpMode;
    private Stage user;
    private String account;
    private String accessToken;
    private String countryCode;

    /**
     * Email-flow constructor; it leaves accessToken and user null, so createAccount, which reads
     * user, needs the other constructor.
     */
    LoginPresenterImpl(String email, String countryCode, String password, boolean signUpMode) {
        this.account = email;
        this.countryCode = countryCode;
        this.password = password;
        this.signUpMode = signUpMode;
    }

    /**
     * Sets token, stage and account only; password and countryCode stay null and signUpMode false
     * until a password method sets the mode and password.
     */
    LoginPresenterImpl(String token, Stage user, String account) {
        this.accessToken = token;
        this.user = user;
        this.account = account;
    }

    /**
     * Builds the password rules from the fetched config: character, lowercase, uppercase and digit
     * are each added only when present with a count above zero, and special also needs a non-blank
     * special_characters string. For example, {character: 8, digit: 0, special: 1} without
     * special_characters gives just character 8. A null config or an error shows nothing.
     */
    private void loadPasswordRules() {
        // Retrieve the password policy
        loginInteractor.fetchConfig(new Callback<JsonWrapper>() {
            @Override
            public void onCompleted(JsonWrapper data) {
                if (data != null) {
                    List<NamedCount> items = new ArrayList<>();
                    if (data.has("character")) {
                        NamedCount item = new NamedCount("character", data.getInt("character"));
                        if (item.getCount() > 0) {
                            items.add(item);
                        }
                    }
                    if (data.has("lowercase")) {
                        NamedCount item = new NamedCount("lowercase", data.getInt("lowercase"));
                        if (item.getCount() > 0) {
                            items.add(item);
                        }
                    }
                    if (data.has("uppercase")) {
                        NamedCount item = new NamedCount("uppercase", data.getInt("uppercase"));
                        if (item.getCount() > 0) {
                            items.add(item);
                        }
                    }
                    if (data.has("digit")) {
                        NamedCount item = new NamedCount("digit", data.getInt("digit"));
                        if (item.getCount() > 0) {
                            items.add(item);
                        }
                    }
                    if (data.has("special") && data.has("special_characters") && !InputValidator.isBlank(data.getString("special_characters"))) {
                        NamedCount item = new NamedCount("special", data.getInt("special"), data.getString("special_characters"));
                        if (item.getCount() > 0) {
                            items.add(item);
                        }
                    }
                    // The reply can come after cleanup, so the view is checked again here.
                    if (view != null) {
                        view.showPasswordRules(items);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Simply ignore the error.
            }
        });
    }

    /**
     * Sends the stored password and account with the value 1, through setAccountPriority in
     * sign-up mode and setAccountStatus otherwise; after the welcome page, sign-up shows the
     * success page and login closes the flow.
     */
    private void submitCredentials() {
        if (view != null) {
            view.showProgress();
        }
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                if (view != null) {
                    view.hideProgress();
                    view.showWelcome();
                    if (signUpMode) {
                        view.showSignUpSuccess();
                    } else {
                        view.closeLoginFlow();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 3000) {
                        // The retry runs the whole submission again with whatever password and
                        // mode the fields hold at that time.
                        view.showErrorWithRetry(() -> submitCredentials());
                    } else if (errorCode == 413) {
                        view.showTooManyAttempts();
                    } else {
                        view.showGenericError();
                    }
                    view.closeLoginFlow();
                }
            }
        };
        if (signUpMode) {
            loginInteractor.setAccountPriority(password, account, 1, callback);
        } else {
            loginInteractor.setAccountStatus(password, account, 1, callback);
        }
    }

    @Override
    public boolean hasPassword() {
        // Answers from the current group's isPhoneNumberSignUpEnabled flag, not from any stored
        // password.
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isPhoneNumberSignUpEnabled();
    }

    @Override
    public boolean isSignUpMode() {
        return signUpMode;
    }

    @Override
    public void cleanup() {
        // Drops the view so later callbacks skip their UI work; detachView leaves it in place.
        view = null;
    }

    /**
     * Sign-up mode fetches account info and login mode looks the account up, both with the stored
     * password; the Stage reply then picks the next page.
     */
    @Override
    public void checkAccount(String accountName) {
        if (view != null) {
            view.showProgress();
        }
        Callback<Stage> callback = new Callback<Stage>() {
            @Override
            public void onCompleted(Stage data) {
                if (view != null) {
                    view.hideProgress();
                    // Null and completed stages both go to showUserError; a new user gets the
                    // create-account page, and any other stage gets the email prompt.
                    if (data == null) {
                        view.showUserError(data);
                    } else if (data.isNewUser()) {
                        view.showCreateAccount(signUpMode);
                    } else if (data.isCompleted()) {
                        view.showUserError(data);
                    } else {
                        // The stored password goes in the first argument for login and in the
                        // second for sign-up; the other argument is null.
                        view.showEmailPrompt(signUpMode ? null : password, signUpMode ? password : null);
                    }
                }
            }

            // Every branch ends in showVerifyCodeResult, so the code input is reset whatever the
            // error; 3000 also offers a retry of the same account check.
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 400) {
                        // Errors 400 and 2070 are shown only as result codes 100 and 200, with no
                        // error message.
                        view.showVerifyCodeResult(100);
                    } else if (errorCode == 2070) {
                        view.showVerifyCodeResult(200);
                    } else if (errorCode == 3000) {
                        view.showErrorWithRetry(() -> checkAccount(accountName));
                        view.showVerifyCodeResult(0);
                    } else {
                        view.showGenericError();
                        view.showVerifyCodeResult(0);
                    }
                }
            }
        };
        if (signUpMode) {
            loginInteractor.fetchAccountInfo(password, accountName, callback);
        } else {
            loginInteractor.lookupAccount(password, accountName, callback);
        }
    }

    @Override
    public String getChatId() {
        return chatId;
    }

    /**
     * Switches to sign-up mode before submitting, so submitCredentials uses setAccountPriority and
     * later requests also run in sign-up mode.
     */
    @Override
    public void registerWithPassword(String password) {
        this.signUpMode = true;
        this.password = password;
        submitCredentials();
    }

    @Override
    public boolean isVerificationRequired() {
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isPhoneSignUpAllowed();
    }

    /**
     * Uses the same two service calls and arguments as submitCredentials, but on success it marks
     * verification done, then shows the sign-up success page or, in login mode, the code input.
     */
    @Override
    public void sendVerificationCode() {
        if (view != null) {
            view.showProgress();
        }
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                if (view != null) {
                    view.hideProgress();
                    view.showVerificationDone();
                    if (signUpMode) {
                        view.showSignUpSuccess();
                    } else {
                        view.showVerifyCodeInput();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 3000) {
                        view.showErrorWithRetry(() -> sendVerificationCode());
                    } else {
                        view.showGenericError();
                    }
                    // On any error, the verification step is marked done and the flow is closed
                    // after the error is shown.
                    view.showVerificationDone();
                    view.closeLoginFlow();
                }
            }
        };
        if (signUpMode) {
            loginInteractor.setAccountPriority(password, account, 1, callback);
        } else {
            loginInteractor.setAccountStatus(password, account, 1, callback);
        }
    }

    @Override
    public void loginWithPassword(String password) {
        // Leaves sign-up mode before submitting, so setAccountStatus is used.
        this.signUpMode = false;
        this.password = password;
        submitCredentials();
    }

    /**
     * Each attach starts a new fetch of the password rules.
     */
    @Override
    public void attachView(LoginView view) {
        this.view = view;
        loadPasswordRules();
    }

    @Override
    public void bindModel(Void viewState) {
        // Do nothing
    }

    @Override
    public void detachView() {
        // Do nothing
    }

    @Override
    public void signInWithEmail(String accountName, String countryCode, String city, String accountType, String state) {
        if (view != null) {
            view.showProgress();
        }
        loginWithCredentials(false, accountType, countryCode, city, null, accountName, state);
    }

    @Override
    public void signInWithEmailCode(String accountName, String countryCode, String city, String first, String last, String state) {
        if (view != null) {
            view.showProgress();
        }
        loginWithCredentials(true, last, countryCode, city, first, accountName, state);
    }

    /**
     * The caller has already shown progress. The details route sends first and the presenter's
     * countryCode, and the address route sends the stored account instead; both pass password and
     * signUpMode.
     */
    private void loginWithCredentials(boolean usePhone, String accountName, String countryCode, String city, String first, String last, String state) {
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                // Success goes straight to connectChat with the stored password, signUpMode, and
                // this call's accountName and state.
                connectChat(password, signUpMode, accountName, state);
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 3000) {
                        view.showErrorWithRetry(() -> loginWithCredentials(usePhone, accountName, countryCode, city, first, last, state));
                    } else if (errorCode == 2070) {
                        view.showAccessDenied();
                    } else {
                        view.showGenericError();
                    }
                }
            }
        };
        if (usePhone) {
            loginInteractor.updateAccountDetails(password, signUpMode, accountName, countryCode, city, first, this.countryCode, last, callback);
        } else {
            loginInteractor.updateAccountAddress(password, signUpMode, accountName, countryCode, city, account, last, callback);
        }
    }

    /**
     * Reads email and phone from the Stage given to the constructor and sends them to
     * updateAccountProfile with the names, company, job title and stored access token; state is
     * not sent there but is used when linking.
     */
    @Override
    public void createAccount(String firstName, String lastName, String company, String jobTitle, String state) {
        String email = user.getEmail();
        String phoneNumber = user.getPhoneNumber();
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                // A null or empty email switches to the phone number, and usePhone then makes
                // connectChat call linkWithPhoneNumber.
                boolean usePhone = TextUtils.isEmpty(email);
                String accountName = usePhone ? phoneNumber : email;
                connectChat(accountName, usePhone, firstName, state);
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 3000) {
                        view.showErrorWithRetry(() -> createAccount(firstName, lastName, company, jobTitle, state));
                    } else if (errorCode == 2070) {
                        view.showAccessDenied();
                    } else if (errorCode == 409) {
                        view.showConflictError();
                    } else {
                        view.showGenericError();
                    }
                }
            }
        };
        if (view != null) {
            view.showProgress();
        }
        loginInteractor.updateAccountProfile(email, phoneNumber, firstName, accessToken, lastName, company, jobTitle, null, callback);
    }

    /**
     * The parameter named account shadows the field, so the callback reaches the field through
     * LoginPresenterImpl.this. The arguments go to the link call in order, with verified always
     * true.
     */
    private void connectChat(String accountname, boolean usePhone, String account, String state) {
        ApiCallback callback = new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    // A non-empty account field is passed to the invite handler; an empty one
                    // finishes setup directly.
                    if (!TextUtils.isEmpty(LoginPresenterImpl.this.account)) {
                        handleInviteFlow();
                    } else {
                        view.showSetupComplete();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 3000) {
                        view.showErrorWithRetry(() -> connectChat(accountname, usePhone, account, state));
                    } else {
                        view.showGenericError();
                    }
                }
            }

            private void handleInviteFlow() {
                GroupInviteLinkHandler.handleInvite(LoginPresenterImpl.this.account, new GroupInviteLinkHandler.GroupInviteView() {
                    @Override
                    public void showBinder(String binderId) {
                        // Storing the binder id here is what makes getChatId return a non-null
                        // value after a binder invite.
                        chatId = binderId;
                        showSelfInvite();
                    }

                    @Override
                    public void showNewContact(UserRelation relation) {
                        showSelfInvite();
                    }

                    @Override
                    public void showError(int errorCode) {
                        Log.e("mtaylor","onError==errorCode="+errorCode);
                        if (view != null) {
                           view.showGenericError();
                        }
                    }

                    // Binder, new-contact and contact results all end here, so any invite result
                    // that is not an error finishes on the setup-complete page.
                    @Override
                    public void showSelfInvite() {
                        if (view != null) {
                            view.showSetupComplete();
                        }
                    }

                    @Override
                    public void showProgress() {
                        if (view != null) {
                            view.showProgress();
                        }
                    }

                    @Override
                    public void hideProgress() {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void showContact(UserRelation relation) {
                        showSelfInvite();
                    }
                });
            }
        };
        // usePhone only chooses between the phone and email link calls; the arguments are
        // identical.
        if (usePhone) {
            MEPClientInternal.linkWithPhoneNumber(accountname, account, state, true, callback);
        } else {
            MEPClientInternal.linkWithEmail(accountname, account, state, true, callback);
        }
    }
}
