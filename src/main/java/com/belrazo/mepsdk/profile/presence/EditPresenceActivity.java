/*
 * Hosts the presence editing pages in one container. The root is either a status list or the Out
 * Of Office editor, and message editors are pushed on top of it. Each push adds the page plus a
 * back-stack entry, and every page callback routes closing through onBackPressed, which pops one
 * entry or finishes at the root. After each back-stack change, the listener shows the top presence
 * page and hides the one below; with no presence page left, the activity finishes.
 */
package com.belrazo.mepsdk.profile.presence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditPresenceActivity extends BaseActivity {
    /**
     * Each page's tag in the manager; isOtherTag uses these to tell presence pages from any other
     * fragment.
     */
    private final static String presenceTag = PresenceStatusFragment.class.getSimpleName();
    private final static String oooEditTag = EditOooFragment.class.getSimpleName();
    private final static String customMessageTag = EditOooMessageFragment.class.getSimpleName();
    private final static String presenceMessageTag = EditPresenceStatusFragment.class.getSimpleName();

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Log.d("EditPresenceActivity", "getBackStackEntryCount: {}", fragmentManager.getBackStackEntryCount());
        // The root page is on the back stack itself, so one entry means only the root is left, and
        // the activity finishes instead of popping it.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_edit_presence);

        // Index 0 opens the status list and 1 the Out Of Office editor; the extra is set by start.
        int fragmentIndex = 0;
        Intent intent = getIntent();
        if (intent != null) {
            fragmentIndex = intent.getIntExtra("fragment_index", 0);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Registered before the root is committed, so the root's own back-stack change also runs
        // the listener.
        fragmentManager.addOnBackStackChangedListener(backStackListener);

        Fragment fragment = fragmentManager.findFragmentById(R.id.layout_fragment);
        // A page already in the container means the manager restored the stack after recreation,
        // so no second root is added.
        if (fragment == null) {
            String fragmentTag = null;
            if (fragmentIndex == 0) {
                PresenceStatusFragment presenceFragment = new PresenceStatusFragment();
                fragment = presenceFragment;
                fragmentTag = presenceTag;
                presenceFragment.setListener(presenceCallback);
            } else if (fragmentIndex == 1) {
                EditOooFragment editOooFragment = new EditOooFragment();
                fragment = editOooFragment;
                fragmentTag = oooEditTag;
                editOooFragment.setListener(oooEditCallback);
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.layout_fragment, fragment, fragmentTag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        // Listeners are plain fields set through these setters, and restored fragments are new
        // instances, so each page found is hooked up again here.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                if (f instanceof PresenceStatusFragment) {
                    ((PresenceStatusFragment) f).setListener(presenceCallback);
                } else if (f instanceof EditOooFragment) {
                    ((EditOooFragment) f).setListener(oooEditCallback);
                } else if (f instanceof EditOooMessageFragment) {
                    ((EditOooMessageFragment) f).setCloseListener(customMessageCallback);
                } else if (f instanceof EditPresenceStatusFragment) {
                    ((EditPresenceStatusFragment) f).setCloseListener(presenceMessageCallback);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
    }

    /**
     * Returns true for any tag other than the four page tags, including a null tag, so the
     * back-stack listener skips such fragments.
     */
    private static boolean isOtherTag(String tag) {
        if (presenceTag.equals(tag)) {
            return false;
        }
        if (presenceMessageTag.equals(tag)) {
            return false;
        }
        if (oooEditTag.equals(tag)) {
            return false;
        }
        if (customMessageTag.equals(tag)) {
            return false;
        }
        return true;
    }

    /**
     * Closing any editor pops one page through onBackPressed.
     */
    private final EditOooMessageFragment.EditorCloseListener customMessageCallback = new EditOooMessageFragment.EditorCloseListener() {
        @Override
        public void onClose() {
            onBackPressed();
        }
    };

    private final EditPresenceStatusFragment.CloseListener presenceMessageCallback = new EditPresenceStatusFragment.CloseListener() {
        @Override
        public void close() {
            onBackPressed();
        }
    };

    private final EditOooFragment.OooEditListener oooEditCallback = new EditOooFragment.OooEditListener() {
        @Override
        public void onClose() {
            onBackPressed();
        }

        @Override
        public void onAddMessage() {
            // Adding goes through the same editor page with a null message.
            onEditMessage(null);
        }

        @Override
        public void onEditMessage(PresenceMessage presenceMessage) {
            EditOooMessageFragment editOooMessageFragment = EditOooMessageFragment.newInstance(presenceMessage);
            editOooMessageFragment.setCloseListener(customMessageCallback);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit);
            // Added on top rather than replaced; the page below stays in the manager and the back
            // stack listener hides and shows pages.
            fragmentTransaction.add(R.id.layout_fragment, editOooMessageFragment, customMessageTag);
            // This entry lets onBackPressed pop the editor back to the page below.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    };

    private final PresenceStatusFragment.PresenceStatusListener presenceCallback = new PresenceStatusFragment.PresenceStatusListener() {
        @Override
        public void onEdit(PresenceMessage presenceMessage) {
            EditPresenceStatusFragment editPresenceStatusFragment = EditPresenceStatusFragment.newInstance(presenceMessage);
            editPresenceStatusFragment.setCloseListener(presenceMessageCallback);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit);
            fragmentTransaction.add(R.id.layout_fragment, editPresenceStatusFragment, presenceMessageTag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        @Override
        public void onAdd() {
            // Adding goes through the same status editor with a null message.
            onEdit(null);
        }

        @Override
        public void onBack() {
            onBackPressed();
        }
    };

    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragmentList = new ArrayList<>(fragmentManager.getFragments());

            // Remove the fragments that are not one of the presence editing pages
            Iterator<Fragment> iterator = fragmentList.iterator();
            while (iterator.hasNext()) {
                Fragment fragment = iterator.next();
                if (isOtherTag(fragment.getTag())) {
                    iterator.remove();
                }
            }

            // Example: a status list with a status editor above gives two candidates, so the
            // editor is shown and the list hidden; after a pop only the list is left, and it is
            // shown again.
            int countCandidates = fragmentList.size();
            if (countCandidates == 0) {
                // No presence page left, such as after the root is popped, ends the activity.
                finish();
            } else {
                Fragment currentFragment = fragmentList.get(countCandidates - 1);
                if (countCandidates > 1) {
                    // With two or more pages, the top one is shown and the one below hidden; a
                    // hidden page stays in the manager, so a pop finds it again.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.show(currentFragment);
                    fragmentTransaction.hide(fragmentList.get(countCandidates - 2));
                    fragmentTransaction.commit();
                } else {
                    // A single page left is shown as well.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.show(currentFragment);
                    fragmentTransaction.commit();
                }
            }
        }
    };

    /**
     * Entry point; fragmentIndex goes into the extra that onCreate reads.
     */
    public static void start(Context context, int fragmentIndex) {
        Intent intent = new Intent(context, EditPresenceActivity.class);
        intent.putExtra("fragment_index", fragmentIndex);
        context.startActivity(intent);
    }
}
