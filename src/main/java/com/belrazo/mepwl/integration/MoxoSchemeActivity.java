/*
 * Entry activity for incoming intents. Share intents go to the view and share handlers, and the
 * activity stays open for their result. Links in the moxo scheme with action=login log out if
 * needed and open onboarding. Supported https links are mapped by createLinkHandler to a handler
 * whose listener is an inner class here, so outcomes end in a dialog, a new activity or finish.
 * Listeners check isAlive, so late async callbacks don't act on a finished activity.
 */
package com.belrazo.mepwl.integration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.fileopen.ShareIntentHandler;
import com.belrazo.binder.fileopen.ViewIntentHandler;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.profile.password.SetNewPasswordActivity;
import com.belrazo.mepsdk.util.ConnectionWaiter;
import com.belrazo.mepsdk.util.GroupInviteLinkHandler;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.invitation.BusinessCardActivity;
import com.belrazo.mepwl.launch.Navigator;
import com.belrazo.mepwl.launch.SupportConfig;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.List;

import app.deeplink.DomainMatcher;
import app.link.core.LinkHandler;

/**
 * This <code>Activity</code> is responsible for handling uniform resource identifier schemes from {@link Intent}.
 */
public class MoxoSchemeActivity extends AppCompatActivity {

    private static final String TAG = "MoxoSchemeActivity";

    /**
     * Read on each call, so a flag change applies to the next check. It selects suffix matching
     * instead of base-domain matching for link hosts.
     */
    private static boolean isSiteNameEnabled() {
        return FlagManager.getInstance().isEnabled(R.bool.enable_site_name);
    }

    /**
     * Guards listener callbacks that may arrive after another path has already finished the
     * activity.
     */
    private boolean isAlive() {
        return !isDestroyed() && !isFinishing();
    }

    /**
     * Clears whichever deferred state matches the login status: the onboarding state when no
     * client is linked, and the pending action when one is.
     */
    private void resetPendingState() {
        if (!MEPClient.isLinked()) {
            if (Navigator.hasPendingOnboarding(this)) {
                Navigator.clearPendingOnboarding(this);
            }
        } else {
            if (Navigator.hasPendingAction(this)) {
                Navigator.clearPendingAction(this);
            }
        }
    }

    private void showCancelledAlert() {
        AppUiUtils.showCancelledDialog(this, this::finish);
    }

    private void showInvalidLinkAlert() {
        MXAlertDialog.showAlert(this, getString(R.string.Invalid_Link), getString(R.string.We_could_not_recognize_this_link),
                R.string.Dismiss, this::finish);
    }

    private void showPageNotFoundAlert() {
        MXAlertDialog.showAlert(this, getString(R.string.This_page_doesnt_exist), getString(R.string.Check_that_you_have_the_correct_web_address_and_try_again),
                R.string.OK, this::finish);
    }

    private void showInvalidLinkFragment() {
        // This activity finishes right after starting the fragment screen.
        NavigationHelper.startFragment(this, InvalidLinkFragment.class, null);
        finish();
    }

    private void showNoNetworkAlert() {
        AppUiUtils.showNoInternetAlert(this, (MXAlertDialog.ActionCallback) this::finish);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9 is the one both share handlers receive in onCreate. On RESULT_OK with a
        // chosen conversation in the extras, it opens the chat and sends each shared file URI into
        // that board. Whatever the result, the activity finishes, since it stayed open only to
        // wait for this.
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                Intent i = new Intent(this, OpenChat.ChatActivity.class);
                if (BinderSdkController.getContext() instanceof Application) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // requires new task flag.
                }
                BinderVO binder = (BinderVO) Parcels.unwrap(data.getExtras().getParcelable("extra_open_in_binder"));
                if (binder != null) {
                    // The result extras are carried over to the chat activity, with the
                    // conversation added under UserBinderVO.
                    Bundle extras = data.getExtras();
                    if (extras == null) {
                        extras = new Bundle();
                    }

                    extras.putParcelable("UserBinderVO", Parcels.wrap(binder));
                    i.putExtras(extras);
                    startActivity(i);
                    // the shared files go into the chosen conversation
                    List<Uri> shared = BinderSdkController.getInstance().getPictureUris();
                    if (shared != null) {
                        Binder2 board = new Binder2();
                        board.setObjectId(binder.toBinder().getBoardId());
                        ChatSender sender = new ChatFileCreator();
                        sender.resendMessage(board);
                        for (Uri uri : shared) {
                            sender.sendFileFromUri(null, uri, FileUriHelper.getFileInfo(this, uri).getName(), false, null, null);
                        }
                        // Clearing the stored URIs keeps a later share result from sending the
                        // same files again.
                        BinderSdkController.getInstance().setPictureUris(null);
                    }
                }
            }

            // make sure we exit the current activity no matter what result happen
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialized before the intent is read, since any branch below may call the client.
        MEPClientInternal.initialize();

        Intent intent = getIntent();
        // Finishing is the default. Only branches that leave work pending set it false: a share
        // awaiting onActivityResult, a handled https link, or a login link waiting for unlink.
        boolean finish = true;
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ViewIntentHandler.handleViewIntent(this, 9, intent);
                ShareIntentHandler.handleIncomingIntent(this, 9, intent);
                finish = false;
            } else if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    // Scheme matching ignores case, so MOXO and moxo are treated alike.
                    if ("moxo".equalsIgnoreCase(scheme)) {
                        finish = handleLoginLink(uri);
                    } else if ("https".equalsIgnoreCase(scheme)) {
                        // An https link outside the allowed domain, or with no handler for its
                        // path, falls through, and the activity just finishes with no message.
                        if (isSupportedHttpsLink(uri)) {
                            handleLink(uri);
                            finish = false;
                        }
                    }
                }
            }
        }

        if (finish) {
            finish();
        }
    }

    private void openOnBoarding(Uri uri) {
        Intent intent = OnBoardingActivity.createUriIntent(MoxoSchemeActivity.this, uri);
        startActivity(intent);
    }

    /**
     * The checks run in this order: network, a handler for the path, the handler's own validity,
     * then a non-empty host. Each failure shows an alert that finishes the activity when
     * dismissed.
     */
    private void handleLink(final Uri uri) {
        resetPendingState();
        if (!AppUiUtils.isNetworkConnected(this)) {
            Log.d(TAG, "process link failed, network unavailable");
            showNoNetworkAlert();
            return;
        }

        final LinkHandler link = createLinkHandler(uri);
        if (link == null) {
            Log.d(TAG, "process link failed, unsupported link[{}]!", uri);
            showInvalidLinkAlert();
            return;
        }

        if (!link.isValid()) {
            Log.d(TAG, "process link failed, malformed link[{}]!", uri);
            showInvalidLinkAlert();
            return;
        }

        final String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            Log.d(TAG, "process link failed, malformed link[{}]!", uri);
            showInvalidLinkAlert();
            return;
        }

        // There are three routes. A logged-in user on the base domain runs the link at once. With
        // site names on, a host outside the allowed suffix is rejected. In every other case the
        // organization for the URI is fetched first.
        if (MEPClient.isLinked() && DomainMatcher.matchesBaseDomain(uri)) {
            performLinkAction(link);
        } else if (isSiteNameEnabled() && !DomainMatcher.matchesSuffix(this, uri)) {
            Log.d(TAG, "process link failed, other root domain link[{}]!", uri);
            showPageNotFoundAlert();
        } else {
            ProgressHud.showSpinner(this);
            LinkHandler.fetchOrg(uri, new Callback<GroupEntity>() {
                @Override
                public void onCompleted(GroupEntity group) {
                    ProgressHud.dismiss();
                    // With site names on, a logged-in user may continue only with a meet link
                    // after the fetch; any other link finishes silently.
                    if (isSiteNameEnabled()) {
                        if (MEPClient.isLinked()) {
                            if (!MeetLinkHandler.isMeetLink(uri)) {
                                finish();
                                return;
                            }
                        } else {
                            // Points the client at the link's host (and port, if it names one)
                            // before the link runs, but only while nobody is logged in.
                            MEPClient.setupDomain(uri.getEncodedAuthority(), SupportConfig.getDefault());
                        }
                    }
                    performLinkAction(link);
                }

                @Override
                public void onError(int i, String s) {
                    ProgressHud.dismiss();
                    showPageNotFoundAlert();
                }
            });
        }
    }

    private boolean handleLoginLink(final Uri uri) {
        boolean finish = true;
        final Uri parsed = Uri.parse(Uri.decode(uri.toString()));
        if ("login".equalsIgnoreCase(parsed.getQueryParameter("action"))) {
            if (MEPClient.isLinked()) {
                MEPClient.unlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        // Logged out, just show on boarding activity.
                        openOnBoarding(parsed);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // don't care about the error, open on boarding anyway.
                        openOnBoarding(parsed);
                        finish();
                    }
                });
                finish = false;
            } else {
                // no user logged in, just show on boarding activity.
                openOnBoarding(parsed);
            }
        }

        return finish;
    }

    /**
     * Applies the same domain rule that handleLink uses for this flag, and also requires a handler
     * for the path. The handler built here is discarded, and handleLink builds a new one.
     */
    private boolean isSupportedHttpsLink(Uri uri) {
        if (isSiteNameEnabled()) {
            if (!(DomainMatcher.matchesSuffix(this, uri))) {
                return false;
            }
        } else {
            if (!(DomainMatcher.matchesBaseDomain(uri))) {
                return false;
            }
        }

        return createLinkHandler(uri) != null;
    }

    /**
     * fillAll adds the clear-top and clear-task flags. An Application context gets NEW_TASK
     * because it has no activity task to join.
     */
    public static Intent createIntent(Context context, Uri uri, boolean fillAll) {
        Intent intent = new Intent(context, MoxoSchemeActivity.class);
        if (fillAll) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // requires new task flag, so we can start this activity without activity session.
        }

        intent.setData(uri);
        return intent;
    }

    /**
     * Confirming with Log Out hands the link to the registered app link listener, if there is one,
     * then finishes; Cancel just finishes. isRegister only picks the title and message text.
     */
    private void showAlreadyLoggedInDialog(final Uri link, boolean isRegister) {
        MXAlertDialog.ConfirmCallback callback = new MXAlertDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                MEPClientInternal.AppLinkListener l = MEPClientInternal.getAppLinkListener();
                if (l != null) {
                    l.onAppLink(link);
                }

                finish();
            }

            @Override
            public void onAction() {
                finish();
            }
        };
        MXAlertDialog.showConfirm(this, getString(isRegister ? R.string.You_already_have_an_account : R.string.You_Are_Already_Logged_In),
                getString(isRegister ? R.string.Please_log_out_to_continue_creating_a_new_account : R.string.You_need_to_log_out_before_you_can_log_in_with_a_different_account),
                R.string.Log_Out, R.string.Cancel, callback);
    }

    private void performLinkAction(final LinkHandler link) {
        // If the session isn't connected yet, a spinner shows and perform waits for the
        // ConnectionWaiter's onConnected, so it never runs before a connection.
        if (SessionManager.getInstance().isConnected()) {
            link.perform();
        } else {
            ProgressHud.showSpinner(this);
            new ConnectionWaiter() {
                @Override
                protected void onConnected() {
                    ProgressHud.dismiss();
                    link.perform();
                }
            }.start();
        }
    }

    /**
     * Maps the path to a handler, or returns null for unknown paths. A /universal prefix is
     * stripped first; it is 10 characters, so /universal/meet becomes /meet.
     */
    private LinkHandler createLinkHandler(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.d(TAG, "process link failed, malformed link[{}]!", uri);
            return null;
        }

        if (path.startsWith("/universal")) {
            path = path.substring(10);
        }

        if ("/meet".equals(path)) {
            return new MeetLinkHandler(uri, code -> {
                resetPendingState();
                HandleJoinMeetActivity.start(MoxoSchemeActivity.this, uri, uri.getEncodedAuthority(), code);
                finish();
            });
        }

        if ("/groupjoin".equals(path)) {
            // A groupjoin link with action=timeline goes to the timeline handler. Other groupjoin
            // links go to the invite handler, whose listener gets whether the link is a QR invite
            // as its skip-signup flag.
            if ("timeline".equalsIgnoreCase(uri.getQueryParameter("action"))) {
                return new TimelineJoinLink(uri, new TimelineJoinHandler());
            }
            boolean skipSignUpForMobile = GroupInviteLinkHandler.isQrInviteLink(uri);
            return new GroupInviteLinkHandler(uri, new GroupJoinListener(skipSignUpForMobile));
        }

        if ("/orgjoin".equals(path)) {
            return new RegisterLinkHandler(uri, new OrgJoinListener());
        }

        if ("/applink/group".equals(path)) {
            return new AppLinkGroupHandler(uri, new AppLinkGroupCallbacks());
        }

        if ("/applink/user".equals(path)) {
            return new ChangePasswordLinkHandler(uri, new ChangePasswordLinkHandler.ChangePasswordCallback() {
                @Override
                public void onToken(String token) {
                    resetPendingState();
                    SetNewPasswordActivity.start(MoxoSchemeActivity.this, token);
                    finish();
                }
            });
        }

        return null;
    }

    /**
     * Base callbacks shared by every handler listener. Each one is ignored once the activity is
     * finishing or destroyed.
     */
    private class LinkListener implements LinkHandler.LinkView {
        @Override
        public void showError() {
            if (isAlive()) {
                showCancelledAlert();
            }
        }

        @Override
        public void showNoNetwork() {
            if (isAlive()) {
                showNoNetworkAlert();
            }
        }

        @Override
        public void close() {
            if (isAlive()) {
                finish();
            }
        }

        @Override
        public void showUnrecognizedLink() {
            if (isAlive()) {
                showInvalidLinkAlert();
            }
        }

        @Override
        public void hideProgress() {
            if (isAlive()) {
                ProgressHud.dismiss();
            }
        }

        @Override
        public void showProgress() {
            if (isAlive()) {
                ProgressHud.showSpinner(MoxoSchemeActivity.this);
            }
        }
    }

    /**
     * Listener for org join links, and also the base of AppLinkGroupCallbacks, so app group links
     * reuse these login, register and already-logged-in screens.
     */
    private class OrgJoinListener extends LinkListener implements RegisterLinkHandler.RegisterCallback {
        @Override
        public void showExistingUser(String token, Stage member, String rm) {
            if (isAlive()) {
                Intent intent = OnBoardingActivity.createSignUpWithUserIntent(MoxoSchemeActivity.this, token, member, rm);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void showInvalidLink() {
            showInvalidLinkFragment();
        }

        @Override
        public void showRegisterForm(String emailAddress, String name, String token) {
            if (isAlive()) {
                // The token goes in as the login token, and the name rides along as an extra for
                // prefilling.
                Intent intent = OnBoardingActivity.createLoginIntent(MoxoSchemeActivity.this, null, emailAddress, null, token, false);
                intent.putExtra(OnBoardingActivity.ARG_NAME, name);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void showLink(final Uri uri) {
            if (isAlive()) {
                showAlreadyLoggedInDialog(uri, false);
            }
        }
    }

    /**
     * Invite outcomes from app group links. onPendingEmail opens a chat for the value it receives,
     * while the binder callbacks clear pending state and finish this activity before opening the
     * binder.
     */
    private final class AppLinkGroupCallbacks extends OrgJoinListener implements AppLinkGroupHandler.AppLinkGroupListener {
        @Override
        public void onPendingEmail(String email) {
            if (isAlive()) {
                MEPClient.openChat(email, 0L, null);
                finish();
            }
        }

        @Override
        public void onBinderOpened(UserRelation userRelation) {
            if (isAlive()) {
                resetPendingState();
                finish();
                GroupInviteLinkHandler.openBinder(userRelation);
            }
        }

        @Override
        public void onBinderJoined(UserRelation userRelation) {
            if (isAlive()) {
                resetPendingState();
                finish();
                GroupInviteLinkHandler.openJoinedBinder(userRelation);
            }
        }
    }

    private final class GroupJoinListener extends LinkListener implements GroupInviteLinkHandler.LinkHandlerView {

        /**
         * Passed to the business card screens and to the invalid-link dialog.
         */
        private final boolean skipSignup;

        GroupJoinListener(boolean skipSignup) {
            this.skipSignup = skipSignup;
        }

        @Override
        public void showMemberInvite(String token, Stage stage) {
            if (!isAlive()) {
                return;
            }

            Intent intent;
            // When logged in, any queued pending action is cleared before the business card opens.
            // When logged out, the card opens through onboarding instead.
            if (MEPClient.isLinked()) {
                if (Navigator.hasPendingAction(MoxoSchemeActivity.this)) {
                    Navigator.clearPendingAction(MoxoSchemeActivity.this);
                }
                intent = BusinessCardActivity.createIntent(MoxoSchemeActivity.this, token, stage, skipSignup);
            } else {
                intent = OnBoardingActivity.createBusinessCardIntent(MoxoSchemeActivity.this, token, stage, skipSignup);
            }

            startActivity(intent);
            finish();
        }

        @Override
        public void showJoinPrompt() {
            GroupInviteLinkHandler.showInvalidLinkDialog(MoxoSchemeActivity.this, skipSignup, () -> finish());
        }

        @Override
        public void showJoinGroup(String token) {
            if (!isAlive()) {
                return;
            }
            // A logged-in user needs no further screen and the activity simply finishes. A
            // logged-out user is sent to sign-up with the token.
            if (!MEPClient.isLinked()) {
                Intent intent = OnBoardingActivity.createSignUpIntent(MoxoSchemeActivity.this, token, true);
                startActivity(intent);
            }
            finish();
        }

        @Override
        public void openUri(Uri uri) {
            if (!isAlive()) {
                return;
            }

            showAlreadyLoggedInDialog(uri, true);
            finish();
        }
    }

    private final class TimelineJoinHandler extends LinkListener implements TimelineJoinLink.TimelineJoinListener {
        /**
         * The timeline link does nothing beyond signalling readiness, so this only clears pending
         * state and finishes.
         */
        @Override
        public void onReady() {
            if (isAlive()) {
                resetPendingState();
                finish();
            }
        }
    }
}
