/*
 * Holds the state of a form that invites a user by first and last name plus either an email or a
 * phone number, and runs a two-step flow: check the contact, then send. onNext and onNextInternal
 * call checkContact while the entered email or E.164 number differs from the last checked value.
 * The check callbacks either record that value as checked or set bizGroupMember to a blocking
 * member, so a later call with unchanged info and no blocker sends. Sending goes through
 * createRelation and then confirmRelation, or straight to confirmRelation for an existing
 * relation, and stores chatId and createdRelation before naming the new chat with the invitation
 * message. The status and errorCode observables report progress to the UI.
 */
package com.belrazo.mepsdk.provision;

import static com.belrazo.mepsdk.provision.UserProvisionViewModel.InviteStatus.FAILED;
import static com.belrazo.mepsdk.provision.UserProvisionViewModel.InviteStatus.SENDING;
import static com.belrazo.mepsdk.provision.UserProvisionViewModel.InviteStatus.SUCCESS;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.EntityService;
import com.belrazo.binder.service.GroupRepositoryImpl;
import com.belrazo.binder.service.KeyValueEntry;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class UserProvisionViewModel extends AndroidViewModel {
    private static final String TAG = UserProvisionViewModel.class.getSimpleName();

    /**
     * SENDING is also set while a contact check runs, and the check callbacks reset status to null
     * rather than to SUCCESS or FAILED.
     */
    public enum InviteStatus {
        SENDING,
        SUCCESS,
        FAILED
    }

    private ObservableField<String> firstName = new ObservableField<>();
    private ObservableField<String> lastName = new ObservableField<>();
    private ObservableField<String> email = new ObservableField<>();
    private ObservableField<String> invitationMessage = new ObservableField<>();
    /**
     * A null status means idle, which is the initial value and the value each check callback
     * leaves behind.
     */
    private ObservableField<InviteStatus> status = new ObservableField<>();
    /**
     * Reset to 0 at the start of each send and set from whichever send callback fails; contact
     * checks never write it.
     */
    private ObservableInt errorCode = new ObservableInt();
    /**
     * Non-null means the last check found a member that blocks sending; onNext then neither sends
     * nor re-checks while the info is unchanged.
     */
    private ObservableField<Stage> bizGroupMember = new ObservableField<>();
    /**
     * The parsed number is formatted to E.164 for checking and sending, and to international
     * format for display.
     */
    private MutableLiveData<PhoneNumber> phoneNumber = new MutableLiveData<>();
    /**
     * Starts false so the Boolean unboxing in isInfoChanged, isFormValid and checkContact has a
     * value before the UI sets one; true selects the phone path.
     */
    private MutableLiveData<Boolean> phoneMode = new MutableLiveData<>();
    /**
     * When set, contact checks are skipped and sendInvite confirms this relation directly instead
     * of creating one.
     */
    private UserRelation existingRelation;
    private EntityService relationService;
    /**
     * Written in confirmRelation's onCompleted together with createdRelation, even when the
     * returned chat id is blank and status ends as FAILED.
     */
    private String chatId;
    private UserRelation createdRelation;
    /**
     * The last email or E.164 number whose check allowed sending; isInfoChanged compares the
     * current input against these two values.
     */
    private String checkedEmail;
    private String checkedPhoneNumber;

    /**
     * Builds a RelationManager and registers it with the SDK from SdkHolder, so relationService is
     * set before any send method tests it.
     */
    public UserProvisionViewModel(Application application) {
        super(application);
        this.bizGroupMember.set(null);
        this.phoneMode.setValue(false);
        relationService = new RelationManager();
        relationService.setSdkListener(SdkHolder.getSdk(), null);
    }

    /**
     * This path sends the trimmed fields through inviteInternalUser. No relation is created and no chat
     * is set up. Success here means only that the call completed.
     */
    private void inviteInternal() {
        Log.d(TAG, "createRelation()");
        String first = firstName.get();
        if (first != null) {
            first = first.trim();
        }
        String last = lastName.get();
        if (last != null) {
            last = last.trim();
        }
        String em = email.get();
        if (em != null) {
            em = em.trim();
        }
        // Both email and phone are passed whatever phoneMode is; phone is null when no number has
        // been entered.
        String phone = getE164PhoneNumber();
        if (relationService != null) {
            status.set(SENDING);
            errorCode.set(0);
            relationService.inviteInternalUser(first, last, em, phone, new Callback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    Log.i(TAG, "invite internal: success");
                    status.set(SUCCESS);
                }

                @Override
                public void onError(int errorCode, String message) {
                    UserProvisionViewModel.this.errorCode.set(errorCode);
                    Log.e(TAG, "invite internal: errorCode={}, message={}", errorCode, message);
                    status.set(FAILED);
                }
            });
        }
    }

    private void createRelation() {
        Log.d(TAG, "createRelation()");
        String first = firstName.get();
        if (first != null) {
            first = first.trim();
        }
        String last = lastName.get();
        if (last != null) {
            last = last.trim();
        }
        String em = email.get();
        if (em != null) {
            em = em.trim();
        }
        String phone = getE164PhoneNumber();
        if (relationService != null) {
            status.set(SENDING);
            errorCode.set(0);
            // The fourth argument is always null here. A relation is confirmed only when it is
            // non-null. If onCompleted gets null, status is set to FAILED.
            relationService.createRelation(first, last, em, null, phone,
                    new Callback<UserRelation>() {
                        @Override
                        public void onCompleted(UserRelation relation) {
                            Log.i(TAG, "createRelation: success");
                            if (relation != null) {
                                confirmRelation(relation);
                            } else {
                                status.set(FAILED);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            UserProvisionViewModel.this.errorCode.set(errorCode);
                            Log.e(TAG, "createRelation: errorCode={}, message={}", errorCode, message);
                            status.set(FAILED);
                        }
                    });
        }
    }

    public ObservableField<Stage> getBizGroupMember() {
        return bizGroupMember;
    }

    public UserRelation getCreatedRelation() {
        return createdRelation;
    }

    public ObservableField<String> getEmail() {
        return email;
    }

    int getErrorCode() {
        return errorCode.get();
    }

    public ObservableField<String> getFirstName() {
        return firstName;
    }

    /**
     * For display, e.g. a number parsed as US 650 253 0000 formats here as "+1 650-253-0000".
     */
    public String getInternationalPhone() {
        if (phoneNumber.getValue() == null) {
            return null;
        }
        return PhoneNumberUtil.getInstance().format(phoneNumber.getValue(), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    public ObservableField<InviteStatus> getStatus() {
        return status;
    }

    public ObservableField<String> getLastName() {
        return lastName;
    }

    public ObservableField<String> getInvitationMessage() {
        return invitationMessage;
    }

    /**
     * The same number formats here as "+16502530000"; this string is what is checked, compared and
     * sent.
     */
    public String getE164PhoneNumber() {
        if (phoneNumber.getValue() == null) {
            return null;
        }
        return PhoneNumberUtil.getInstance().format(phoneNumber.getValue(), PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public MutableLiveData<PhoneNumber> getPhoneNumber() {
        return phoneNumber;
    }

    public MutableLiveData<Boolean> getPhoneMode() {
        return phoneMode;
    }

    public String getChatId() {
        return chatId;
    }

    /**
     * Clearing the checked value makes isInfoChanged true, so the next onNext re-runs the check
     * even for the same input.
     */
    public void resetCheckedEmail() {
        checkedEmail = null;
    }

    public void resetCheckedPhoneNumber() {
        checkedPhoneNumber = null;
    }

    /**
     * Each call does at most one step: for a new email the first call starts checkEmail, and once
     * its callback records checkedEmail, a second call sends. With unchanged info and a blocker
     * set, it does nothing.
     */
    public void onNext() {
        if (isInfoChanged()) {
            checkContact();
        } else if (bizGroupMember.get() == null) {
            sendInvite();
        }
    }

    /**
     * Same decision as onNext, but the final step sends through inviteInternal, which creates no
     * relation or chat.
     */
    public void onNextInternal() {
        if (isInfoChanged()) {
            checkContact();
        } else if (bizGroupMember.get() == null) {
            inviteInternal();
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so an empty phone with no checked number counts
     * as unchanged. The email is compared untrimmed, while the send paths trim it.
     */
    public boolean isInfoChanged() {
        if (existingRelation != null) {
            return false;
        }
        if (phoneMode.getValue()) {
            return !TextUtils.equals(getE164PhoneNumber(), checkedPhoneNumber);
        } else {
            return !TextUtils.equals(email.get(), checkedEmail);
        }
    }

    /**
     * Both flags are read from the current group held by SessionManager at the moment of the call.
     */
    public boolean isEmailInviteEnabled() {
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isEmailInviteAllowed();
    }

    public boolean isPhoneInviteEnabled() {
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isPhoneNumberSignUpEnabled();
    }

    /**
     * The first name must be non-blank after trimming, while the last name only has to be
     * non-empty. For example, "Ann", " " and a valid email give true. In phone mode, the number
     * must be present and pass libphonenumber's isValidNumber.
     */
    public boolean isFormValid() {
        boolean formValid = true;
        boolean condition1;
        String first = this.getFirstName().get();
        condition1 = first != null && !TextUtils.isEmpty(first.trim()) && !TextUtils.isEmpty(this.getLastName().get());
        if (this.getPhoneMode().getValue()) {
            PhoneNumber conv = getPhoneNumber().getValue();
            boolean condition2 = conv != null && PhoneNumberUtil.getInstance().isValidNumber(conv);

            if (condition1 && condition2) {
                formValid = true;
            } else {
                formValid = false;
            }
        } else {
            boolean condition2 = !TextUtils.isEmpty(this.getEmail().get()) && InputValidator.isEmail(this.getEmail().get());
            if (condition1 && condition2) {
                formValid = true;
            } else {
                formValid = false;
            }
        }
        return formValid;
    }

    /**
     * An existing relation skips creation and goes straight to confirmation, so SENDING is set
     * here instead of in createRelation.
     */
    public void sendInvite() {
        Log.i(TAG, "sendInvite: mExistingRelation={}", existingRelation);
        if (existingRelation != null) {
            status.set(SENDING);
            errorCode.set(0);
            confirmRelation(existingRelation);
        } else {
            createRelation();
        }
    }

    /**
     * Uses the value of the first profile tag keyed "invitation_message". It falls back to the
     * localized welcome string when there are no tags, no such tag, or an empty value.
     * confirmRelation later reads the result as the chat name.
     */
    void loadInvitationMessage() {
        String msg = null;
        List<KeyValueEntry> tags = MyProfileInteractorImpl.getInstance().getTags();
        if (tags != null) {
            for (KeyValueEntry temp : tags) {
                if ("invitation_message".equals(temp.getKey())) {
                    msg = temp.getValue();
                    break;
                }
            }
            if (TextUtils.isEmpty(msg)) {
                msg = BinderSdkController.getLocalizedString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
            }
        } else {
            msg = BinderSdkController.getLocalizedString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        }
        invitationMessage.set(msg);
    }

    /**
     * The result arrives as a chat id. A non-blank id marks success and the chat is then renamed;
     * a blank id marks failure.
     */
    private void confirmRelation(final UserRelation relation) {
        Log.d(TAG, "confirmRelation()");
        if (relationService != null) {
            relationService.confirmRelation(relation, false, new Callback<String>() {
                @Override
                public void onCompleted(String chatID) {
                    Log.i(TAG, "createBelrazoChannel: chatID={}", chatID);
                    chatId = chatID;
                    createdRelation = relation;
                    // SUCCESS is set before the rename starts, and the rename callbacks only log,
                    // so a rename failure never changes status.
                    if (!InputValidator.isBlank(chatID)) {
                        status.set(SUCCESS);
                        BinderRepository2 binderRepository2 = new BoardFeedManager();
                        Binder2 binderEntity = new Binder2();
                        binderEntity.setObjectId(chatId);
                        // The repository is bound to the new chat's id before renameBinder, whose
                        // own arguments carry no id.
                        binderRepository2.setBinderListener(binderEntity, null);
                        String msg = getInvitationMessage().get();
                        // A message that is blank after trimming is replaced by the localized
                        // welcome string, which keeps the chat from getting an empty name.
                        msg = TextUtils.isEmpty(msg.trim()) ? BinderSdkController.getLocalizedString(R.string.Welcome_Thank_you_for_accepting_my_invitation) : msg;
                        binderRepository2.renameBinder(msg, null, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void object) {
                                Log.i(TAG, "forwardTextMessage: success");
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "forwardTextMessage: errorCode={}, message={}", errorCode, message);
                            }
                        });
                    } else {
                        status.set(FAILED);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createBelrazoChannel: errorCode={}, message={}", errorCode, message);
                    UserProvisionViewModel.this.errorCode.set(errorCode);
                    status.set(FAILED);
                }
            });
        }
    }

    public void setExistingRelation(UserRelation relation) {
        existingRelation = relation;
    }

    public void checkEmail(final String email) {
        Log.d(TAG, "checkEmail(), email={}", email);
        // With an existing relation no lookup is made; only the blocker is cleared.
        if (existingRelation != null) {//no need to check email
            bizGroupMember.set(null);
        } else if (email != null && !TextUtils.equals(email, checkedEmail)) {
            status.set(SENDING);
            new GroupRepositoryImpl().fetchByKey(email, new Callback<Stage>() {
                @Override
                public void onCompleted(Stage stage) {
                    Log.i(TAG, "checkEmail() onCompleted, bizGroupMember={}", stage);
                    status.set(null);
                    if (stage != null) {
                        // Only an enabled bot that is not already a contact is recorded as
                        // checked, and it clears the blocker. Any other member found is kept as a
                        // blocker. If nothing is found, the email is recorded as checked, so the
                        // next call sends.
                        if (!stage.isDisabled() && stage.isBot()
                                && SessionManager.getInstance().getBoardRelationCache().findRelation(stage.getUserId()) == null) {
                            checkedEmail = email;
                            if (bizGroupMember.get() != null) {
                                bizGroupMember.set(null);
                            } else {
                                // ObservableField.set notifies only when the value changes, so
                                // when the blocker is already null this call still makes observers
                                // re-read the state.
                                bizGroupMember.notifyChange();//force refresh UI
                            }
                        } else {
                            bizGroupMember.set(stage);
                        }
                    } else {
                        checkedEmail = email;
                        bizGroupMember.notifyChange();//force refresh UI
                    }
                }

                // A failed lookup is treated like finding no member: the email is recorded as
                // checked and the blocker cleared, so the next onNext sends.
                @Override
                public void onError(int errorCode, String message) {
                    Log.d(TAG, "checkEmail() onError, errorCode={}, message={}", errorCode, message);
                    status.set(null);
                    checkedEmail = email;
                    if (bizGroupMember.get() != null) {
                        bizGroupMember.set(null);
                    } else {
                        bizGroupMember.notifyChange();//force refresh UI
                    }
                }
            });
        }
    }

    /**
     * Dispatches on phoneMode; the phone path passes the E.164 string, which is null when no
     * number is set and so starts no lookup.
     */
    public void checkContact() {
        if (phoneMode.getValue()) {
            checkPhoneNumber(getE164PhoneNumber());
        } else {
            checkEmail(email.get());
        }
    }

    /**
     * This mirrors checkEmail, using the E.164 number and checkedPhoneNumber.
     */
    public void checkPhoneNumber(final String phoneNumber) {
        Log.d(TAG, "checkPhoneNumber(), phoneNumber={}", phoneNumber);
        if (existingRelation != null) {//no need to check
            bizGroupMember.set(null);
        } else if (phoneNumber != null && !TextUtils.equals(phoneNumber, checkedPhoneNumber)) {
            status.set(SENDING);
            // The phone lookup uses fetchByToken with the E.164 string, where the email path uses
            // fetchByKey.
            new GroupRepositoryImpl().fetchByToken(phoneNumber, new Callback<Stage>() {
                @Override
                public void onCompleted(Stage stage) {
                    Log.i(TAG, "checkPhoneNumber() onCompleted, bizGroupMember={}", stage);
                    status.set(null);
                    if (stage != null) {
                        if (!stage.isDisabled() && stage.isBot()
                                && SessionManager.getInstance().getBoardRelationCache().findRelation(stage.getUserId()) == null) {
                            checkedPhoneNumber = phoneNumber;
                            if (bizGroupMember.get() != null) {
                                bizGroupMember.set(null);
                            } else {
                                bizGroupMember.notifyChange();//force refresh UI
                            }
                        } else {
                            bizGroupMember.set(stage);
                        }
                    } else {
                        checkedPhoneNumber = phoneNumber;
                        bizGroupMember.notifyChange();//force refresh UI
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.d(TAG, "checkPhoneNumber() onError, errorCode={}, message={}", errorCode, message);
                    status.set(null);
                    // As in checkEmail, a lookup failure records the number as checked and clears
                    // any blocker.
                    checkedPhoneNumber = phoneNumber;
                    if (bizGroupMember.get() != null) {
                        bizGroupMember.set(null);
                    } else {
                        bizGroupMember.notifyChange();//force refresh UI
                    }
                }
            });
        }
    }
}
