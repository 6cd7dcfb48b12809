package com.belrazo.mepsdk.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.mepsdk.domain.OpenChatSearch;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void timelineAsksForTheChatsAndShowsThePlaceholderWhenThereAreNone() throws Exception {
        MainActivity home = TestSession.startHome();
        TimelineFragment timeline = TestSession.find(home, TimelineFragment.class);
        assertNotNull(timeline);
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(),
                ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("RETRIEVE_TIMELINE_V1"));
        // the user has no chats
        View root = timeline.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.timeline_placeholder).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.timeline_binder_list).getVisibility());
    }

    @Test
    public void searchInAChatOpensFromItsTimelineMenu() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray()
                .put(new JSONObject().put("id", "UB1").put("board_id", "B1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", "B1");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "name", "Plans");
        MainActivity home = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        RecyclerView list = TestSession.find(home, TimelineFragment.class).getView().findViewById(R.id.timeline_binder_list);
        Tap.assertShows(list);

        // a long press on the chat shows its menu; the user picks Search
        Tap.assertShows(list.getChildAt(0));
        Tap.assertShows(list.getChildAt(0));
        list.getChildAt(0).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (home.getString(R.string.Search).equals(String.valueOf(items.getItemAtPosition(i)))) {
                FilesTestSupport.tapItem(items, i);
            }
        }
        TestSession.settle(1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenChatSearch.ChatSearchActivity.class.getName(), intent.getComponent().getClassName());
        OpenChatSearch.ChatSearchActivity search = TestSession.start(
                Robolectric.buildActivity(OpenChatSearch.ChatSearchActivity.class, intent));
        TestSession.settle(1);
        // a searched word is looked for in the chat's board
        EditText keyword = search.findViewById(R.id.msb_keyword);
        keyword.setText("plan");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSession.settle(2);
        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().get(types.lastIndexOf("SEARCH_BOARD_CONTENT"));
        assertTrue(sent, sent.contains("\"object_id\":\"B1\"") && sent.contains("\"keyword\":\"plan\""));
    }
}
