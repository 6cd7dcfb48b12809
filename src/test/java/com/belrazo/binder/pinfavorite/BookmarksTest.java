package com.belrazo.binder.pinfavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A conversation's bookmarks: "all pinned items" on a pin in the chat lists them; a row's bookmark
 * mark removes one, and a tap on a row closes the list to show it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    private static final String B = ChatTestSupport.BOARD_ID;

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    /** The conversation's bookmarks, opened with "all pinned items" on a pin in the chat. */
    private static MXStackActivity openBookmarks() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "P1", "type", 900);
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "P1", "is_server_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "P1", "feed_sequence", 1);
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "C1", "text", "the plan");
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "C2", "text", "the budget");
        ShadowMxBinderSdkCoreWrapper.putList(B, "favorites", new JSONArray().put(new JSONObject().put("id", "C1")).put(new JSONObject().put("id", "C2")));
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "P1")));
        View all = chat.getView().findViewById(R.id.tv_all_pinned_items);
        Tap.tap(all);
        return ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
    }

    @Test
    public void theBookmarksScreenShowsOneBarWhoseCloseClosesIt() throws Exception {
        MXStackActivity bookmarks = openBookmarks();
        ArrayList<View> titles = new ArrayList<>();
        bookmarks.getWindow().getDecorView().findViewsWithText(titles, "Bookmarks", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        Tap.tap(bookmarks.findViewById(R.id.btn_right_text));
        assertTrue(bookmarks.isFinishing());
    }

    @Test
    public void allPinnedItemsListsTheConversationsBookmarks() throws Exception {
        MXStackActivity bookmarks = openBookmarks();
        JSONObject favorites = SdkRule.last("RETRIEVE_LIST");
        assertEquals(B, favorites.getString("object_id"));
        assertEquals("favorites", favorites.getJSONObject("data").getString("property"));
        ListView list = (ListView) bookmarks.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        // the row's bookmark mark removes it from the bookmarks
        Tap.assertShows(list);
        String removed = ((DecoratedFeed) list.getAdapter().getItem(0)).getFeed().getId();
        Tap.tap(list.getChildAt(0).findViewById(R.id.indicator));
        ChatTestSupport.idle(300);
        JSONObject removal = SdkRule.last("FEED_REMOVE_FAVORITE");
        assertEquals(B, removal.getString("object_id"));
        assertEquals(removed, removal.getString("item_id"));
        assertEquals(1, list.getAdapter().getCount());

        // a tap on the one left closes the bookmarks to show it
        FilesTestSupport.tapItem(list, 0);
        ChatTestSupport.idle(300);
        assertTrue(bookmarks.isFinishing());
    }
}
