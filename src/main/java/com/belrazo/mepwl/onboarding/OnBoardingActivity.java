/*
 * Hosts the onboarding screens as fragments stacked in one container. onCreate first lays down an
 * UnlockingFragment as a base layer that is not on the back stack. handleIntent then runs on first
 * creation and on every onNewIntent: it adds a login, sign-up or business-card page on the back
 * stack, or, for a data URI with action=login, hands an SSO token to the login-capable fragment
 * that is present. The static create*Intent methods produce the extras handleIntent reads, so a
 * key or page value changed on one side must change on the other. onResume and onPause point
 * BinderSdkController's current activity here while the activity is resumed.
 */
package com.belrazo.mepwl.onboarding;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.base.CoreActivity;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.util.MeetLinkHandler;
import com.belrazo.mepsdk.util.MiscUtils;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.invitation.BusinessCardFragment;
import com.belrazo.mepwl.launch.Navigator;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.mepwl.login.LoginListener;
import com.belrazo.mepwl.login.SsoLoginFragment;
import com.belrazo.mepwl.login2.SignUpFragment;
import com.belrazo.mepwl.onboarding.collaborating.StartCollaboratingFragment;
import com.belrazo.mepwl.onboarding.password.CreatePasswordFragment;
import com.belrazo.mepwl.onboarding.profile.CustomProfileFragment;
import com.belrazo.mepwl.onboarding.unlocking.ConfirmInvitationFragment;
import com.belrazo.mepwl.onboarding.unlocking.EmailSentFragment;
import com.belrazo.mepwl.onboarding.unlocking.UnlockingFragment;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OnBoardingActivity extends CoreActivity {
    private static final String TAG = "OnBoardingActivity";

    /**
     * Argument key set to true on the UnlockingFragment only when the intent has no data URI and
     * is not marked ARG_FROM_LOGOUT; see showUnlockingFragment.
     */
    private static final String KEY_HANDLE_FINGERPRINT = "key_handle_fingerprint";

    public static final String ARG_PAGE = "page";
    public static final String ARG_FRAGMENT_ARGS = "fragment_args";
    public static final String ARG_QR_TOKEN = "qr_token";
    public static final String ARG_OBJECT_ID = "object_id";
    public static final String ARG_ITEM_ID = "item_id";
    public static final String ARG_IS_QR_CODE = "is_qr_code";
    public static final String ARG_DOMAIN = "domain";
    public static final String ARG_EMAIL = "email";
    public static final String ARG_PHONE = "phone";
    public static final String ARG_NAME = "name";
    /**
     * When true, handleIntent pops the whole back stack before adding the new page, leaving only
     * the base UnlockingFragment; an absent extra reads as false.
     */
    public static final String ARG_POP_BACK_STACK = "pop_back_stack";
    public static final String ARG_FROM_LOGOUT = "arg_from_logout";

    public static final String PAGE_LOGIN = "login";
    public static final String PAGE_SIGNUP = "signup";
    public static final String PAGE_BUSINESS_CARD = "business_card";
    /**
     * Fragment classes counted by onBackPressed to decide between popping a page and finishing.
     * indexOf compares Class objects, so a subclass of a listed fragment is not counted.
     */
    private static List<Class<? extends Fragment>> fragmentClasses = Arrays.asList(
            ConfirmInvitationFragment.class, EmailSentFragment.class, UnlockingFragment.class,
            SignUpFragment.class, LoginFragment.class, SsoLoginFragment.class,
            BusinessCardFragment.class, CreatePasswordFragment.class, StartCollaboratingFragment.class, CustomProfileFragment.class);

    /**
     * Null or empty strings are left out, so handleIntent reads them back as null.
     * ARG_POP_BACK_STACK is the inverse of fromEmailSetupWizard: from the wizard (true) the
     * stacked pages are kept, otherwise (false) they are cleared first.
     */
    public static Intent createLoginIntent(Context context, String domain, String email, String phone, String qrToken, boolean fromEmailSetupWizard) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity context starts it in the caller's task, so the flag is added only for the
        // former.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(ARG_PAGE, PAGE_LOGIN);
        if (!TextUtils.isEmpty(domain)) {
            intent.putExtra(ARG_DOMAIN, domain);
        }

        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ARG_EMAIL, email);
        }

        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra(ARG_PHONE, phone);
        }

        if (!TextUtils.isEmpty(qrToken)) {
            intent.putExtra(ARG_QR_TOKEN, qrToken);
        }
        intent.putExtra(ARG_POP_BACK_STACK, !fromEmailSetupWizard);
        return intent;
    }

    /**
     * The QR token and wizard flag travel inside the argument bundle that handleIntent passes to
     * SignUpFragment. No ARG_POP_BACK_STACK is set, so the existing stack is kept.
     */
    public static Intent createSignUpIntent(Context context, String qrToken, boolean fromEmailSetupWizard) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle args = SignUpFragment.createQrTokenArgs(qrToken, fromEmailSetupWizard);
        intent.putExtra(ARG_PAGE, PAGE_SIGNUP);
        intent.putExtra(ARG_FRAGMENT_ARGS, args);
        return intent;
    }

    /**
     * Same sign-up page, but its arguments come from a name, stage and activity id, and the stack
     * is cleared first.
     */
    public static Intent createSignUpWithUserIntent(Context context, String name, Stage stage, String activityId) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle args = SignUpFragment.createSignUpTokenArgs(name, stage, activityId);
        intent.putExtra(ARG_PAGE, PAGE_SIGNUP);
        intent.putExtra(ARG_FRAGMENT_ARGS, args);
        intent.putExtra(ARG_POP_BACK_STACK, true);
        return intent;
    }

    /**
     * The stage is split into its object id and item id; handleIntent rebuilds a Stage only when
     * both come back non-empty, so a null stage here arrives as null. The wizard flag is stored
     * under ARG_IS_QR_CODE and read back from that key.
     */
    public static Intent createBusinessCardIntent(Context context, String qrToken, Stage stage, boolean fromEmailSetupWizard) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(ARG_PAGE, PAGE_BUSINESS_CARD);
        intent.putExtra(ARG_QR_TOKEN, qrToken);
        if (stage != null) {
            intent.putExtra(ARG_OBJECT_ID, stage.getObjectId());
            intent.putExtra(ARG_ITEM_ID, stage.getId());
        }
        intent.putExtra(ARG_IS_QR_CODE, fromEmailSetupWizard);
        intent.putExtra(ARG_POP_BACK_STACK, true);
        return intent;
    }

    public static Intent createUriIntent(Context context, Uri uri) {
        return createUriIntentWithTag(context, uri, null);
    }

    /**
     * Carries no ARG_PAGE, so handleIntent skips the page branches and inspects the data URI. The
     * data URI also makes showUnlockingFragment leave out the fingerprint argument.
     */
    public static Intent createUriIntentWithTag(Context context, Uri uri, String fromTag) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        intent.setData(uri);
        if (fromTag != null) {
            intent.putExtra("from_tag", fromTag);
        }
        return intent;
    }

    public static Intent createLogoutIntent(Context context, boolean fromEmailSetupWizard) {
        // Targets the class Navigator returns for code 1001, not this activity. The wizard flag
        // rides under ARG_FROM_LOGOUT, the key showUnlockingFragment checks before setting the
        // fingerprint argument.
        Intent intent = new Intent(context, Navigator.getClassForCode(1001));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(OnBoardingActivity.ARG_FROM_LOGOUT, fromEmailSetupWizard);

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * ViewModelProviders returns the same instance for this activity on every call and across
     * configuration changes, so each call reaches state set earlier, such as the invitation stored
     * by handleIntent.
     */
    private OnBoardingViewModel getViewModel() {
        return ViewModelProviders.of(this).get(OnBoardingViewModel.class);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(c.f.a.a.e_2.b(newBase));
    }

    @Override
    public void onBackPressed() {
        // Order matters: a fragment that consumes the press comes first, then
        // CustomProfileFragment blocks going back entirely, and only then are pages counted.
        // Example: UnlockingFragment plus LoginFragment counts 2, so default handling pops the
        // login page; UnlockingFragment alone counts 1 and the activity finishes.
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.fragment_container);
        if (current instanceof BaseActivity.BackPressHandler && ((BaseActivity.BackPressHandler) current).handleBackPress()) return;

        if (current instanceof CustomProfileFragment) {
            Log.i(TAG, "onBackPressed: cannot back to the previous!");
            return;
        }

        // The manager's list is copied so that filtering removes entries from a local list only;
        // fragments of classes outside fragmentClasses drop out of the count.
        List<Fragment> visibleFragments = new ArrayList<>(fm.getFragments());
        Iterator<Fragment> it = visibleFragments.iterator();
        while (it.hasNext()) {
            final Fragment fragment = it.next();
            int index = fragmentClasses.indexOf(fragment.getClass());
            if (-1 == index) {
                it.remove();
            }
        }

        if (visibleFragments.size() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout provides R.id.fragment_container, which every fragment transaction below
        // targets.
        super.setContentView(R.layout.wl_activity_on_boarding);
        qiu.niorgai.a_2.a(this);
        if (AppUiUtils.isPhone(this)) {
            // Lock orientation to portrait on phones
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // clear session
        MEPClientInternal.clearSession();
        // Creates the activity-scoped view model up front; later calls from handleIntent get the
        // same instance.
        getViewModel();
        // Runs on every creation; after recreation the tag lookup finds the restored fragment and
        // adds nothing.
        showUnlockingFragment();

        Intent intent = getIntent();
        // A recreated activity gets its pages back with the saved fragments.
        if (intent != null && savedInstanceState == null) {
            handleIntent(intent);
        }

        // On Android 10 and later, night mode turns the navigation bar black; in day mode the
        // theme's color stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AppUiUtils.isNightMode(this)) {
                getWindow().setNavigationBarColor(Color.BLACK);
            }
        }
    }

    /**
     * UnlockingFragment is added without a back-stack entry, so back navigation never pops it;
     * onBackPressed finishes the activity instead when it is the last counted fragment. A null
     * intent leaves the fragment with no arguments.
     */
    private void showUnlockingFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("UnlockingFragment");
        if (fragment == null) {
            fragment = new UnlockingFragment();
            if (getIntent() != null) {
                Uri data = getIntent().getData();
                boolean fromLogout = getIntent().getBooleanExtra(ARG_FROM_LOGOUT, false);
                if (data == null && !fromLogout) {
                    Bundle args = new Bundle();
                    args.putBoolean(KEY_HANDLE_FINGERPRINT, true);
                    fragment.setArguments(args);
                }
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, fragment, "UnlockingFragment");
            ft.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent");
        // setIntent comes before handleIntent so later getIntent() calls see the new intent rather
        // than the launch one. These include dispatchPendingEvent on the next onResume and the
        // checks in showUnlockingFragment.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared after super.onPause so BinderSdkController holds no reference to this activity
        // while it is paused.
        BinderSdkController.setCurrentActivity(null);
    }

    @Override
    protected void onResume() {
        // Registered before the pending event is dispatched, so a listener that looks up the
        // current activity finds this one.
        BinderSdkController.setCurrentActivity(this);
        dispatchPendingEvent(this);
        super.onResume();
    }

    /**
     * Runs on every resume while the intent is a splash intent, but not while MeetLinkHandler
     * reports processing. The client delegate is cast to MEPClientDelegate, so a delegate of
     * another type fails at this cast.
     */
    private void dispatchPendingEvent(Context context) {
        // invoke the pending event if launched from the splash screen
        if (MiscUtils.isSplashIntent(getIntent()) && !MeetLinkHandler.getInstance().isProcessing()) {
            EventListener<Context> listener = ((MEPClientDelegate) MEPClient.getClientDelegate()).getMeetLinkDetectedListener();
            if (listener != null) {
                listener.onEvent(this);
            }
        }
    }

    /**
     * The whole URI string is decoded before parsing so that parameters inside an encoded query
     * become readable. "token" is tried first and "access_token" second. Example:
     * ?action=login&access_token=abc has no token, so abc is returned; with neither parameter the
     * result is null and handleIntent ignores the URI.
     */
    private static String extractSsoToken(Uri uri) {
        Uri refinedUri = Uri.parse(Uri.decode(uri.toString()));
        String token = refinedUri.getQueryParameter("token");
        if (TextUtils.isEmpty(token)) {
            token = refinedUri.getQueryParameter("access_token");
        }
        return token;
    }

    public void openSsoLoginUrl(Uri uri) {
        Log.d(TAG, "open sso login url: " + uri.toString());

        // The URL is stored before either path is chosen, so it is kept whether it opens embedded
        // or in another app.
        PreferenceUtils.setValue(this, "key_sso_login_url", uri.toString());
        if (FlagManager.getInstance().isEnabled(R.bool.sso_using_embed)) {
            showSsoFragment(uri);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no installed app can handle the URL, nothing is started.
            if (ToastUtil.canResolveIntent(this, intent)) {
                startActivity(intent);
            }
        }
    }

    /**
     * A recognised ARG_PAGE value decides the screen and returns. Only intents without one fall
     * through to the data URI, where only action=login (any letter case) with a non-empty token is
     * acted on.
     */
    private void handleIntent(Intent intent) {
        final boolean popBackStack = intent.getBooleanExtra(ARG_POP_BACK_STACK, false);
        if (popBackStack) {
            // Popping from a null name inclusively removes every back-stack entry;
            // UnlockingFragment was never on the stack, so it remains as the base.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        String page = intent.getStringExtra(ARG_PAGE);
        if (PAGE_LOGIN.equals(page)) {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
            // If a LoginFragment is already present, the intent's extras, invitation included, are
            // not applied.
            if (loginFragment == null) {
                String domain = intent.getStringExtra(ARG_DOMAIN);
                String email = intent.getStringExtra(ARG_EMAIL);
                String phone = intent.getStringExtra(ARG_PHONE);
                String qrToken = intent.getStringExtra(ARG_QR_TOKEN);
                showLoginFragment(domain, email, phone, qrToken);
                // An invitee's register link: the invitation goes on to its steps over the login
                // page, asking for the email first when the invitation has none.
                String name = intent.getStringExtra(ARG_NAME);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(qrToken)) {
                    // The intent's email goes in as the account and the QR token as the token, so
                    // getDomain() returns the email and getEmail() returns the token.
                    getViewModel().setInvitation(email, qrToken, name);
                    // The step gets its own back-stack entry above the login page, so back from it
                    // returns to login.
                    showInvitationStep(TextUtils.isEmpty(email) ? new ConfirmInvitationFragment() : new CreatePasswordFragment());
                }
            }
            return;
        } else if (PAGE_SIGNUP.equals(page)) {
            Bundle args = intent.getBundleExtra(ARG_FRAGMENT_ARGS);
            // A missing bundle becomes an empty one, so SignUpFragment.newInstance never receives
            // null.
            if (args == null) {
                args = new Bundle();
            }
            showSignUpFragment(args);
            return;
        } else if (PAGE_BUSINESS_CARD.equals(page)) {
            String qrToken = intent.getStringExtra(ARG_QR_TOKEN);
            String objectId = intent.getStringExtra(ARG_OBJECT_ID);
            String itemId = intent.getStringExtra(ARG_ITEM_ID);
            boolean fromEmailSetupWizard = intent.getBooleanExtra(ARG_IS_QR_CODE, false);
            // Example: object id "a" with an empty item id gives a null stage, the same as
            // createBusinessCardIntent called without a stage.
            Stage stage = !TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(itemId) ? new Stage(objectId, itemId) : null;
            showInvitationFragment(qrToken, stage, fromEmailSetupWizard);
            return;
        }

        // no page extra: check the data uri for an sso login deep link
        final Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String action = uri.getQueryParameter("action");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("login".equalsIgnoreCase(action)) {
            String ssoToken = extractSsoToken(uri);
            if (!TextUtils.isEmpty(ssoToken)) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(LoginFragment.TAG);
                final String usr;
                // Without a LoginFragment the token goes to UnlockingFragment under the pure SSO
                // user id; with one it goes to the login page under the hybrid id. The fragment
                // found must implement LoginListener, or the cast below throws.
                if (fragment == null) {
                    usr = "pure_sso_login_user_id";
                    fragment = fm.findFragmentByTag("UnlockingFragment");
                } else {
                    usr = "hybrid_sso_login_user_id";
                }

                if (fragment != null) {
                    final LoginListener listener = (LoginListener) fragment;
                    listener.onCredentialsEntered(usr, ssoToken);
                } else {
                    Log.w(TAG, "unable to continue login flow, can not find fragment");
                }
            }
        }
    }

    /**
     * Pages are added, not replaced, so lower pages stay alive underneath, and the same
     * translucent animations run on enter and on pop.
     */
    private void showLoginFragment(String domain, String email, String phone, String qrToken) {
        FragmentManager fm = getSupportFragmentManager();
        LoginFragment fragment = LoginFragment.newInstance(domain, email, phone, qrToken);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit);
        ft.add(R.id.fragment_container, fragment, LoginFragment.TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Tagged with the step's simple class name and added without animations.
     */
    private void showInvitationStep(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showSignUpFragment(Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        SignUpFragment fragment = SignUpFragment.newInstance(args);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit);
        ft.add(R.id.fragment_container, fragment, SignUpFragment.TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showInvitationFragment(String qrToken, Stage stage, boolean fromEmailSetupWizard) {
        FragmentManager fm = getSupportFragmentManager();
        BusinessCardFragment fragment = BusinessCardFragment.newInstance(qrToken, stage, fromEmailSetupWizard);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit);
        ft.add(R.id.fragment_container, fragment, BusinessCardFragment.TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Only one SSO page exists at a time; if one is already present, the new uri is not passed to
     * it.
     */
    private void showSsoFragment(Uri uri) {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(SsoLoginFragment.TAG);
        if (fragment == null) {
            fragment = SsoLoginFragment.newInstance(uri);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, fragment, SsoLoginFragment.TAG);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

}
