package com.belrazo.mepsdk.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.chat.ContactPickerFragment;
import com.belrazo.testing.Tap;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void pickedInviteesGoBackToTheMeetEditor() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        // the org's directory holds one colleague
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "org_id", "G1");
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "U2")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "email", "ann@example.com");
        // as the meet editor opens it
        InviteActivity invite = TestSession.start(Robolectric.buildActivity(InviteActivity.class,
                InviteActivity.createIntent(RuntimeEnvironment.getApplication(), null, true, false)));
        TestSession.settle(2);
        ContactPickerFragment picker = TestSession.find(invite, ContactPickerFragment.class);
        assertNotNull(picker);
        assertTrue(picker.getArguments().getBoolean("invite_support_email"));
        RecyclerView list = picker.getView().findViewById(R.id.contact_recycleview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        Toolbar toolbar = invite.findViewById(R.id.toolbar);
        // the list has loaded: Done is offered
        assertTrue(toolbar.getMenu().findItem(R.id.menu_contact_selection_done).isEnabled());

        // the user picks the colleague (the row after the list's header) and presses Done
        Tap.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rootview));
        toolbar.getMenu().performIdentifierAction(R.id.menu_contact_selection_done, 0);
        assertTrue(invite.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        List<ContactInfo> picked = shadowOf(invite).getResultIntent().getParcelableArrayListExtra("contacts");
        assertEquals(1, picked.size());
        assertEquals("U2", ((User2) picked.get(0).getEntity()).getId());
    }
}
