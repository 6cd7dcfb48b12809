package com.belrazo.binder.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.domain.OpenChatSearch;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searching a conversation: the keyword typed is searched in the board and the matching file is
 * listed; Mentions lists the board's mentions of me by day, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    /** The conversation "Plans" is on the timeline; its long-press menu's Search opens its search. */
    private static FragmentActivity openSearch() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList(ChatTestSupport.user(), "boards", new JSONArray()
                .put(new JSONObject().put("id", "UB1").put("board_id", ChatTestSupport.BOARD_ID)));
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.user(), "UB1", "name", "Plans");
        ChatTestSupport.board();
        Intent intent = TestSession.tapTimelineMenuItem(R.string.Search);
        assertEquals(OpenChatSearch.ChatSearchActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity search = Robolectric.buildActivity(OpenChatSearch.ChatSearchActivity.class, intent).setup().get();
        ChatTestSupport.idle(500);
        return search;
    }

    @Test
    public void theConversationsMentionsOfMeAreListedByDayNewestFirst() throws Exception {
        ChatTestSupport.signIn();
        String b = ChatTestSupport.BOARD_ID;
        long day = 24L * 3600 * 1000;
        long monday = 1700000000000L - 1700000000000L % day + 8 * 3600 * 1000;
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "M1", "timestamp", monday);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "M2", "timestamp", monday + day);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "M3", "timestamp", monday + 3600 * 1000);
        ShadowMxBinderSdkCoreWrapper.putList(b, "mentionmes", new JSONArray().put(new JSONObject().put("id", "M1"))
                .put(new JSONObject().put("id", "M2")).put(new JSONObject().put("id", "M3")));
        FragmentActivity search = openSearch();
        ListView tags = (ListView) search.findViewById(R.id.main_search_result_listview);
        FilesTestSupport.tapItem(tags, 0);
        ChatTestSupport.idle(500);
        ExpandableListView mentions = (ExpandableListView) search.findViewById(R.id.stack_container).findViewById(android.R.id.list);
        ExpandableListAdapter days = mentions.getExpandableListAdapter();
        List<String> listed = new ArrayList<>();
        for (int g = 0; g < days.getGroupCount(); g++) {
            for (int c = 0; c < days.getChildrenCount(g); c++) {
                listed.add(((DecoratedFeed) days.getChild(g, c)).getFeed().getId());
            }
            listed.add("|");
        }
        assertEquals(Arrays.asList("M2", "|", "M3", "M1", "|"), listed);
    }

    @Test
    public void aConversationsMatchingFileIsListed() throws Exception {
        ChatTestSupport.signIn();
        String b = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F2", "name", "notes.txt");
        ShadowMxBinderSdkCoreWrapper.putList(b, "files", new JSONArray().put(new JSONObject().put("id", "F1")).put(new JSONObject().put("id", "F2")));
        FragmentActivity search = openSearch();
        EditText keyword = (EditText) search.findViewById(R.id.msb_keyword);
        keyword.setText("plan");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ChatTestSupport.idle(1000);
        JSONObject sent = SdkRule.last("SEARCH_BOARD_CONTENT");
        assertEquals(b, sent.getString("object_id"));
        assertEquals("plan", sent.getJSONObject("data").getString("keyword"));
        // the Files tab counts the one file whose name holds the keyword
        String files = String.valueOf(((TabLayout) search.findViewById(R.id.main_search_result_tabs)).getTabAt(1).getText());
        assertTrue(files, files.endsWith("(1)"));
    }
}
