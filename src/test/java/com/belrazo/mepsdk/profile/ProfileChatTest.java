package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat on a client's profile, reached from the Contacts tab, opens the chat of my relation with the client. */
@RunWith(RobolectricTestRunner.class)
public class ProfileChatTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void chatOnAClientsProfileConfirmsTheRelationAndOpensItsChat() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        // my org's directory holds a client (user type 100), Cleo, with whom I hold relation R1,
        // whose chat is board B7
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "org_id", "G1");
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "U2")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "first_name", "Cleo");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "user_type", 100);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "R1", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "R1", "board_id", "B7");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB7", "board_id", "B7");
        ShadowMxBinderSdkCoreWrapper.pushChange("RETRIEVE_LIST", "\"relations\"", new JSONObject().put("relations",
                new JSONArray().put(new JSONObject().put("id", "R1").put("operation", "ADD"))), false);
        MainActivity home = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));

        // the Contacts tab lists her; her row opens her profile
        ProfileDetailsActivity profile = TestSession.openContact(home, "Cleo");
        Tap.tap(profile.findViewById(R.id.profile_detail_misc_chat));
        TestSession.settle(2);
        // the relation is confirmed with the server, and the chat of the board it answers opens
        String requests = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(requests, requests.contains("\"type\":\"CONFIRM_RELATION\"") && requests.contains("\"relation_id\":\"R1\""));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), chat.getComponent().getClassName());
        BinderVO board = Parcels.unwrap(chat.getParcelableExtra("UserBinderVO"));
        assertEquals("B7", board.toBinder().getBoardId());
    }
}
