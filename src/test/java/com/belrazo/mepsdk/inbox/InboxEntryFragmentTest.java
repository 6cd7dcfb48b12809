package com.belrazo.mepsdk.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.common.MXStackActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InboxEntryFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void inboxOpensFromTheConversationsToolbar() throws Exception {
        MainActivity home = TestSession.startHome();
        shadowOf(home).clearNextStartedActivities();
        Tap.tap(home.findViewById(R.id.menu_inbox_entry));
        Intent next = shadowOf(home).getNextStartedActivity();
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        TestSession.settle(2);
        // with no new client and no pending conversation, the inbox says so
        View empty = TestSession.find(stack, InboxEntryFragment.class).getView().findViewById(R.id.empty_layout);
        Tap.assertShows(empty);
        ArrayList<View> said = new ArrayList<>();
        empty.findViewsWithText(said, stack.getString(R.string.No_Pending_Items), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, said.size());
    }

    @Test
    public void connectWithANewClientOpensAChatWithThem() throws Exception {
        TestSession.signIn();
        // a client (U2) was just added to my contacts; the org has no social integration
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "relations", new JSONArray().put(new JSONObject().put("id", "R1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "R1", "user_id", "U2");
        RecyclerView clients = openNewClients();
        Tap.tap(clients.getChildAt(0).findViewById(R.id.new_client_button));
        TestSession.settle(2);

        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(sent, sent.contains("\"type\":\"CREATE_LOCAL_BOARD\"") && sent.contains("\"peer_user_id\":\"U2\""));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    /** The home's Inbox, opened from its toolbar: its new clients' list, as it shows. */
    public static RecyclerView openNewClients() throws Exception {
        MainActivity home = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        shadowOf(home).clearNextStartedActivities();
        Tap.tap(home.findViewById(R.id.menu_inbox_entry));
        FragmentActivity inbox = Robolectric.buildActivity(MXStackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestSession.settle(2);
        RecyclerView clients = TestSession.find(inbox, InboxEntryFragment.class).getView().findViewById(R.id.new_clients_recyclerView);
        Tap.assertShows(clients);
        return clients;
    }
}
