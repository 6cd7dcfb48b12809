package com.belrazo.mepsdk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.HorizontalTabLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.provision.InputUserInfoFragment;
import com.belrazo.mepsdk.provision.SendInvitationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void searchingContactsOffersAnInviteOnlyForAnEmail() throws Exception {
        MainActivity home = TestSession.startHome();
        ContactsFragment contacts = TestSession.find(home, ContactsFragment.class);
        assertNotNull(contacts);
        // the contacts page builds its views once its tab is shown
        ((HorizontalTabLayout) home.findViewById(R.id.bottom_tabs)).getTabAt(1).select();
        TestSession.settle(1);
        View root = contacts.getView();
        contacts.showSearch(true);

        contacts.onSearchKeywordChanged("ann@example.com");
        TestSession.settle(1);
        assertEquals("ann@example.com", ((TextView) root.findViewById(R.id.tv_email)).getText().toString());
        assertTrue(root.findViewById(R.id.invite_text).isEnabled());

        contacts.onSearchKeywordChanged("ann");
        TestSession.settle(1);
        assertFalse(root.findViewById(R.id.invite_text).isEnabled());
        assertEquals(home.getString(R.string.Type_email_to_invite),
                ((TextView) root.findViewById(R.id.tv_subtitle)).getText().toString());
    }

    @Test
    public void inviteFromTheSearchOpensTheInvitationForTheTypedAddress() throws Exception {
        MainActivity home = TestSession.startHome();
        ContactsFragment contacts = TestSession.find(home, ContactsFragment.class);
        ((HorizontalTabLayout) home.findViewById(R.id.bottom_tabs)).getTabAt(1).select();
        TestSession.settle(1);
        // the user opens the toolbar's search and types an address
        MenuItem search = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_contacts_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ann@example.com", false);
        TestSession.settle(1);

        shadowOf(home).clearNextStartedActivities();
        contacts.getView().findViewById(R.id.invite_text).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SendInvitationActivity.class.getName(), intent.getComponent().getClassName());
        SendInvitationActivity invite = TestSession.start(Robolectric.buildActivity(SendInvitationActivity.class, intent));
        TestSession.settle(1);
        EditText email = TestSession.find(invite, InputUserInfoFragment.class).getView().findViewById(R.id.et_email);
        assertEquals("ann@example.com", email.getText().toString());
    }
}
