package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The owner's list of join requests: a pending request shows approve and deny, which set its status on the server. */
@RunWith(RobolectricTestRunner.class)
public class MemberRequestsFragmentTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void approveAndDenyPendingRequests() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        for (String id : new String[]{"R1", "R2"}) {
            ShadowMxBinderSdkCoreWrapper.putProperty(board, id, "type", 1100);
            ShadowMxBinderSdkCoreWrapper.putProperty(board, id, "status", 10);
        }
        JSONArray requests = new JSONArray().put(new JSONObject().put("id", "R1")).put(new JSONObject().put("id", "R2"));
        // the board's feeds hold the requests; the chat's pending invites bar opens their list
        ChatFragment chat = ChatTestSupport.openChat(requests);
        assertEquals("You have 2 pending invites to approve", ChatTestSupport.richText(chat, R.id.tv_pending_invites));
        Tap.tap(chat.getView().findViewById(R.id.pending_invites_holder));
        MXStackActivity activity = ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary") instanceof MemberRequestsFragment);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_approve).getVisibility());

        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(first.findViewById(R.id.btn_approve));
        Tap.tap(list.getChildAt(1).findViewById(R.id.btn_deny));
        ChatTestSupport.idle(300);
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        String sent = all.subList(before, all.size()).toString();
        assertTrue(sent, sent.contains("\"type\":\"FEED_SET_STATUS\",\"request_id\"")
                && sent.contains("\"item_id\":\"R1\",\"data\":{\"status\":20}")
                && sent.contains("\"item_id\":\"R2\",\"data\":{\"status\":30}"));
    }
}
