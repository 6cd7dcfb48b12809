package com.belrazo.binder.search2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.belrazo.binder.ui.flow.attachments.TodoDetailsFragment;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenGlobalSearch;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    private static FragmentActivity openSearch() throws Exception {
        new OpenGlobalSearch(null).execute(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity search = Robolectric.buildActivity(OpenGlobalSearch.GlobalSearchActivity.class, intent).setup().get();
        ChatTestSupport.idle(500);
        return search;
    }

    /** Taps the row of the search screen's list that has this id. */
    private static void tapTag(FragmentActivity search, int id) throws Exception {
        ListView tags = (ListView) search.findViewById(R.id.main_search_result_listview);
        tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 1080, 2000);
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if (tags.getAdapter().getItemId(i) == id) {
                tags.performItemClick(tags.getChildAt(i), i, id);
                ChatTestSupport.idle(500);
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void aKeywordIsSearchedAcrossConversations() throws Exception {
        ChatTestSupport.signIn();
        FragmentActivity search = openSearch();
        EditText keyword = (EditText) search.findViewById(R.id.msb_keyword);
        keyword.setText("team");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChatTestSupport.idle(1000);
        JSONObject sent = SdkRule.last("SEARCH_BOARD");
        assertEquals(SdkHolder.getSdk().getUserId(), sent.getString("object_id"));
        assertEquals("team", sent.getJSONObject("data").getString("keyword"));
    }

    @Test
    public void theUsersMentionsAreListedByDay() throws Exception {
        ChatTestSupport.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "timestamp", 1700000000000L);
        ShadowMxBinderSdkCoreWrapper.putList(me, "mentionmes", new JSONArray().put(new JSONObject().put("id", "M1")));
        FragmentActivity search = openSearch();
        tapTag(search, 0);
        Fragment tabs = search.getSupportFragmentManager().getFragments().get(0);
        ExpandableListView mentions = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof MentionsFragment2) {
                mentions = (ExpandableListView) f.getView().findViewById(android.R.id.list);
            }
        }
        mentions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        mentions.layout(0, 0, 1080, 2000);
        assertEquals(1, mentions.getExpandableListAdapter().getGroupCount());
        // the day's header and the mention under it
        assertTrue(((TextView) mentions.getChildAt(0)).getText().length() > 0);
        assertEquals(2, mentions.getChildCount());
    }

    @Test
    public void anSdkHostsSearchListsMyToDosInPlaceAndOpensOne() throws Exception {
        ChatTestSupport.signIn();
        // a host of the SDK that names no server of its own (the app itself names its own)
        BinderSdkController.getInstance().setServerHost(null);
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray().put(new JSONObject().put("id", "UB2").put("board_id", "B2")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB2", "inner_board_id", "B2");
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "", "assign_to_me_todo", new String[]{"T1", "T2"});
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "T1", "name", "Pay the invoice");
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "T1", "todo_type", "old_todo");
        // a flow's step is not one of my to-dos
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "T2", "name", "Review the flow");
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "T2", "todo_type", "flow");
        FragmentActivity search = openSearch();
        tapTag(search, 3);
        Fragment tabs = search.getSupportFragmentManager().getFragments().get(0);
        ListView todos = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof EmbeddedTodoFragment) {
                todos = (ListView) f.getView().findViewById(android.R.id.list);
            }
        }
        todos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        todos.layout(0, 0, 1080, 2000);
        int row = -1;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < todos.getChildCount(); i++) {
            TextView title = (TextView) todos.getChildAt(i).findViewById(R.id.task_title_textview);
            if (title != null && title.getText().length() > 0) {
                titles.add(String.valueOf(title.getText()));
            }
            if (title != null && "Pay the invoice".contentEquals(title.getText())) {
                row = i;
            }
        }
        assertEquals(Arrays.asList("Pay the invoice"), titles);
        // the user's open to-do is listed under the search, and a tap opens it in its details
        todos.performItemClick(todos.getChildAt(row), row, todos.getAdapter().getItemId(row));
        ChatTestSupport.idle(500);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(TodoDetailsFragment.class.getName(), details.getStringExtra("primary_fragment_clazz"));
    }
}
