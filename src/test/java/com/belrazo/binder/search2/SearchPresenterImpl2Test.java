package com.belrazo.binder.search2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.chat.ChatTestSupport;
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

/**
 * Searching across all conversations: the Conversations tab of the search screen counts the
 * user's conversations whose names the keyword matches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPresenterImpl2Test {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void theConversationsTabCountsTheMatchingConversations() throws Exception {
        ChatTestSupport.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB2", "name", "Team plan");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB3", "name", "Holidays");
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray()
                .put(new JSONObject().put("id", "UB2")).put(new JSONObject().put("id", "UB3")));

        new OpenGlobalSearch(null).execute(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity search = Robolectric.buildActivity(OpenGlobalSearch.GlobalSearchActivity.class, intent).setup().get();
        ChatTestSupport.idle(500);
        EditText keyword = (EditText) search.findViewById(R.id.msb_keyword);
        keyword.setText("team");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChatTestSupport.idle(1000);

        TabLayout tabs = (TabLayout) search.findViewById(R.id.main_search_result_tabs);
        assertEquals(search.getString(R.string.Conversations) + " (1)", String.valueOf(tabs.getTabAt(0).getText()));
    }
}
