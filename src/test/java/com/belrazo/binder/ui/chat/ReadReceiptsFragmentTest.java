package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

/** A message's read receipts: the read icon of one's own message lists the members who read it. */
@RunWith(RobolectricTestRunner.class)
public class ReadReceiptsFragmentTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void theReadIconListsWhoReadTheMessage() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        // the user's org shows read receipts
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.user(), "", "org_id", "ORG1");
        ShadowMxBinderSdkCoreWrapper.putProperty("ORG1", "", "has_read_receipt", true);
        // my own message, made at 1000; of the two others in the board one was in later, one before
        ChatTestSupport.textMessage("F1", "C1", "text", "lunch at one?");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "actor", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "created_time", 1000L);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "accessed_time", 2000L);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M3", "accessed_time", 500L);
        ShadowMxBinderSdkCoreWrapper.putList(board, "users", new JSONArray().put(new JSONObject().put("id", "M1"))
                .put(new JSONObject().put("id", "M2")).put(new JSONObject().put("id", "M3")));
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F1")));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        ChatFragmentTest.shownRows(chat.getActivity(), list);

        View icon = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_read_status);
        assertEquals(View.VISIBLE, icon.getVisibility());
        Tap.tap(icon);
        Intent next = shadowOf(chat.getActivity()).getNextStartedActivity();
        MXStackActivity receipts = ChatTestSupport.start(next);
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(sent, sent.contains("\"type\":\"FEED_GET_READ_STATUS\"") && sent.contains("\"object_id\":\"" + board + "\",\"item_id\":\"F1\""));
        // "Read by" the one who was in later, "Unread" the other: each section's header and member
        RecyclerView readers = (RecyclerView) receipts.findViewById(R.id.read_receipts_list);
        assertEquals(4, readers.getAdapter().getItemCount());
    }
}
