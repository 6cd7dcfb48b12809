package com.belrazo.mepsdk.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.testing.Tap;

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
    public void aNewUsersPickerSaysThereAreNoContacts() throws Exception {
        // a new user has no contacts and no colleagues; Meetings > Video Meet, then the call screen's Invite
        TestSession.signIn();
        MXStackActivity call = MeetTestSupport.openCallNow(2);
        Tap.tap(call.findViewById(R.id.invite_member_icon));
        InviteActivity invite = TestSession.start(Robolectric.buildActivity(InviteActivity.class,
                shadowOf(call).getNextStartedActivity()));
        TestSession.settle(2);
        RecyclerView list = invite.findViewById(R.id.contact_recycleview);
        Tap.assertShows(list);
        TextView header = list.getChildAt(0).findViewById(R.id.tv_title);
        TextView none = list.getChildAt(1).findViewById(R.id.tv_title);
        Tap.assertShows(none);
        assertEquals(invite.getString(R.string.Your_Contacts), header.getText().toString());
        assertEquals(invite.getString(R.string.No_Contacts), none.getText().toString());
    }
}
