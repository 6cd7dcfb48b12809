package com.belrazo.binder.pinfavorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A conversation's pinned items: "all pinned items" on a pin in the chat lists the conversation's bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    private static final String B = ChatTestSupport.BOARD_ID;

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void allPinnedItemsListsTheConversationsBookmarks() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "P1", "type", 900);
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "P1", "is_server_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "P1", "feed_sequence", 1);
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "C1", "text", "the plan");
        ShadowMxBinderSdkCoreWrapper.putList(B, "favorites", new JSONArray().put(new JSONObject().put("id", "C1")));
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "P1")));
        View all = chat.getView().findViewById(R.id.tv_all_pinned_items);
        all.performClick();
        MXStackActivity bookmarks = ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
        JSONObject favorites = SdkRule.last("RETRIEVE_LIST");
        assertEquals(B, favorites.getString("object_id"));
        assertEquals("favorites", favorites.getJSONObject("data").getString("property"));
        assertEquals(1, ((ListView) bookmarks.findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
