package com.belrazo.binder.pinfavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.audio.AudioPlayer;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A conversation's bookmarks: "all pinned items" on a pin in the chat lists them; a row's bookmark
 * mark removes one, and a tap on a row closes the list to show it. Pins' and replies' rows in the chat
 * show a play button only for a voice message.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    private static final String BOARD_ID = ChatTestSupport.BOARD_ID;

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
        DataSource.reset();
        // the app's one player keeps this test's context: the next test gets its own
        AudioPlayer.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /** The conversation's bookmarks, opened with "all pinned items" on a pin in the chat. */
    private static MXStackActivity openBookmarks() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "type", 900);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "is_server_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "feed_sequence", 1);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "C1", "text", "the plan");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "C2", "text", "the budget");
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "favorites", new JSONArray().put(new JSONObject().put("id", "C1")).put(new JSONObject().put("id", "C2")));
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "P1")));
        View all = chat.getView().findViewById(R.id.tv_all_pinned_items);
        Tap.tap(all);
        return ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
    }

    /** A pinned file's row, a text reply in a file's thread and a page's comment show no play button, bar, timer nor spinner; a pin's and a reply's voice show the button. */
    @Test
    public void onlyVoiceRowsOfPinsAndRepliesShowAPlayButton() throws Exception {
        ChatTestSupport.signIn();
        JSONArray feeds = new JSONArray();
        for (String id : new String[]{"P1", "P2", "R1", "R2", "R3"}) {
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "type", id.startsWith("P") ? 900 : id.equals("R3") ? 260 : 102);
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "is_server_feed", true);
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "board_comment", "C" + id);
            feeds.put(new JSONObject().put("id", id));
        }
        // P1 pins file plan.pdf, P2 a voice message; R1 and R2 reply in file FL1's thread, R1 in words, R2 by voice; R3 comments on a page
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "pinned_content_type", 200);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "resource", "RS1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "RS1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P2", "pinned_content_type", 102);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "CP2", "has_media", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "FL1", "base_object_type", 60);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "CR1", "text", "looks good");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "CR2", "has_media", true);
        for (String id : new String[]{"R1", "R2"}) {
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "is_flow_reply", true);
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "flow", "FL1");
        }
        ChatFragment chat = ChatTestSupport.openChat(feeds);
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        Set<String> seen = new TreeSet<>();
        for (int scrolls = 0; scrolls < 3; scrolls++) {
            ChatTestSupport.layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                String id = item instanceof DecoratedFeed ? ((DecoratedFeed) item).getFeed().getId() : "";
                View row = list.getChildAt(i);
                seen.add(id);
                if (id.equals("P1") || id.equals("R1") || id.equals("R3")) {
                    for (int part : new int[]{R.id.iv_play_btn, R.id.pb_audio_progressing, R.id.pb_sending, R.id.pb_chat_sending, R.id.tv_timer_counter}) {
                        assertTrue(id + " " + row.getResources().getResourceEntryName(part), !row.findViewById(part).isShown());
                    }
                } else if (id.equals("P2")) {
                    assertTrue(row.findViewById(R.id.iv_play_btn).isShown());
                } else if (id.equals("R2")) {
                    Tap.assertShows(row.findViewById(R.id.iv_play_btn));
                }
            }
            list.scrollListBy(list.getHeight());
        }
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("P1", "P2", "R1", "R2", "R3")));
    }

    /** A pinned voice message's row shows its play picture; its tap fetches the comment's media and plays it, a second tap stops it. */
    @Test
    public void aPinnedVoiceMessagePlaysAndStopsFromItsPlayButton() throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.m4a");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "type", 900);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "is_server_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "pinned_content_type", 102);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "board_comment", "C1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "C1", "has_media", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "C1", "media_path", audio.getAbsolutePath());
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "P1")));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        ChatTestSupport.layOut(list);
        ImageView play = (ImageView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_play_btn);
        Tap.assertShows(play);
        assertEquals(R.drawable.ic_play_w, shadowOf(play.getDrawable()).getCreatedFromResId());

        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(play);
        ChatTestSupport.idle(300);
        List<String> sent = ShadowMxBinderSdkCoreWrapper.getRequests();
        String fetched = sent.subList(before, sent.size()).toString();
        assertTrue(fetched, fetched.contains("\"item_id\":\"C1\"") && fetched.contains("\"properties\":[\"media_path\"]"));
        AudioPlayer player = AudioPlayer.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(player.isPlaying());

        // the second tap on the row's button stops it
        ChatTestSupport.layOut(list);
        play = (ImageView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_play_btn);
        assertEquals(R.drawable.ic_stop_w, shadowOf(play.getDrawable()).getCreatedFromResId());
        Tap.tap(play);
        ChatTestSupport.idle(300);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_w, shadowOf(play.getDrawable()).getCreatedFromResId());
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
        assertEquals(BOARD_ID, favorites.getString("object_id"));
        assertEquals("favorites", favorites.getJSONObject("data").getString("property"));
        ListView list = (ListView) bookmarks.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        // the row's bookmark mark removes it from the bookmarks
        Tap.assertShows(list);
        String removed = ((DecoratedFeed) list.getAdapter().getItem(0)).getFeed().getId();
        Tap.tap(list.getChildAt(0).findViewById(R.id.indicator));
        ChatTestSupport.idle(300);
        JSONObject removal = SdkRule.last("FEED_REMOVE_FAVORITE");
        assertEquals(BOARD_ID, removal.getString("object_id"));
        assertEquals(removed, removal.getString("item_id"));
        assertEquals(1, list.getAdapter().getCount());

        // a tap on the one left closes the bookmarks to show it
        FilesTestSupport.tapItem(list, 0);
        ChatTestSupport.idle(300);
        assertTrue(bookmarks.isFinishing());
    }
}
