package com.belrazo.mepsdk.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void aColleaguePickedFromTheCallScreensInviteJoinsItsInvitees() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        // the org's directory holds one colleague
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "org_id", "G1");
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "U2")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "email", "ann@example.com");
        // Meetings > Video Meet, then the call screen's Invite
        MXStackActivity call = MeetTestSupport.openCallNow(2);
        Tap.tap(call.findViewById(R.id.invite_member_icon));
        Intent picker = shadowOf(call).getNextStartedActivity();
        InviteActivity invite = TestSession.start(Robolectric.buildActivity(InviteActivity.class, picker));
        TestSession.settle(2);

        // the user picks the colleague (the row after the list's header) and presses Done
        RecyclerView list = invite.findViewById(R.id.contact_recycleview);
        Tap.assertShows(list);
        Tap.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rootview));
        Tap.tap(invite.findViewById(R.id.toolbar).findViewById(R.id.menu_contact_selection_done));
        assertTrue(invite.isFinishing());
        shadowOf(call).receiveResult(picker, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        TestSession.settle(1);

        // the call screen lists her among its invitees, under its Invite row
        TextView name = ((ViewGroup) call.findViewById(R.id.layout_members)).getChildAt(1).findViewById(R.id.tv_member_name);
        Tap.assertShows(name);
        assertEquals("Ann", name.getText().toString());
    }
}
