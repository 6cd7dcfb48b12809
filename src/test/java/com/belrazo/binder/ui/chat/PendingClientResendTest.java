package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Resending the invitation to the conversation's client who has not joined: the resend button
 * confirms the relation again with the server, and the button then says "Invite Sent".
 */
@RunWith(RobolectricTestRunner.class)
public class PendingClientResendTest {

    @Test
    public void resendConfirmsTheRelationAndShowsInviteSent() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        String user = ChatTestSupport.user();
        // my relation board with a client who unfollowed the business account (social type 10):
        // I own the board, whose other member is the client of my relation R1
        ChatTestSupport.board();
        ShadowMxBinderSdkCoreWrapper.putProperty(user, "UB1", "social_type", 10);
        ShadowMxBinderSdkCoreWrapper.putProperty(user, "UB1", "is_relation", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(user, "UB1", "inner_board_id", board);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "", "owner", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "user_id", "U2");
        // (the relation cache takes the member of user type 120 as the relation's user)
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "user_type", 120);
        // who closed the channel: the relation waits on the client
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "is_channel_closed", true);
        ShadowMxBinderSdkCoreWrapper.putList(board, "users", new JSONArray().put(new JSONObject().put("id", "M1"))
                .put(new JSONObject().put("id", "M2")));
        ShadowMxBinderSdkCoreWrapper.putProperty(user, "R1", "user_id", "U2");
        ChatTestSupport.push("RETRIEVE_LIST", "\"relations\"", new JSONObject().put("relations",
                new JSONArray().put(new JSONObject().put("id", "R1").put("operation", "ADD"))));

        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        View root = chat.getView();
        // the pending client's bar shows, with its resend button
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_pending_client).getVisibility());
        TextView resend = (TextView) root.findViewById(R.id.tv_resend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(chat.getString(R.string.Client_Unfollowed_Account),
                ((TextView) root.findViewById(R.id.tv_status)).getText().toString());

        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(resend);
        ChatTestSupport.idle(300);
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        String sent = all.subList(before, all.size()).toString();
        assertTrue(sent, sent.contains("\"type\":\"CONFIRM_RELATION\"") && sent.contains("\"relation_id\":\"R1\"")
                && sent.contains("\"resend_email\":true"));
        // the invitation went out: the button says so and can't be pressed again
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.progressBar).getVisibility());
        assertFalse(resend.isEnabled());
        assertEquals(chat.getString(R.string.Invite_Sent), resend.getText().toString());
    }
}
