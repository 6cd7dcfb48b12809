/*
 * Hosts ContactPickerFragment in a screen with a toolbar and a search action. onCreate adds the
 * fragment only when the container is empty, so a recreated activity reuses the fragment the
 * system restored instead of stacking a second one. The search view forwards every text change to
 * the fragment and toggles its search mode as the action expands and collapses. The toolbar's
 * navigation button closes the screen with RESULT_CANCELED.
 */
package com.belrazo.mepwl.onboarding.collaborating;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepwl.R;

public class InternalContactsActivity extends AppCompatActivity {

    /**
     * Either restored from the container or newly created; the menu listeners cast it to
     * ContactsFragment, which ContactPickerFragment extends.
     */
    private Fragment contactsFragment;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wl_activity_collaborating);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FragmentManager fm = getSupportFragmentManager();
        contactsFragment = fm.findFragmentById(R.id.fragment_container);
        if (contactsFragment == null) {
            contactsFragment = ContactPickerFragment.newInstance();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, contactsFragment);
            transaction.commit();
        }

        toolbar.setNavigationOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collaborating_contacts, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The null check covers a search view whose layout has no plate; when present, its default
        // background drawable is removed.
        View searchPlate = searchView.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Search_Users));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting is consumed without extra work because filtering already happens on each
            // text change.
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (contactsFragment != null) {
                    ((ContactsFragment) contactsFragment).onSearchKeywordChanged(newText);
                }
                return true;
            }
        });
        searchItem.setChecked(true);
        // Expanding and collapsing the search action turn the fragment's search mode on and off;
        // returning true lets the action view actually expand or collapse.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (contactsFragment != null) {
                    ((ContactsFragment) contactsFragment).showSearch(true);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (contactsFragment != null) {
                    ((ContactsFragment) contactsFragment).showSearch(false);
                }
                return true;
            }
        });
        return true;
    }

    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, InternalContactsActivity.class);
        // Starting an activity from a non-activity context such as the Application requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (context instanceof Application) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }
}
