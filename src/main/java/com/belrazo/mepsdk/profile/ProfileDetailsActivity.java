/*
 * Hosts the profile screens as a stack of fragments in one container. onCreate reattaches this
 * instance's listeners to any fragments restored by the fragment manager. On a fresh start it
 * unwraps the "user" extra and adds either the own-profile page or the detail page. Listener
 * callbacks push the edit or shared-conversations fragment on top, always through the back stack.
 * The back stack listener shows the top known fragment and hides the one below it, and back
 * presses either pop one entry or finish when only the root page remains. Static factories build
 * the launching intent and the extras that onCreate reads.
 */
package com.belrazo.mepsdk.profile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.RelationVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.edit.EditProfileFragment;
import com.belrazo.mepsdk.profile.presence.SharedConversationsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class ProfileDetailsActivity extends BaseActivity {

    /**
     * Tags of the four fragment types this activity manages; isOtherFragmentTag uses them to tell
     * its own fragments from any others in the manager.
     */
    private final static String profileInfoTag = ProfileDetailFragment.class.getSimpleName();
    private final static String profileEditTag = EditProfileFragment.class.getSimpleName();
    private final static String myProfileTag = MyClientProfileFragment.class.getSimpleName();
    private final static String presenceTag = SharedConversationsFragment.class.getSimpleName();

    /**
     * Own-profile callbacks; the edit page is pushed here without custom animations.
     */
    private final MyClientProfileFragment.ProfileActionListener myProfileListener = new MyClientProfileFragment.ProfileActionListener() {
        @Override
        public void onNavigateUp() {
            ProfileDetailsActivity.this.onBackPressed();
        }

        @Override
        public void onEditProfile() {
            EditProfileFragment fragment = new EditProfileFragment();
            fragment.setOnBackListener(profileEditListener);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.layout_fragment, fragment, profileEditTag);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    /**
     * Detail page callbacks; pushed pages use the translucent animations for both entering and
     * popping.
     */
    private final ProfileDetailFragment.ProfileDetailListener profileInfoListener = new ProfileDetailFragment.ProfileDetailListener() {
        @Override
        public void onBack() {
            ProfileDetailsActivity.this.onBackPressed();
        }

        @Override
        public void onEditProfile() {
            EditProfileFragment fragment = new EditProfileFragment();
            fragment.setOnBackListener(profileEditListener);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit,
                    R.anim.translucent_enter, R.anim.translucent_exit);
            transaction.add(R.id.layout_fragment, fragment, profileEditTag);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        @Override
        public void onViewAllConversations() {
            SharedConversationsFragment fragment = new SharedConversationsFragment();
            fragment.setHomeListener(presenceListener);
            // Hands over the activity's own extras, so the conversations page receives the same
            // "user" entry and flags.
            fragment.setArguments(getIntent().getExtras());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit,
                    R.anim.translucent_enter, R.anim.translucent_exit);
            transaction.add(R.id.layout_fragment, fragment, presenceTag);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    private final EditProfileFragment.OnBackListener profileEditListener = new EditProfileFragment.OnBackListener() {
        @Override
        public void onBackClicked() {
            ProfileDetailsActivity.this.onBackPressed();
        }
    };

    private final SharedConversationsFragment.OnHomeListener presenceListener = new SharedConversationsFragment.OnHomeListener() {
        @Override
        public void onHomeClicked() {
            ProfileDetailsActivity.this.onBackPressed();
        }
    };

    /**
     * Runs after every push and pop. Fragments with a foreign or null tag are dropped from a
     * private copy, so iterator.remove never touches the manager's list. For example, with detail
     * then edit, N is 2, so edit is shown and detail hidden; after popping edit, N is 1 and detail
     * is shown again. An empty list finishes the activity.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragmentList = new ArrayList<>(fm.getFragments());
            Iterator iterator = fragmentList.iterator();
            while (iterator.hasNext()) {
                Fragment f = (Fragment) iterator.next();
                if (isOtherFragmentTag(f.getTag())) {
                    iterator.remove();
                }
            }
            int N = fragmentList.size();
            if (N == 0) {
                finish();
            } else {
                Fragment current = fragmentList.get(N - 1);
                if (N > 1) {
                    Fragment old = fragmentList.get(N - 2);
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.show(current);
                    transaction.hide(old);
                    transaction.commit();
                } else {
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.show(current);
                    transaction.commit();
                }
            }
        }
    };

    /**
     * A null tag matches none of the known tags and so counts as other.
     */
    private static boolean isOtherFragmentTag(final String tag) {
        if (profileInfoTag.equals(tag))
            return false;

        if (myProfileTag.equals(tag))
            return false;

        if (presenceTag.equals(tag))
            return false;

        return !profileEditTag.equals(tag);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The root page is itself a back stack entry, so with one entry left, popping would leave
        // an empty container; the activity finishes instead.
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            fm.popBackStack();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_profile_detail);
        FragmentManager fm = getSupportFragmentManager();
        // Registered before any fragment is added below, so the initial push also goes through the
        // listener.
        fm.addOnBackStackChangedListener(this.backStackListener);

        //try to restore listeners for found Fragments
        List<Fragment> fragmentList = fm.getFragments();
        // Fragments recreated by the manager come back without this activity instance's listener
        // objects, so each known type gets them again.
        if (null != fragmentList && fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof MyClientProfileFragment) {
                    ((MyClientProfileFragment) fragment).setListener4(myProfileListener);
                } else if (fragment instanceof EditProfileFragment) {
                    ((EditProfileFragment) fragment).setOnBackListener(profileEditListener);
                } else if (fragment instanceof SharedConversationsFragment) {
                    ((SharedConversationsFragment) fragment).setHomeListener(presenceListener);
                } else if (fragment instanceof ProfileDetailFragment) {
                    ((ProfileDetailFragment) fragment).setListener(profileInfoListener);
                }
            }
        }

        // A fragment already in the container means state was restored, so no second root page is
        // added.
        Fragment current = fm.findFragmentById(R.id.layout_fragment);
        if (null != current) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        // Without extras or the "user" key, the container stays empty.
        if (null == extras || !extras.containsKey("user"))
            return;

        Object userVo = Parcels.unwrap(extras.getParcelable("user"));
        if (null == userVo)
            return;

        boolean asExternal = extras.getBoolean("show_external", false);
        // createIntent writes either a RelationVO or a MemberVO, and each is turned back into the
        // matching user type here.
        User2 user = (userVo instanceof RelationVO) ? ((RelationVO) userVo).toUserRelation() : ((MemberVO) userVo).toUser();
        // The own-profile page is used only for oneself with show_external set; every other case
        // gets the detail page, with both hide flags defaulting to false.
        if (user.isMyself() && asExternal) {
            //start profile page
            MyClientProfileFragment fragment = new MyClientProfileFragment();
            fragment.setListener4(myProfileListener);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction switchTransaction = fragmentManager.beginTransaction();
            switchTransaction.add(R.id.layout_fragment, fragment, myProfileTag);
            switchTransaction.addToBackStack(null);
            switchTransaction.commit();
        } else {
            ProfileDetailFragment fragment = ProfileDetailFragment.newInstance(user,
                    extras.getBoolean("hide_chat_meet", false),
                    extras.getBoolean("hide_edit_button", false));
            fragment.setListener(profileInfoListener);

            FragmentManager fm2 = getSupportFragmentManager();
            FragmentTransaction transaction2 = fm2.beginTransaction();
            transaction2.add(R.id.layout_fragment, fragment, profileInfoTag);
            transaction2.addToBackStack(null);
            transaction2.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    /**
     * The hide flag is added on top of the base extras from createIntent.
     */
    public static Intent createIntentWithChatHidden(final Context context, final User2 user, final boolean hideChatMeet) {
        Intent intent = createIntent(context, user);
        intent.putExtra("hide_chat_meet", hideChatMeet);
        return intent;
    }

    public static Intent createExternalIntent(final Context context, final User2 user) {
        Intent intent = createIntent(context, user);
        intent.putExtra("show_external", true);
        return intent;
    }

    public static Intent createIntentWithOptions(final Context context, final User2 user, final boolean hideChatMeet, final boolean hideEditButton) {
        Intent intent = createIntent(context, user);
        intent.putExtra("hide_chat_meet", hideChatMeet);
        intent.putExtra("hide_edit_button", hideEditButton);
        return intent;
    }

    public static Intent createIntent(final Context context, final User2 user) {
        Intent intent = new Intent(context, ProfileDetailsActivity.class);
        // An Application context has no task of its own, so starting an activity from it needs the
        // new-task flag.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        // UserRelation instances are wrapped as RelationVO and all other users as MemberVO,
        // matching the unwrap in onCreate.
        if (user instanceof UserRelation) {
            RelationVO entity = new RelationVO();
            entity.setUserRelation((UserRelation) user);
            bundle.putParcelable("user", Parcels.wrap(entity));
        } else {
            MemberVO entity = new MemberVO();
            entity.setUser(user);
            bundle.putParcelable("user", Parcels.wrap(entity));
        }
        intent.putExtras(bundle);
        return intent;
    }
}
