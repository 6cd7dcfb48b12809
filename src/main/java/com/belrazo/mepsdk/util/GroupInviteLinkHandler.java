/*
 * Recognizes group join invite links, those whose action query parameter is qr_invite, invite or
 * rm_invite and whose token is non-empty, and resolves them to a screen on a LinkHandlerView.
 * handle waits for the session connection, fetches the current group, then looks the token up as
 * an inviting member; the lookup result, the link action, whether the client is linked and the
 * group's default org rm config decide the outcome. Static helpers build invite URLs, show dialogs
 * and delayed snackbars, and handleInvite turns a token into a chat, a contact or a new relation
 * reported to a GroupInviteView.
 */
package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.deeplink.UriHandler;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.EntityService;
import com.belrazo.binder.service.GroupRepositoryImpl;
import com.belrazo.binder.service.ItemRepository;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public final class GroupInviteLinkHandler extends UriHandler {
    /**
     * Receives every progress and outcome call made by handle; it is never null-checked, so the
     * constructor needs a non-null view.
     */
    private final LinkHandlerView listener;

    public GroupInviteLinkHandler(Uri uri, LinkHandlerView listener) {
        super(uri);
        this.listener = listener;
    }

    /**
     * Only the query is inspected, not the path, and the action matches case-insensitively:
     * "?action=QR_Invite&token=t1" passes, while "?action=invite" with no token or an empty one
     * fails. isGroupJoinLink checks the path separately.
     */
    public static boolean isInviteLink(Uri uri) {
        String action = uri.getQueryParameter(ACTION);
        return ("qr_invite".equalsIgnoreCase(action) || "invite".equalsIgnoreCase(action)
                || "rm_invite".equalsIgnoreCase(action))
                && !TextUtils.isEmpty(uri.getQueryParameter(TOKEN));
    }

    @Override
    public void handle() {
        // handle does not re-check the token, so it relies on canHandle having returned true for
        // this uri.
        final String linkToken = uri.getQueryParameter(TOKEN);
        // Progress is shown before waiting, and each exit below hides it again: the timeout, the
        // group fetch error, and both results of the member lookup.
        listener.showProgress();
        new ConnectionWaiter() {
            @Override
            public void onTimeout() {
                listener.hideProgress();
                listener.close();
            }

            @Override
            protected void onConnected() {
                // The group is fetched first because handleUnknownMember reads its default org rm
                // config.
                SessionManager.getInstance().getBinderStore().fetchGroup(new com.belrazo.binder.service.Callback<GroupEntity>() {
                    @Override
                    public void onCompleted(GroupEntity group) {
                        handleGroup(group);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        listener.hideProgress();
                        listener.showError();
                    }
                });
            }

            private void handleGroup(final GroupEntity group) {
                GroupRepositoryImpl groupRepo = new GroupRepositoryImpl();
                // The link token is used as the id of the inviting member; a null result and an
                // error lead to different branches below.
                groupRepo.fetchById(linkToken, new com.belrazo.binder.service.Callback<Stage>() {
                    @Override
                    public void onCompleted(Stage result) {
                        listener.hideProgress();
                        if (result != null) {
                            // An unsupported link ends here even though a member was found.
                            if (result.isLinkUnsupported()) {
                                Log.d(LOG_TAG, "handleLink failed, client link/QR code is NOT supported!");
                                listener.showUnrecognizedLink();
                                return;
                            }
                            listener.showMemberInvite(linkToken, result);
                        } else {
                            // No member for an rm_invite link: a linked client hands the uri back
                            // to the view through openUri, otherwise the view shows the join-group
                            // screen for the token. Any other action is treated as an unknown
                            // member.
                            if (isRemoveInviteLink(uri)) {
                                if (MEPClient.isLinked()) {
                                    listener.openUri(uri);
                                } else {
                                    listener.showJoinGroup(linkToken);
                                }
                            } else {
                                handleUnknownMember();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.i(LOG_TAG, "handleLink failed, retrieve group member error[code={}, msg={}]", errorCode, errorMsg);
                        // For an rm_invite link, failure hides progress and shows unsupported.
                        listener.hideProgress();
                        if (isRemoveInviteLink(uri)) {
                            listener.showUnrecognizedLink();
                        } else {
                            // Other actions fall through to the same decision as an unknown
                            // member.
                            handleUnknownMember();
                        }
                    }

                    private void handleUnknownMember() {
                        // Remove-invites count as enabled when the group's default org rm config
                        // is non-empty. Example: an unlinked client with a non-empty config gets
                        // showMemberInvite with null token and stage; a linked client, or any
                        // client when the config is empty, gets the join prompt.
                        boolean rmInviteEnabled = !TextUtils.isEmpty(group.getDefaultOrgRmConfig());
                        if (MEPClient.isLinked() || !rmInviteEnabled) {
                            listener.showJoinPrompt();
                        } else {
                            listener.showMemberInvite(null, null);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean canHandle() {
        return isInviteLink(uri);
    }

    public static boolean isQrInviteLink(Uri uri) {
        String action = uri.getQueryParameter(ACTION);
        return "qr_invite".equalsIgnoreCase(action);
    }

    public static boolean isRemoveInviteLink(Uri uri) {
        String action = uri.getQueryParameter(ACTION);
        return "rm_invite".equalsIgnoreCase(action);
    }

    /**
     * Waits 500 ms on a Handler of the calling thread, which therefore needs a Looper, then looks
     * up whichever activity is current at that moment; with no activity or no content view it
     * shows nothing.
     */
    public static void showConnectedToast(final UserRelation contact) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = BinderSdkController.getCurrentActivity();
                if (activity == null) return;
                String contactName = NameUtils.getDisplayName(contact);
                String toastString = activity.getResources().getString(R.string.Successfully_connected_with, contactName);
                View contentView = activity.findViewById(android.R.id.content);
                if (contentView == null) return;
                SnackbarUtil.show(contentView, toastString, 0);
            }
        }, 500);
    }

    /**
     * The first %s takes the app id of the business server provider and the second the token.
     * Example: app id A, token t and forUniversal true give
     * "A/universal/groupjoin?action=rm_invite&token=t&universal=true"; with false the result is
     * "A/groupjoin?action=rm_invite&token=t".
     */
    public static String buildRemoveInviteUrl(String token, boolean forUniversal) {
        return String.format(Locale.getDefault(),
                forUniversal ? REMOVE_INVITE_URL_UNIVERSAL_FORMAT : REMOVE_INVITE_URL_FORMAT,
                BinderSdkController.getInstance().
                        getBizServerFactory().getProvider().getAppId(), token
        );
    }

    /**
     * Strips one leading "/universal" and then compares the rest case-insensitively with
     * "/groupjoin". Examples: "/universal/groupjoin" and "/GroupJoin" pass, while "/groupjoin/"
     * and an empty or null path fail. Query parameters are not checked here.
     */
    public static boolean isGroupJoinLink(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String remove = "/universal";
        if (path.startsWith(remove)) {
            path = path.substring(remove.length());
        }
        if (!GROUP_JOIN_PATH.equalsIgnoreCase(path)) {
            Log.d(LOG_TAG, "This is not group join link, path[{}] not matched!", path);
            return false;
        }
        return true;
    }

    public static void showInvalidQrDialog(Context ctx, DialogInterface.OnClickListener listener) {
        int title = R.string.Invalid_QR_Code;
        int message = R.string.We_were_unable_to_read_or_recognize_this_QR_code;
        AppUiUtils.showAlertDialog(ctx, title, message, R.string.Dismiss, listener, 0, null, false);
    }

    /**
     * Same scheme as buildRemoveInviteUrl with action=qr_invite.
     */
    public static String buildQrInviteUrl(String token, boolean forUniversal) {
        return String.format(Locale.getDefault(),
                forUniversal ? QR_INVITE_URL_UNIVERSAL_FORMAT : QR_INVITE_URL_FORMAT,
                BinderSdkController.getInstance().
                        getBizServerFactory().getProvider().getAppId(), token
        );
    }

    /**
     * The message names the app label by default, but the current group's branding name when the
     * device is offline or the client is linked; that branch needs a current group to be set.
     */
    public static void showNotRecognizedDialog(Context context, DialogInterface.OnClickListener listener) {
        String title = context.getResources().getString(R.string.Not_Recognized);
        String brandName = BinderSdkController.getAppLabel();
        if (!AppUiUtils.isNetworkConnected(context) || MEPClient.isLinked()) {
            brandName = SessionManager.getInstance().getBinderStore().getCurrentGroup().getBrandingName();
        }
        String message = context.getResources().getString(R.string.QR_code_must_be_from_the_x_App, brandName);
        AppUiUtils.showAlertDialog(context, title, message, R.string.Dismiss, listener, 0, null);
    }

    /**
     * Same delayed lookup as showConnectedToast, with the already-connected message.
     */
    public static void showAlreadyConnectedToast(UserRelation contact) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = BinderSdkController.getCurrentActivity();
                if (activity == null) return;
                String contactName = NameUtils.getDisplayName(contact);
                String toastString = activity.getResources().getString(R.string.Already_connected_with_x, contactName);
                View contentView = activity.findViewById(android.R.id.content);
                if (contentView == null) return;
                SnackbarUtil.show(contentView, toastString, 0);
            }
        }, 500);
    }

    /**
     * isQR picks the QR-specific title and message; otherwise the generic invalid-link strings are
     * used.
     */
    public static void showInvalidLinkDialog(Context ctx, boolean isQR, MXAlertDialog.ActionCallback callback) {
        int title = isQR ? R.string.Invalid_QR_Code : R.string.Invalid_Link;
        String titleStr = ctx.getResources().getString(title);
        int message = isQR ? R.string.We_were_unable_to_read_or_recognize_this_QR_code
                : R.string.We_could_not_recognize_this_link;
        String messageStr = ctx.getResources().getString(message);
        MXAlertDialog.showTitledMessageDialog(ctx, titleStr, messageStr, R.string.Dismiss, callback);
    }

    /**
     * Builds the plain invite URL; see buildRemoveInviteUrl for how the arguments fill the format.
     */
    public static String buildInviteUrl(String token, boolean forUniversal) {
        return String.format(Locale.getDefault(),
                forUniversal ? INVITE_URL_UNIVERSAL_FORMAT : INVITE_URL_FORMAT,
                BinderSdkController.getInstance().
                        getBizServerFactory().getProvider().getAppId(), token
        );
    }

    /**
     * Opens the chat with a contact that the invite has just connected, then tells the user so.
     */
    public static void openBinder(UserRelation relation) {
        openRelationChat(relation);
        showConnectedToast(relation);
    }

    /**
     * Opens the chat with a contact that was already connected, then tells the user so.
     */
    public static void openJoinedBinder(UserRelation relation) {
        openRelationChat(relation);
        showAlreadyConnectedToast(relation);
    }

    /**
     * When the relation has no board in the cache no chat opens, yet openBinder and
     * openJoinedBinder still show their snackbar.
     */
    private static void openRelationChat(UserRelation relation) {
        UserBinder binder = SessionManager.getInstance().getBoardRelationCache().findBoardForRelation(relation);
        if (binder != null) {
            MEPClient.openChat(binder.getBoardId(), 0L, null);
        }
    }

    /**
     * Passes the uri to the listener registered with MEPClientInternal; with none registered the
     * link is dropped.
     */
    public static void forwardLink(Context context, Uri uri) {
        MEPClientInternal.UriListener uriListener = MEPClientInternal.getUriListener();
        if (uriListener != null) {
            uriListener.onUri(uri);
        }
    }

    /**
     * The URL formats below end with this path, which isGroupJoinLink matches after removing a
     * "/universal" prefix.
     */
    private static final String GROUP_JOIN_PATH = "/groupjoin";
    public static final String ACTION = "action";
    public static final String TOKEN = "token";
    private static final String LOG_TAG = "g";

    /**
     * Each format takes the app id then the token; the universal variants insert "/universal"
     * before the path and add universal=true to the query.
     */
    private static final String INVITE_URL_FORMAT = "%s" + GROUP_JOIN_PATH + "?action=invite&token=%s";
    private static final String INVITE_URL_UNIVERSAL_FORMAT = "%s" + "/universal" + GROUP_JOIN_PATH + "?action=invite&token=%s&universal=true";
    private static final String QR_INVITE_URL_FORMAT = "%s" + GROUP_JOIN_PATH + "?action=qr_invite&token=%s";
    private static final String QR_INVITE_URL_UNIVERSAL_FORMAT = "%s" + "/universal" + GROUP_JOIN_PATH + "?action=qr_invite&token=%s&universal=true";
    private static final String REMOVE_INVITE_URL_FORMAT = "%s" + GROUP_JOIN_PATH + "?action=rm_invite&token=%s";
    private static final String REMOVE_INVITE_URL_UNIVERSAL_FORMAT = "%s" + "/universal" + GROUP_JOIN_PATH + "?action=rm_invite&token=%s&universal=true";

    /**
     * Screen callbacks used by handle, on top of the progress, error, close and unrecognized-link
     * calls inherited from UriHandler.LinkView.
     */
    public interface LinkHandlerView extends UriHandler.LinkView {
        void openUri(Uri uri);

        void showMemberInvite(String linkToken, Stage currentInvitingMember);

        void showJoinPrompt();

        void showJoinGroup(String linkToken);
    }

    /**
     * Outcome callbacks for handleInvite; showError receives 100 or 200, with 200 used only when
     * the service reported error code 3000.
     */
    public interface GroupInviteView {
        void showError(int errorType);

        void showContact(UserRelation userRelation);

        void showBinder(String binderId);

        void showNewContact(UserRelation userRelation);

        void showSelfInvite();

        void hideProgress();

        void showProgress();
    }

    /**
     * Every call on view is null-checked, so a null view still runs the lookup and any creation
     * without reporting. Flow: fetch the inviting member by token, stop on null or on a
     * self-invite, then branch on whether the signed-in user is internal.
     */
    public static void handleInvite(final String linkToken, final GroupInviteView view) {
        ItemRepository groupRepository = new GroupRepositoryImpl();
        if (view != null) {
            view.showProgress();
        }
        groupRepository.fetchById(linkToken, new com.belrazo.binder.service.Callback<Stage>() {
            @Override
            public void onCompleted(final Stage invitingMember) {
                final OrgMember me = MyProfileInteractorImpl.getInstance().getSettings();
                // No member for the token is reported as error 100.
                if (invitingMember == null) {
                    if (view != null) {
                        view.hideProgress();
                        view.showError(100);
                    }
                    return;
                }
                if (invitingMember.isMyself()) {
                    if (view != null) {
                        view.hideProgress();
                        view.showSelfInvite();
                    }
                    return;
                }
                // Internal users are routed to a direct conversation, others through a contact
                // relation.
                if (MyProfileInteractorImpl.getInstance().getSettings().isInternal()) {
                    handleInternalMember(invitingMember, me);
                } else {
                    handleExternalMember(invitingMember);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    // Error code 3000 maps to 200 and every other code to 100; the nested
                    // callbacks repeat the same mapping.
                    view.showError(errorCode == 3000 ? 200 : 100);
                }
            }

            private void handleInternalMember(final Stage invitingMember, final User2 me) {
                // An existing private conversation with the inviter is reused instead of creating
                // a second one.
                UserBinder relationBinder = SessionManager.getInstance().getNotifier().findPrivateConversation(invitingMember.getUserId());
                if (relationBinder != null) {
                    if (view != null) {
                        view.hideProgress();
                        view.showBinder(relationBinder.getBoardId());
                    }
                } else {
                    InviteesVO invitees = new InviteesVO();
                    // Otherwise a new conversation is requested with exactly two user ids, the
                    // inviter's and the signed-in user's.
                    invitees.setUserIds(Arrays.asList(invitingMember.getUserId(), me.getUserId()));
                    UserBoardRepository userBoardRepo = new UserBoardRepository();
                    userBoardRepo.addInvitee(invitees, false, new com.belrazo.binder.service.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder result) {
                            if (view != null) {
                                view.hideProgress();
                                view.showBinder(result.getBoardId());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (view != null) {
                                view.hideProgress();
                                view.showError(errorCode == 3000 ? 200 : 100);
                            }
                        }
                    });
                }
            }

            private void handleExternalMember(final Stage invitingMember) {
                BoardRelationCache fileStore = SessionManager.getInstance().getBoardRelationCache();
                // Looks up a relation with the inviter in the local cache; a board is searched
                // only when such a relation exists.
                UserRelation relation = fileStore.findRelation(invitingMember.getUserId());
                UserBinder relationBinder = null;
                if (relation != null) {
                    relationBinder = fileStore.findBoardForRelation(relation);
                }
                // Three outcomes: a board for the relation opens it, a relation without a board
                // shows the contact, and no relation at all creates one from the link token.
                if (relationBinder != null) {
                    if (view != null) {
                        view.hideProgress();
                        view.showBinder(relationBinder.getBoardId());
                    }
                } else if (relation != null) {
                    if (view != null) {
                        view.hideProgress();
                        view.showContact(relation);
                    }
                } else {
                    EntityService relationManager = new RelationManager();
                    relationManager.setSdkListener(SdkHolder.getSdk(), null);
                    relationManager.createRelationViaQrToken(linkToken, new com.belrazo.binder.service.Callback<Map.Entry<UserRelation, String>>() {
                        @Override
                        public void onCompleted(Map.Entry<UserRelation, String> result) {
                            if (view != null) {
                                view.hideProgress();
                                // The entry's key is the new relation passed to the view.
                                view.showNewContact(result.getKey());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (view != null) {
                                view.hideProgress();
                                view.showError(errorCode == 3000 ? 200 : 100);
                            }
                        }
                    });
                }
            }
        });
    }
}
