/*
 * Holds onboarding state for the activity and its steps in observable fields, which screens
 * observe instead of receiving callbacks. register and fetchSuggestedContacts set their status to
 * INIT while their calls run, and every status field ends at SUCCESS or FAILURE. register chains a
 * profile update, an email link and a binder load. fetchSuggestedContacts picks up to five
 * contacts after a presence query, while loadOrganization and loadTermsUrl fill their own fields.
 * As the repository's listener from construction until onCleared, it copies the last binder of
 * each removed or loaded batch into currentBinder or lastBinder.
 */
package com.belrazo.mepwl.onboarding;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.text.TextUtils;

import com.belrazo.binder.service.AccountService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.core.ContactManager;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OnBoardingViewModel extends AndroidViewModel implements InviteeRepository.InviteeListener {
    private final static String TAG = "OnBoardingViewModel";

    /**
     * NONE is the starting value of every status field. INIT marks a call in flight, and
     * fetchSuggestedContacts refuses to start while its status is INIT.
     */
    public enum OperationStatus {SUCCESS, FAILURE, INIT, NONE}

    private ObservableField<OperationStatus> registerStatus;
    private ObservableField<OperationStatus> resendStatus;
    private ObservableField<OperationStatus> suggestedContactsStatus;

    private ObservableField<UserBinder> currentBinder;
    private ObservableField<UserBinder> lastBinder;

    private ObservableField<JsonWrapper> organization;
    private ObservableField<URL> termsUrl;

    /**
     * Null until the first contacts page arrives; after that it is refilled in place, so a caller
     * holding the list sees later selections.
     */
    private List<User2> suggestedContacts;

    private String phone;
    private String email;
    private String qrToken;

    private String siteName;
    private String domain;

    private final AccountService loginInteractor;

    /**
     * Set to null by releaseDataSource, after which loadBinders does nothing.
     */
    private InviteeRepository dataSource;

    public OnBoardingViewModel(Application application) {
        super(application);
        this.registerStatus = new ObservableField<>(OperationStatus.NONE);
        this.resendStatus = new ObservableField<>(OperationStatus.NONE);
        this.suggestedContactsStatus = new ObservableField<>(OperationStatus.NONE);
        this.currentBinder = new ObservableField<>();
        this.lastBinder = new ObservableField<>();
        this.organization = new ObservableField<>();
        this.termsUrl = new ObservableField<>();
        loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
        dataSource = new UserBoardRepository();
        // The view model listens to the repository it creates; onCleared hands that repository to
        // releaseDataSource.
        dataSource.addListener(this);
    }

    private void loadBinders() {
        if (dataSource != null) {
            dataSource.loadInvitees(true, new Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> userBinders) {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    private void releaseDataSource() {
        if (dataSource != null) {
            dataSource.cleanup();
            dataSource = null;
        }
    }

    public ObservableField<UserBinder> getCurrentBinder() {
        return currentBinder;
    }

    @Override
    public void onInviteesRemoved2(final List<UserBinder> updatedBinders) {
        // Each item overwrites the field, so only the last binder of the list stays. Example: [A,
        // B] leaves B. A null or empty list leaves currentBinder unchanged.
        if (updatedBinders != null) {
            for (UserBinder item : updatedBinders) {
                currentBinder.set(item);
            }
        }
    }

    @Override
    public void onInviteesUpdated(final List<UserBinder> updatedBinders) {

    }

    public ObservableField<OperationStatus> getResendStatus() {
        return resendStatus;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getQrToken() {
        return qrToken;
    }

    public ObservableField<JsonWrapper> getOrganization() {
        return organization;
    }

    public ObservableField<URL> getTermsUrl() {
        return termsUrl;
    }

    public ObservableField<OperationStatus> getRegisterStatus() {
        return registerStatus;
    }

    public List<User2> getSuggestedContacts() {
        return suggestedContacts;
    }

    @Override
    protected void onCleared() {
        releaseDataSource();
    }

    public String getSiteName() {
        return siteName;
    }

    public ObservableField<UserBinder> getLastBinder() {
        return lastBinder;
    }

    @Override
    public void onInviteesLoaded2(final List<UserBinder> lastBinders) {
        if (lastBinders != null) {
            // As with currentBinder, the last item of the list wins; here it lands in lastBinder.
            for (UserBinder item : lastBinders) {
                lastBinder.set(item);
            }
        }
    }

    public void loadOrganization() {
        if (loginInteractor != null) {
            loginInteractor.fetchConfig(new Callback<JsonWrapper>() {
                @Override
                public void onCompleted(JsonWrapper config) {
                    organization.set(config);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A failed fetch clears any earlier config to null.
                    organization.set(null);
                }
            });
        }
    }

    /**
     * An empty resource string leaves termsUrl unchanged; a string that fails URL parsing sets it
     * to null.
     */
    public void loadTermsUrl() {
        Application application = getApplication();
        String termsUrlText = application.getApplicationContext().getString(R.string.terms_and_conditions_url);
        if (!TextUtils.isEmpty(termsUrlText)) {
            try {
                URL url = new URL(termsUrlText);
                termsUrl.set(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                termsUrl.set(null);
            }
        }
    }

    public ObservableField<OperationStatus> getSuggestedContactsStatus() {
        return suggestedContactsStatus;
    }

    /**
     * An empty username or password, or an empty token, fails at once without any call. Otherwise
     * the status goes to INIT, the session is cleared and the profile is updated with the token.
     * Only after that succeeds is the account linked by email, and a failure at either step ends
     * in FAILURE.
     */
    public void register(final String username, final String password, final String byToken) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Log.w(TAG, "register: invalid email/password");
            registerStatus.set(OperationStatus.FAILURE);
            return;
        }

        if (TextUtils.isEmpty(byToken)) {
            Log.w(TAG, "register: invalid token");
            registerStatus.set(OperationStatus.FAILURE);
            return;
        }

        registerStatus.set(OperationStatus.INIT);
        MEPClientInternal.clearSession();
        loginInteractor.updateAccountProfile(username, null, password, byToken, null, null, null, null, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "registerWithInvitationToken: success");
                MEPClientInternal.linkWithEmail(username, password, null, true, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        // SUCCESS is set right after the binder load is requested, without waiting
                        // for its callback.
                        loadBinders();
                        registerStatus.set(OperationStatus.SUCCESS);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        registerStatus.set(OperationStatus.FAILURE);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "registerWithInvitationToken: errorCode={}, message={}", errorCode, errorMsg);
                registerStatus.set(OperationStatus.FAILURE);
            }
        });
    }

    public String getDomain() {
        return domain;
    }

    /**
     * The invitation the landing was opened with, kept where its steps read it: the register form
     * signs up getDomain() with the token getEmail(), and the profile step starts from the name in
     * getPhone().
     */
    public void setInvitation(String account, String token, String name) {
        domain = account;
        email = token;
        phone = name;
    }

    public void fetchSuggestedContacts() {
        OperationStatus status = suggestedContactsStatus.get();
        // The INIT check stops a second call from starting another load while one is running.
        if (status == OperationStatus.INIT) {
            Log.w(TAG, "fetchSuggestedContacts: fetching");
            return;
        }

        suggestedContactsStatus.set(OperationStatus.INIT);
        // Loads one page of binder contacts, then queries presence for them before choosing any.
        SessionManager.getInstance().getContactManager().loadBinderPage(false,
                0L,
                200, new ContactManager.ContactsCallback() {
                    @Override
                    public void onContactsLoaded(final List<User2> contacts, boolean hasMore, long totalCount) {
                        if (suggestedContacts == null) {
                            suggestedContacts = new ArrayList<>();
                        }

                        SessionManager.getInstance().getConnectionHandler().queryPresence(contacts, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                // The list is cleared only after presence succeeds, so a failure
                                // keeps the previous selection. Up to five contacts with
                                // getMaxAvatarSize() == 100 are taken in list order, then the rest
                                // are filled in list order. Example: A(100), B, C(100), D, E, F
                                // gives A, C, B, D, E.
                                suggestedContacts.clear();
                                if (contacts != null) {
                                    for (User2 user : contacts) {
                                        if (suggestedContacts.size() >= 5) {
                                            break;
                                        }

                                        if (user.getMaxAvatarSize() == 100) {
                                            suggestedContacts.add(user);
                                        }
                                    }

                                    if (suggestedContacts.size() < 5) {
                                        for (User2 user : contacts) {
                                            if (suggestedContacts.size() >= 5) {
                                                break;
                                            }

                                            // indexOf uses User2.equals to skip contacts already
                                            // chosen in the first pass.
                                            if (suggestedContacts.indexOf(user) == -1) {
                                                suggestedContacts.add(user);
                                            }
                                        }
                                    }
                                }
                                suggestedContactsStatus.set(OperationStatus.SUCCESS);
                            }

                            @Override
                            public void onError(int i, String s) {
                                suggestedContactsStatus.set(OperationStatus.FAILURE);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        suggestedContactsStatus.set(OperationStatus.FAILURE);
                    }
                });
    }

    /**
     * The outcome is reported only through resendStatus; no INIT status is set before the call.
     */
    public void resendConfirmationEmail(final String email) {
        loginInteractor.deleteAccount(email, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "resendConfirmationEmail: success");
                // set() tells the screen only of a new status; the same outcome again is told here
                if (resendStatus.get() == OperationStatus.SUCCESS) {
                    resendStatus.notifyChange();
                } else {
                    resendStatus.set(OperationStatus.SUCCESS);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "resendConfirmationEmail: errorCode={}, message={}", errorCode, errorMsg);
                // set() tells the screen only of a new status; the same outcome again is told here
                if (resendStatus.get() == OperationStatus.FAILURE) {
                    resendStatus.notifyChange();
                } else {
                    resendStatus.set(OperationStatus.FAILURE);
                }
            }
        });
    }

}
