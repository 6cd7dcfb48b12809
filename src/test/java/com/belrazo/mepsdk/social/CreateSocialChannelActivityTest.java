package com.belrazo.mepsdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.inbox.InboxEntryFragmentTest;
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

@RunWith(RobolectricTestRunner.class)
public class CreateSocialChannelActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void aNewClientInTheInboxOpensTheChannelPickerForThem() throws Exception {
        String me = TestSession.signInToOrg(new JSONObject());
        // the org has a social integration, and a client with an email was just added
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "", "has_wechat_integration", true);
        ShadowMxBinderSdkCoreWrapper.putList(me, "relations", new JSONArray().put(new JSONObject().put("id", "R1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "R1", "email", "ann@example.com");
        RecyclerView clients = InboxEntryFragmentTest.openNewClients();
        assertEquals(1, clients.getAdapter().getItemCount());
        Tap.tap(clients.getChildAt(0).findViewById(R.id.new_client_button));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CreateSocialChannelActivity social = TestSession.start(Robolectric.buildActivity(CreateSocialChannelActivity.class, next));
        TestSession.settle(1);
        SelectChannelFragment channels = TestSession.find(social, SelectChannelFragment.class);
        assertNotNull(channels);
        assertNotNull(channels.getView());
    }
}
