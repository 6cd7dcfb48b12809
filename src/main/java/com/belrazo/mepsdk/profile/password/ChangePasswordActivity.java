/*
 * Hosts the change-password flow as a stack of fragments in one container. A
 * VerifyPasswordFragment checks the current password through the presenter, then a
 * ChangePasswordFragment takes the new one; the forgot branch pushes a ForgotPasswordFragment, a
 * VerifyCodeFragment and a SetNewPasswordFragment. Each screen is added with add() and a
 * back-stack entry named after its tag. A back-stack listener then shows the top fragment and
 * hides the one beneath it, and finishes the activity when none of the tracked fragments remain.
 * Fragment events arrive through listener objects held in fields and are forwarded to the
 * ChangePasswordPresenter, which reports back through the ChangePasswordView methods.
 */
package com.belrazo.mepsdk.profile.password;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ActivityCallbackQueue;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SnackbarUtils;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordView {
    /**
     * Tag and back-stack name of the ChangePasswordFragment, equal to its simple class name; used
     * both to add it and to find it again when password rules arrive.
     */
    private static final String TAG = ChangePasswordFragment.class.getSimpleName();
    /**
     * Holds the simple name of VerifyPasswordFragment, which is the tag and back-stack entry of
     * the first screen; onBackPressed pops back to this entry.
     */
    private static final String FORGOT_TAG = VerifyPasswordFragment.class.getSimpleName();

    /**
     * Receives the VerifyPasswordFragment's events; onCreate sets it on that fragment both on a
     * fresh start and after recreation.
     */
    private final VerifyPasswordFragment.VerifyPasswordListener fragmentListener = new VerifyPasswordFragment.VerifyPasswordListener() {
        @Override
        public void onVerifyPassword(String pwd) {
            // The result of the check comes back asynchronously through onVerificationResult.
            if (presenter != null)
                presenter.verifyPassword(pwd);
        }

        @Override
        public void onBack() {
            // Back from the first screen ends the whole flow instead of popping, since nothing
            // lies beneath it.
            finish();
        }

        @Override
        public void onForgotPassword() {
            showForgotPasswordFragment();
        }
    };

    private final ChangePasswordFragment.ChangePasswordListener changeListener = new ChangePasswordFragment.ChangePasswordListener() {
        @Override
        public void onPasswordChangeRequested(String oldPassword, String newPassword) {
            if (presenter != null) {
                // The outcome arrives later through onSuccess or showAlert.
                presenter.changePassword(oldPassword, newPassword);
            }
        }

        @Override
        public void onPasswordRulesRequested() {
            if (presenter != null) {
                presenter.loadPasswordRules(new Callback<JsonWrapper>() {
                    @Override
                    public void onCompleted(JsonWrapper param) {
                        //update password rules from server
                        ChangePasswordFragment changePwdFragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentByTag(TAG);
                        // The fragment is looked up again instead of captured, because the rules
                        // may return after it has been popped or recreated; a null result drops
                        // the rules.
                        if (changePwdFragment != null) {
                            changePwdFragment.setPasswordRules(param);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        //fail=> keep using current password rules
                    }
                });
            }
        }
    };

    /**
     * Pushes the forgot-password screen, reusing an instance already registered under that tag,
     * with a back-stack entry of the same name so Back returns to the verify screen.
     */
    private void showForgotPasswordFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("ForgotPasswordFragment");
        if (fragment == null) {
            fragment = new ForgotPasswordFragment();
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.layout_fragment, fragment, "ForgotPasswordFragment");
        transaction.addToBackStack("ForgotPasswordFragment");
        transaction.commit();
    }

    /**
     * Keeps only the top flow screen visible after each back-stack change.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getSupportFragmentManager();
            // A copy is taken so entries can be removed while filtering without touching the
            // manager's own list.
            List<Fragment> fragments = new ArrayList<>(fm.getFragments());
            for (Iterator<Fragment> iterator = fragments.iterator(); iterator.hasNext(); ) {
                // Drops every fragment that isPersistentFragment accepts, leaving only the flow's
                // own screens.
                if (isPersistentFragment(iterator.next().getTag())) {
                    iterator.remove();
                }
            }

            int count = fragments.size();

            // No flow screen is left, for example after the verify screen's entry is popped, so
            // the activity closes.
            if (count == 0) {
                finish();
            } else {
                // The last fragment in the list is treated as the one on top.
                Fragment topFragment = fragments.get(count - 1);
                // Example: after verify and then change are added, count is 2, so the change
                // screen is shown and the verify screen hidden; popping back leaves count 1 and
                // just shows verify again.
                if (count > 1) {
                    // Update the top fragment and the one right beneath it.
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.show(topFragment);

                    Fragment savedFragment = fragments.get(count - 2);
                    transaction.hide(savedFragment);
                    transaction.commit();
                } else {
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.show(topFragment);
                    transaction.commit();
                }
            }
        }
    };

    /**
     * Created and attached in onCreate; the listeners check it for null before forwarding.
     */
    private ChangePasswordPresenter presenter;

    /**
     * Despite its name, holds the VerifyPasswordFragment so a wrong-password error can be shown on
     * it; it stays null when the activity is recreated with another fragment on top.
     */
    private VerifyPasswordFragment changeFragment;

    /**
     * Returns false only for the tags of the change, verify, verify-code and set-new-password
     * screens; any other tag, null included, counts as persistent. The forgot screen's tag
     * "ForgotPasswordFragment" is not among them, so that screen is also filtered out of the
     * listener's count.
     */
    static private boolean isPersistentFragment(String tag) {
        if (TAG.equals(tag))
            return false;
        else if (FORGOT_TAG.equals(tag))
            return false;
        else if (VerifyCodeFragment.TAG.equals(tag))
            return false;
        else if (("SetNewPasswordFragment".equals(tag)))
            return false;
        else
            return true;
    }

    private void popFragment(final String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // Flag 0 pops every entry above the named one and keeps the named entry, so its fragment
        // becomes the top again.
        fm.popBackStack(tag, 0);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment most recently added to the container, that is, the screen on top.
        Fragment frag = fm.findFragmentById(R.id.layout_fragment);

        // From the set-new-password screen, Back skips the verify-code and forgot screens and
        // returns to the verify-password entry.
        if (frag instanceof SetNewPasswordFragment) {
            popFragment(FORGOT_TAG);
        } else if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            fm.popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_change_password);

        //init mvp
        presenter = new ChangePasswordPresenterImpl();
        // bindModel ignores its input in ChangePasswordPresenterImpl, so null is passed.
        presenter.bindModel(null);
        presenter.attachView(this);

        FragmentManager fm = getSupportFragmentManager();

        // Registered before the first transaction so the initial commit is handled too; removed
        // again in onDestroy.
        fm.addOnBackStackChangedListener(backStackListener);

        Fragment fragment = fm.findFragmentById(R.id.layout_fragment);
        // A null result means a fresh start; otherwise the manager has restored the stack and only
        // the listeners need wiring.
        if (fragment == null) {
            changeFragment = new VerifyPasswordFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, changeFragment, FORGOT_TAG);
            transaction.addToBackStack(FORGOT_TAG);
            transaction.commit();
            //register listener to listen to the verify password fragment's events
            changeFragment.setListener6(fragmentListener);
        } else {
            // Restored fragments are new instances without their listener fields, so the one on
            // top is wired again by its type.
            if (fragment instanceof VerifyPasswordFragment) {
                changeFragment = (VerifyPasswordFragment) fragment;
                changeFragment.setListener6(fragmentListener);
            } else if (fragment instanceof ChangePasswordFragment) {
                ((ChangePasswordFragment) fragment).setPresenter(changeListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that later back-stack changes no longer reach this destroyed activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onSuccess() {
        // Hides the soft keyboard using the content view's window token before finishing.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        //show a snackbar to tell user the password was changed.
        ActivityCallbackQueue.getInstance().enqueue(new ActivityCallbackQueue.ActivityCallback() {
            @Override
            public void run(Activity activity) {
                // The queued callback receives an Activity and looks up that activity's content
                // view; when there is none, no snackbar is shown.
                View contentView = activity.findViewById(android.R.id.content);
                if (contentView == null) {
                    return;
                }
                SnackbarUtils.showSnackbar(contentView,
                        R.string.Your_password_was_successfully_updated,
                        0);
            }
        });
        finish();
    }

    @Override
    public void showAlert(int errorCode, String message) {
        Log.d(TAG, "showAlert(), errorCode: {}, message: {}", errorCode, message);
        // Error code mapping: 400 shows the password-mismatch dialog, 3000 is handled exactly like
        // a successful change, and any other code shows the server message through showError.
        if (errorCode == 400) { // 400: old password not match.
            showAlertDialog(getString(R.string.Failed), getString(R.string.Failed_Password_Not_Match));
        } else if (errorCode == 3000) {
            onSuccess();
        } else {
            showError(message);
        }
    }

    private void showAlertDialog(String title, String message) {
        // Uses the application context from BinderSdkController rather than this activity.
        MXAlertDialog.showTitledMessageDialog(BinderSdkController.getAppContext(), title, message,
                R.string.OK, null);
    }

    @Override
    public void onVerificationResult(boolean success, final String password) {
        // On success, pushes the change screen with the verified password in the "pwd" argument,
        // which ChangePasswordFragment reads back as the old password on submit.
        if (success) {
            //go to the password change fragment.
            ChangePasswordFragment changePwdFragment = new ChangePasswordFragment();
            changePwdFragment.setPresenter(changeListener);
            Bundle args = new Bundle();
            args.putString("pwd", password);
            changePwdFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, changePwdFragment, TAG);
            transaction.addToBackStack(TAG);
            transaction.commit();
        } else {
            //show current password error now.
            if (changeFragment != null) {
                changeFragment.showPasswordError();
            }
        }
    }

    @Override
    public void showVerificationFragment(final String account, final boolean isPhone, boolean resend) {
        // Called with resend false once ForgotPasswordFragment reports a sent code, and with
        // resend true when a password reset fails.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(VerifyCodeFragment.TAG);
        // On the first visit, pushes a new code screen whose listener passes the entered code on
        // to the set-new-password screen; later visits pop back to the existing one, which also
        // removes any screen above it.
        if (null == fragment) {
            VerifyCodeFragment.VerifyCodeListener listener = new VerifyCodeFragment.VerifyCodeListener() {
                @Override
                public void showAccount(String verificationCode, Stage stage) {
                    showSetNewPasswordFragment(account, verificationCode, isPhone);
                }
            };
            if (isPhone) {
                fragment = VerifyCodeFragment.newPhoneInstance(account, null, listener);
            } else {
                fragment = VerifyCodeFragment.newEmailInstance(account, null, listener);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, fragment, VerifyCodeFragment.TAG);
            transaction.addToBackStack(VerifyCodeFragment.TAG);
            transaction.commit();
        } else {
            popFragment(VerifyCodeFragment.TAG);
        }
        // resendCode runs on whichever fragment was found or created.
        if (resend) {
            VerifyCodeFragment codeFragment = (VerifyCodeFragment) fragment;
            codeFragment.resendCode();
        }
    }


    /**
     * Pushes the set-new-password screen for the given account and code, or pops back to it when
     * it is already in the stack.
     */
    public void showSetNewPasswordFragment(final String account, final String verificationCode, final boolean isPhone) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("SetNewPasswordFragment");
        if (null == fragment) {
            fragment = SetNewPasswordFragment.newInstanceWithAccount(account,
                    verificationCode, isPhone, true,
                    new SetNewPasswordFragment.OnPasswordResetListener() {
                        @Override
                        public void onResult(boolean success) {
                            // Success shows the same queued snackbar as onSuccess and ends the
                            // flow; failure returns to the code screen with resend true, so a new
                            // code is requested.
                            if (success) {
                                ActivityCallbackQueue.getInstance().enqueue(new ActivityCallbackQueue.ActivityCallback() {
                                    @Override
                                    public void run(Activity activity) {
                                        View contentView = activity.findViewById(android.R.id.content);
                                        if (contentView == null) {
                                            return;
                                        }
                                        SnackbarUtils.showSnackbar(contentView,
                                                R.string.Your_password_was_successfully_updated,
                                                0);
                                    }
                                });
                                finish();
                            } else {
                                //need to go back to the verification fragment
                                showVerificationFragment(account, isPhone, true);
                            }
                        }
                    });
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.layout_fragment, fragment, "SetNewPasswordFragment");
            transaction.addToBackStack("SetNewPasswordFragment");
            transaction.commit();
        } else {
            popFragment("SetNewPasswordFragment");
        }
    }
}
