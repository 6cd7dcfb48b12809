package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.presence.SharedConversationsFragment;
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

/** A client's profile, reached from the Contacts tab: its Chat opens the chat of my relation with the client; its View All lists the conversations I share with her. */
@RunWith(RobolectricTestRunner.class)
public class ProfileChatTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void chatOnAClientsProfileConfirmsTheRelationAndOpensItsChat() throws Exception {
        TestSession.signIn();
        ProfileDetailsActivity profile = openCleosProfile();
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

    /**
     * My org's directory holds a client (user type 100), Cleo, with whom I hold relation R1, whose
     * chat is board B7: her profile, opened from the Contacts tab.
     */
    private static ProfileDetailsActivity openCleosProfile() throws Exception {
        String me = SdkHolder.getSdk().getUserId();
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
        return TestSession.openContact(home, "Cleo");
    }

    @Test
    public void aConversationTheServerUpdatesStaysInAllThoseIShareWithAClientAndOneItDeletesGoes() throws Exception {
        TestSession.signIn();
        // I share six conversations with Cleo, S1 to S6, all on my timeline
        JSONArray shared = new JSONArray();
        for (int i = 1; i <= 6; i++) {
            shared.put(new JSONObject().put("id", "S" + i));
        }
        ShadowMxBinderSdkCoreWrapper.putList("U2", "shared_boards", shared);
        ShadowMxBinderSdkCoreWrapper.putList(SdkHolder.getSdk().getUserId(), "boards", shared);
        ProfileDetailsActivity profile = openCleosProfile();
        Tap.tap(profile.findViewById(R.id.view_all));
        TestSession.settle(2);
        RecyclerView all = (RecyclerView) TestSession.find(profile, SharedConversationsFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(6, all.getAdapter().getItemCount());

        ShadowMxBinderSdkCoreWrapper.pushChange("RETRIEVE_TIMELINE_V1", "", new JSONObject().put("boards", new JSONArray()
                .put(new JSONObject().put("id", "S1").put("operation", "UPDATE"))), true);
        TestSession.settle(2);
        assertEquals(6, all.getAdapter().getItemCount());
        ShadowMxBinderSdkCoreWrapper.pushChange("RETRIEVE_TIMELINE_V1", "", new JSONObject().put("boards", new JSONArray()
                .put(new JSONObject().put("id", "S1").put("operation", "DELETE"))), true);
        TestSession.settle(2);
        assertEquals(5, all.getAdapter().getItemCount());
    }
}
