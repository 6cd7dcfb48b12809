/*
 * Opens a settings screen for a user binder and manages the fragments stacked over it. execute
 * wraps the UserBinder in a BinderVO under the "chat" extra. ChatSettingActivity unwraps it and
 * pushes a ConversationSettingsFragment as the first back-stack entry. At the settings listeners'
 * request it layers members-list, email-invite and contact-picker fragments over it in
 * R.id.layout_fragment. Picked contacts become an InviteesVO sent through a BinderApi created on
 * first use and released in onDestroy. A back-stack listener keeps the newest screen visible and
 * closes the activity once none remain.
 */
package com.belrazo.mepsdk.domain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.ContactPicker;
import com.belrazo.mepsdk.chat.ContactSelectionFragment;
import com.belrazo.mepsdk.chat.ConversationSettingsFragment;
import com.belrazo.mepsdk.chat.EmailInviteFragment;
import com.belrazo.mepsdk.chat.MembersListFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class OpenChatSetting extends Interactor<UserBinder, com.belrazo.meetsdk.Callback<Void>> {

    private Context context;

    public OpenChatSetting(Context context, com.belrazo.meetsdk.Callback<Void> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void execute(UserBinder params) {
        Intent intent = ChatSettingActivity.createIntent(context, params);
        context.startActivity(intent);
    }

    public static class ChatSettingActivity extends BaseActivity
            implements ContactPicker.Listener {
        private static final String TAG = ChatSettingActivity.class.getSimpleName();
        private static final String EMAIL_FRAGMENT_TAG = EmailInviteFragment.class.getSimpleName();
        private static final String MEMBERS_FRAGMENT_TAG = MembersListFragment.class.getSimpleName();
        private static final String CONTACTS_FRAGMENT_TAG = ContactSelectionFragment.class.getSimpleName();
        private static final String SETTINGS_FRAGMENT_TAG =
                ConversationSettingsFragment.class.getSimpleName();
        /**
         * settingsFragment and contactPicker hold the last such fragments created here; userBinder
         * and binder are set in onCreate from the "chat" extra and stay null if it is missing or
         * not a BinderVO.
         */
        private ConversationSettingsFragment settingsFragment;
        private ContactPicker contactPicker;
        private UserBinder userBinder;
        private Binder2 binder;
        /**
         * Created by the first inviteContacts call and released in onDestroy; sendInvites does
         * nothing while it is null.
         */
        private BinderApi binderApi;
        //--------------------------------------------------------------
        //  Listener
        //--------------------------------------------------------------

        private final MembersListFragment.Listener membersListener =
                new MembersListFragment.Listener() {
                    @Override
                    public void onAddMembersRequested(List<BoardMember> members) {
                        showContactPicker(members);
                    }
                };

        private final ConversationSettingsFragment.SettingsListener settingsListener =
                new ConversationSettingsFragment.SettingsListener() {
                    @Override
                    public void onBackClicked() {
                        // Routed through onBackPressed so its rules apply: with only the settings
                        // entry left the activity finishes, otherwise the top fragment is popped.
                        onBackPressed();
                    }

                    @Override
                    public void onCloseRequested() {
                        finish();
                    }

                    @Override
                    public void onEmailVerifyRequired() {
                        showFeatureUnavailableDialog();
                    }

                    @Override
                    public void onAddMembersClicked(List<BoardMember> members) {
                        showContactPicker(members);

                    }

                    // The members list is added above the settings fragment, not in its place, and
                    // the back-stack listener then shows the list and hides the settings fragment.
                    @Override
                    public void onMembersMoreClicked(UserBinder binder, List<BoardMember> members) {
                        MembersListFragment fragment = MembersListFragment
                                .newInstance(binder, members);
                        fragment.setListener(membersListener);
                        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                        trans.add(R.id.layout_fragment, fragment, MEMBERS_FRAGMENT_TAG);
                        // Add this transaction to back stack so that we can pop it out of back stack later.
                        trans.addToBackStack(null);
                        trans.commit();

                    }

                    @Override
                    public void onEmailClicked(String email) {
                        Fragment inviteFragment = new EmailInviteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("email", email);
                        inviteFragment.setArguments(bundle);
                        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                        trans.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit,
                                R.anim.translucent_enter, R.anim.translucent_exit);
                        trans.add(R.id.layout_fragment, inviteFragment, EMAIL_FRAGMENT_TAG);
                        // Add this transaction to back stack so that we can pop it out of back stack later.
                        trans.addToBackStack(null);
                        trans.commit();
                    }
                };

        private final FragmentManager.OnBackStackChangedListener backStackListener =
                new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs after each push or pop. It works on a copy of the fragment list and drops
                // every fragment whose tag is null or not one of the four tags this activity
                // assigns, so only its own stacked screens are counted.
                final FragmentManager supportFragmentManager = getSupportFragmentManager();
                List<Fragment> removableFragments =
                        new ArrayList<>(supportFragmentManager.getFragments());

                Iterator<Fragment> iter = removableFragments.iterator();
                while (iter.hasNext()) {
                    Fragment fragment = iter.next();
                    if (isRemovableTag(fragment.getTag())) {
                        iter.remove();
                    }
                }

                // The last remaining entry is treated as the top screen: it is shown and only the
                // one just below it is hidden. Example: popping the picker from settings, members
                // list, picker leaves two entries, so the members list is shown and the settings
                // fragment hidden; with none left the activity finishes.
                final int fragSize = removableFragments.size();
                if (fragSize == 0) {
                    finish();
                } else {
                    final Fragment topFragment = removableFragments.get(fragSize - 1);
                    if (fragSize >1) {
                        FragmentTransaction trans = supportFragmentManager.beginTransaction();
                        trans.show(topFragment);
                        trans.hide(removableFragments.get(fragSize - 2));
                        trans.commit();
                    } else {
                        FragmentTransaction trans = supportFragmentManager.beginTransaction();
                        trans.show(topFragment);
                        trans.commit();
                    }
                }

            }
        };

        /**
         * Returns false only for the four tags this activity assigns, so null and any other tag
         * count as removable and the back-stack listener filters them out.
         */
        private static boolean isRemovableTag(String s) {
            if (SETTINGS_FRAGMENT_TAG.equals(s)) {
                return false;
            } else if (CONTACTS_FRAGMENT_TAG.equals(s)) {
                return false;
            } else if (MEMBERS_FRAGMENT_TAG.equals(s)) {
                return false;
            } else if (EMAIL_FRAGMENT_TAG.equals(s)) {
                return false;
            }
            return true;
        }

        /**
         * Sorts each picked contact into one list. A User2 with a non-empty user id goes to
         * userIds; failing that, a Team2 with a non-empty team id goes to teamIds; failing that, a
         * non-empty email goes to emails; a contact with none of these is skipped. teamEmails
         * stays empty here. Example: a user with id u1, a team with an empty id but an email, and
         * a contact with neither give userIds [u1], teamIds [] and emails holding that one email.
         */
        private InviteesVO buildInvitees(List<ContactInfo> contacts) {
            InviteesVO invitees = new InviteesVO();
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            ArrayList<String> teamEmails = new ArrayList<>();
            invitees.setEmails(emails);
            invitees.setUserIds(userIds);
            invitees.setTeamIds(teamIds);
            invitees.setTeamEmails(teamEmails);
            for (ContactInfo c : contacts) {
                Object obj = c.getEntity();
                if (obj instanceof User2) {
                    String userId = ((User2) obj).getUserId();
                    if (!StringUtil.isNullOrEmpty(userId)) {
                        userIds.add(userId);
                        continue;
                    }
                }

                // A User2 with an empty user id falls through to here and then to the email check,
                // so it can still be invited by email.
                if (obj instanceof Team2) {
                    String teamId = ((Team2) obj).getTeamId();
                    if (!StringUtil.isNullOrEmpty(teamId)) {
                        teamIds.add(teamId);
                        continue;
                    }
                }

                if (!org.apache.commons.lang3.StringUtils.isEmpty(c.getEmail())) {
                    emails.add(c.getEmail());
                }
            }
            return invitees;
        }

        /**
         * Shown when the settings fragment reports that email verification is required; the
         * activity itself is passed as the positive button's listener, and the dialog is tagged
         * "feature_unavailable_dlg".
         */
        private void showFeatureUnavailableDialog() {
            AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(this);
            builder.setMessage(R.string.feature_unavailable_detail_msg);
            builder.setTitle(R.string.feature_unavailable);
            builder.setPositiveButton(R.string.Dismiss, this);
            super.showDialog(builder.create(),
                    "feature_unavailable_dlg");
        }

        /**
         * Pushes a ContactSelectionFragment over the current screen and sets its arguments: the
         * current members as "extra_invited_members", "choiceMode" 1, and a "contact_type" chosen
         * from the account and the binder. The activity becomes its listener, so a selection
         * arrives in onContactsSelected.
         */
        private void showContactPicker(List<BoardMember> members) {
            ContactSelectionFragment fragment = new ContactSelectionFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit,
                    R.anim.translucent_enter, R.anim.translucent_exit);
            trans.add(R.id.layout_fragment, fragment, CONTACTS_FRAGMENT_TAG);
            // Add this transaction to back stack so that we can pop it out of back stack later.
            trans.addToBackStack(null);
            trans.commit();

            Bundle bundle = new Bundle();
            if (members != null && !members.isEmpty()) {
                List<IdTitlePair> pairs = new ArrayList<IdTitlePair>();
                MemberVO memberVO;
                // Each member is cast to User2 and reduced to a MemberVO with its id as title and
                // its object id as id; with null or no members, the key is left out of the bundle.
                for (BoardMember member : members) {
                    EntityBase user = (User2) member;
                    memberVO = new MemberVO();
                    memberVO.setTitle(user.getId());
                    memberVO.setId(user.getObjectId());
                    pairs.add(memberVO);
                }

                bundle.putParcelable("extra_invited_members",
                        Parcels.wrap(pairs));
            }
            bundle.putInt("choiceMode", 1);

            // Enterprise settings take precedence over the binder's relation flag: enterprise
            // gives 4, otherwise a relation binder gives 2 and any other binder gives 1.
            // userBinder is read only when the account is not enterprise.
            int contactType;
            if (MyProfileInteractorImpl.getInstance().getSettings().isEnterprise()) {
                contactType = 4;
            } else if (userBinder.isRelation()) {
                contactType = 2;
            } else {
                contactType = 1;
            }
            bundle.putInt("contact_type",
                    contactType);

            fragment.setArguments(bundle);

            contactPicker = fragment;
            fragment.setListener(this);
        }

        /**
         * Goes through onBackPressed, which pops the contact picker, or finishes the activity when
         * only the settings entry is left.
         */
        private void onInviteSentSuccess() {
            Log.i(TAG, "onInviteSentSuccess");
            onBackPressed();
        }

        private void inviteContacts(final List<ContactInfo> contacts) {
            // The BinderApi is created and the session loaded only on the first invite; later
            // invites reuse it. The first send waits for the first onOnlineChanged, whichever
            // way, and runs only once.
            if (binderApi != null) {
                sendInvites(buildInvitees(contacts));
            } else {
                binderApi = new BinderServiceImpl();
                binderApi.setBinderListener(new BinderApi.BinderListener() {
                    // The contacts captured here are those of the first inviteContacts call; a
                    // later selection, even before the first onOnlineChanged arrives, takes the
                    // binderApi != null branch and is sent at once.
                    private boolean invitesSent;

                    @Override
                    public void onReady() {

                    }

                    @Override
                    public void onDeclined() {

                    }

                    @Override
                    public void onFailed(int code, String msg) {

                    }

                    @Override
                    public void onError2(int code, String msg) {

                    }

                    @Override
                    public void onWarning(int code, String msg) {

                    }

                    @Override
                    public void onItemUpdate(BinderApi.ItemUpdate item) {

                    }

                    @Override
                    public void onPagesAdded2(List<BoardMember> pages) {

                    }

                    @Override
                    public void onPagesRemoved2(List<BoardMember> pages) {

                    }

                    @Override
                    public void onPagesChanged(List<BoardMember> pages) {

                    }

                    @Override
                    public void onCompleted2() {

                    }

                    @Override
                    public void onPageProgress(BoardMember page, long progress) {

                    }

                    @Override
                    public void onCleared() {

                    }

                    @Override
                    public void onSynced() {

                    }

                    @Override
                    public void onOnlineChanged(boolean b) {
                        if (!invitesSent) {
                            invitesSent = true;
                            sendInvites(buildInvitees(contacts));
                        }
                    }
                });
                // The listener is registered before the subscription to this activity's binder, so
                // it is in place for callbacks the subscription produces.
                binderApi.subscribeUserBinder(userBinder, null);
            }
        }

        /**
         * Only logs: the picker stays open, and sendInvites has already passed the code to
         * UsageLimits.
         */
        private void onInviteSentFailed(int code, String message) {
            Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}",
                    code, message);
        }

        @Override
        public void onBackPressed() {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            // The settings fragment is the first back-stack entry, so with one entry or none left,
            // back finishes the activity instead of popping to an empty container.
            if (supportFragmentManager.getBackStackEntryCount() <= 1) {
                finish();
            } else {
                supportFragmentManager.popBackStack();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            super.setContentView(R.layout.activity_chat_setting);

            FragmentManager supportFragmentManager = getSupportFragmentManager();
            // Removing first guarantees that backStackListener is registered only once.
            supportFragmentManager.removeOnBackStackChangedListener(backStackListener);
            supportFragmentManager.addOnBackStackChangedListener(backStackListener);

            // The "chat" extra is copied into a new bundle under "user_binder", the same bundle
            // the settings fragment gets as its arguments, and is then unwrapped with Parceler.
            Parcelable parcelable = null;
            if (getIntent() != null) {
                parcelable = getIntent().getParcelableExtra("chat");
            }
            Bundle bundle = new Bundle();
            if (parcelable != null) {
                bundle.putParcelable("user_binder", parcelable);
            }

            Object object = Parcels.unwrap(bundle
                    .getParcelable("user_binder"));
            if (object instanceof BinderVO) {
                userBinder = ((BinderVO) object).toBinder();
            }
            // binder carries only the board id as its object id; sendInvites uses it to check
            // whether the binder is unlinked.
            if (userBinder != null) {
                binder = new Binder2();
                binder.setObjectId(userBinder.getBoardId());
            }

            // A null result means a first launch, so the settings fragment is created and pushed
            // as the first back-stack entry. Otherwise the fragment manager restored the screens,
            // and they need only their listeners set again.
            Fragment fragment = supportFragmentManager
                    .findFragmentById(R.id.layout_fragment);
            if (fragment == null) {
                settingsFragment = new ConversationSettingsFragment();
                settingsFragment.setArguments(bundle);
                settingsFragment.setListener2(settingsListener);
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.add(R.id.layout_fragment, settingsFragment, SETTINGS_FRAGMENT_TAG);
                // Add this transaction to back stack so that we can pop it out of back stack later.
                trans.addToBackStack(null);
                trans.commit();
            } else if (fragment instanceof ContactSelectionFragment) {
                ((ContactSelectionFragment) fragment).setListener(this);
            } else if (fragment instanceof ConversationSettingsFragment) {
                ((ConversationSettingsFragment) fragment).setListener2(settingsListener);
            }

            // Also covers restored fragments below the top one, including a MembersListFragment,
            // which the branch above never reaches.
            List<Fragment> fragments = supportFragmentManager.getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment f : fragments) {
                    if (f instanceof ContactSelectionFragment) {
                        ((ContactSelectionFragment) f).setListener(this);
                    } else if (f instanceof ConversationSettingsFragment) {
                        ((ConversationSettingsFragment) f).setListener2(settingsListener);
                    } else if (f instanceof MembersListFragment) {
                        ((MembersListFragment) f).setListener(membersListener);
                    }
                }
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager.removeOnBackStackChangedListener(backStackListener);

            // With binderApi null afterwards, an invite result that arrives late skips the
            // owner-capability fetch and goes straight to onInviteSentSuccess.
            if (binderApi != null) {
                binderApi.cleanup();
                binderApi = null;
            }
        }

        /**
         * ContactPicker.Listener callback from the ContactSelectionFragment opened in
         * showContactPicker.
         */
        @Override
        public void onContactsSelected(List<ContactInfo> list) {
            inviteContacts(list);
        }

        private void showInviteSentToast() {
            ViewUtils.showLongToastRes(ChatSettingActivity.this,
                    R.string.FR_Tip_invite_sent);
        }

        /**
         * On success, an unlinked binder triggers an owner-capability fetch. If
         * "has_board_owner_delegate" is true, only a toast is shown and the picker stays open. If
         * it is false, absent or the fetch fails, onInviteSentSuccess closes the picker. A binder
         * that is not unlinked closes the picker at once.
         */
        private void sendInvites(InviteesVO invitees) {
            if (binderApi != null) {
                binderApi.inviteMembersDirectly(invitees,
                        200, null, false, false, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void params) {
                                Log.d(TAG, "inviteMembers onCompleted");
                                if (binderApi != null
                                        && ConversationUtils.isUnlinkedBinder(binder)) {
                                    binderApi.fetchOwnerCap(new Callback<Map<String, Object>>() {
                                        @Override
                                        public void onCompleted(Map<String, Object> map) {
                                            if (map.containsKey("has_board_owner_delegate")) {
                                                boolean value = (boolean) map.get(
                                                        "has_board_owner_delegate");
                                                Log.i(TAG, "fetchOwnerCap: value={}", value);
                                                if (value) {
                                                    // Display toast message to say invite sent if the delegation is on
                                                    showInviteSentToast();
                                                } else {
                                                    // Close invite view directly if no delegation is required
                                                    onInviteSentSuccess();
                                                }
                                            } else {
                                                onInviteSentSuccess();
                                            }
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            onInviteSentSuccess();
                                        }
                                    });
                                } else {
                                    // Close invite view directly if it is not unlinked binder
                                    onInviteSentSuccess();
                                }
                            }

                            // The code goes to UsageLimits first and is then logged; the picker is
                            // not closed.
                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "onError(), errorCode={}, message={}",
                                        errorCode, message);
                                UsageLimits.handleErrorCode(errorCode);
                                onInviteSentFailed(errorCode, message);

                            }
                        });
            }
        }

        /**
         * The UserBinder is wrapped in a BinderVO and parceled under "chat", the key onCreate
         * reads; FLAG_ACTIVITY_NEW_TASK is added because an Application context has no activity
         * task to join.
         */
        static Intent createIntent(Context context, UserBinder userBinder) {
            Intent intent = new Intent(context, ChatSettingActivity.class);
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            BinderVO binderVO = new BinderVO();
            binderVO.setBinder(userBinder);
            intent.putExtra("chat", Parcels.wrap(binderVO));
            return intent;
        }
    }
}
