package com.belrazo.binder.search2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.pinfavorite.MentionsFragment2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.common.NavigationHelper;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.domain.OpenGlobalSearch;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * The global search screen: a keyword is searched across the user's conversations, Mentions lists
 * the user's mentions by day, and in an SDK host My To-Dos lists the user's open to-dos in place.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    /** Opens the home as the program's window opens it and taps its search icon: the search screen. */
    public static FragmentActivity openSearch() throws Exception {
        Tap.tap(TestSession.showMEPWindow().findViewById(R.id.menu_timeline_search));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity search = Robolectric.buildActivity(OpenGlobalSearch.GlobalSearchActivity.class, intent).setup().get();
        ChatTestSupport.idle(500);
        return search;
    }

    /** Taps the row of the search screen's list that has this id. */
    public static void tapTag(FragmentActivity search, int id) throws Exception {
        ListView tags = (ListView) search.findViewById(R.id.main_search_result_listview);
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if (tags.getAdapter().getItemId(i) == id) {
                FilesTestSupport.tapItem(tags, i);
                ChatTestSupport.idle(500);
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void aKeywordIsSearchedAcrossConversations() throws Exception {
        ChatTestSupport.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB2", "name", "Team plan");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB3", "name", "Holidays");
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray()
                .put(new JSONObject().put("id", "UB2")).put(new JSONObject().put("id", "UB3")));
        FragmentActivity search = openSearch();
        EditText keyword = (EditText) search.findViewById(R.id.msb_keyword);
        Tap.assertShows(keyword);
        keyword.setText("team");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChatTestSupport.idle(1000);
        JSONObject sent = SdkRule.last("SEARCH_BOARD");
        assertEquals(me, sent.getString("object_id"));
        assertEquals("team", sent.getJSONObject("data").getString("keyword"));
        // the conversations tab counts the one that matches
        TabLayout tabs = (TabLayout) search.findViewById(R.id.main_search_result_tabs);
        assertEquals(search.getString(R.string.Conversations) + " (1)", String.valueOf(tabs.getTabAt(0).getText()));
    }

    @Test
    public void theUsersMentionsAreListedByDay() throws Exception {
        ChatTestSupport.signIn();
        String me = SdkHolder.getSdk().getUserId();
        // a mention in each of two conversations, their last feeds of noon (UTC) of 2023-11-14 and of the next day
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "", "last_feed", "F1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "F1", "timestamp", 1699963200000L);
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "", "last_feed", "F2");
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "F2", "timestamp", 1699963200000L + 24 * 3600 * 1000);
        ShadowMxBinderSdkCoreWrapper.putList(me, "mentionmes", new JSONArray().put(new JSONObject().put("id", "B1")).put(new JSONObject().put("id", "B2")));
        FragmentActivity search = openSearch();
        tapTag(search, 0);
        Fragment tabs = search.getSupportFragmentManager().getFragments().get(0);
        ExpandableListView mentions = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof MentionsFragment2) {
                mentions = (ExpandableListView) f.getView().findViewById(android.R.id.list);
            }
        }
        Tap.assertShows(mentions);
        // each day's header, newest first, over its mention
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < mentions.getChildCount(); i++) {
            if (mentions.getChildAt(i) instanceof TextView) {
                headers.add(String.valueOf(((TextView) mentions.getChildAt(i)).getText()));
            }
        }
        assertEquals(Arrays.asList("2023-11-15", "2023-11-14"), headers);
        assertEquals(4, mentions.getChildCount());
    }

    @Test
    public void favoritedItemsListTheUsersFavorites() throws Exception {
        ChatTestSupport.signIn();
        String me = SdkHolder.getSdk().getUserId();
        // the user's favorited items: a message in each of two of the user's conversations
        JSONArray favorited = new JSONArray();
        for (String[] item : new String[][] {{"1", "Lunch at noon"}, {"2", "Budget review"}}) {
            String board = "B" + item[0], feed = "F" + item[0];
            ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB" + item[0], "board_id", board);
            ShadowMxBinderSdkCoreWrapper.putProperty(board, "", "last_feed", feed);
            ShadowMxBinderSdkCoreWrapper.putProperty(board, feed, "board_id", board);
            ShadowMxBinderSdkCoreWrapper.putProperty(board, feed, "type", 102);
            ShadowMxBinderSdkCoreWrapper.putProperty(board, feed, "board_comment", "C" + item[0]);
            ShadowMxBinderSdkCoreWrapper.putProperty(board, "C" + item[0], "text", item[1]);
            favorited.put(new JSONObject().put("id", board));
        }
        ShadowMxBinderSdkCoreWrapper.putList(me, "favorites", favorited);
        FragmentActivity search = openSearch();
        tapTag(search, 1);
        // its row over the search shows the message, dark on the light list, and no audio controls
        ListView favorites = (ListView) search.findViewById(R.id.stack_container).findViewById(android.R.id.list);
        View row = favorites.getChildAt(0);
        TextView message = (TextView) row.findViewById(R.id.content);
        Tap.assertShows(message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("Lunch at noon"));
        assertEquals(Color.BLACK, message.getCurrentTextColor());
        for (int audio : new int[] {R.id.iv_play_btn, R.id.pb_audio_loading, R.id.pb_audio_progressing}) {
            assertFalse(row.findViewById(audio).isShown());
        }
        // a tap on the second opens its own conversation
        TextView second = (TextView) favorites.getChildAt(1).findViewById(R.id.content);
        Tap.assertShows(second);
        assertTrue(second.getText().toString(), second.getText().toString().contains("Budget review"));
        FilesTestSupport.tapItem(favorites, 1);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("B2", ((BinderVO) Parcels.unwrap(chat.getParcelableExtra("UserBinderVO"))).toBinder().getBoardId());
    }

    @Test
    public void anSdkHostsSearchListsMyToDosInPlaceAndOpensOne() throws Exception {
        ChatTestSupport.signIn();
        // a flow's step is not one of my to-dos
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "T2", "name", "Review the flow");
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "T2", "todo_type", "flow");
        Intent details = tapMyToDo("B2", "Pay the invoice", "T1", "T2");
        // the user's open to-do is listed under the search, and a tap opens it in its details screen
        assertEquals(NavigationHelper.getActivityClass(18).getName(), details.getComponent().getClassName());
        assertEquals("T1", details.getStringExtra("todo_id"));
        assertEquals("B2", details.getStringExtra("binder_id"));
    }

    /**
     * In an SDK host's search, lists the to-dos assigned to me in the board (the first named
     * "title", the others already given) under My To-Dos, checks that only the first is listed,
     * taps it and answers the screen that the tap starts.
     */
    public static Intent tapMyToDo(String board, String title, String... todos) throws Exception {
        // a host of the SDK that names no server of its own (the app itself names its own)
        BinderSdkController.getInstance().setServerHost(null);
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray().put(new JSONObject().put("id", "UB2").put("board_id", board)));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB2", "inner_board_id", board);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "", "assign_to_me_todo", todos);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, todos[0], "name", title);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, todos[0], "todo_type", "old_todo");
        FragmentActivity search = openSearch();
        tapTag(search, 3);
        Fragment tabs = search.getSupportFragmentManager().getFragments().get(0);
        ListView list = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof EmbeddedTodoFragment) {
                list = (ListView) f.getView().findViewById(android.R.id.list);
            }
        }
        Tap.assertShows(list);
        int row = -1;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.task_title_textview);
            if (shown != null && shown.getText().length() > 0) {
                titles.add(String.valueOf(shown.getText()));
            }
            if (shown != null && title.contentEquals(shown.getText())) {
                row = i;
            }
        }
        assertEquals(Arrays.asList(title), titles);
        FilesTestSupport.tapItem(list, list.getFirstVisiblePosition() + row);
        ChatTestSupport.idle(500);
        return shadowOf(search).getNextStartedActivity();
    }
}
