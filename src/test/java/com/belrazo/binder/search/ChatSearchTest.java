package com.belrazo.binder.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChatSearch;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

/** Searching a conversation: the keyword typed is searched in the board and the matching file is listed. */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void aConversationsMatchingFileIsListed() throws Exception {
        ChatTestSupport.signIn();
        String b = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F2", "name", "notes.txt");
        ShadowMxBinderSdkCoreWrapper.putList(b, "files", new JSONArray().put(new JSONObject().put("id", "F1")).put(new JSONObject().put("id", "F2")));
        new OpenChatSearch(RuntimeEnvironment.getApplication(), null).execute(ChatTestSupport.board());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity search = Robolectric.buildActivity(OpenChatSearch.ChatSearchActivity.class, intent).setup().get();
        ChatTestSupport.idle(500);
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
