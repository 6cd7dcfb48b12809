package com.belrazo.mepsdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.timeline.TimelineFragment;
import com.belrazo.testing.Tap;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationSettingsFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    /** The user's chat "Plans" is on the timeline; its long-press menu's Settings opens its settings. */
    private static OpenChatSetting.ChatSettingActivity openSettings() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray()
                .put(new JSONObject().put("id", "UB1").put("board_id", "BCHAT")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", "BCHAT");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "name", "Plans");
        MainActivity home = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        RecyclerView list = TestSession.find(home, TimelineFragment.class).getView().findViewById(R.id.timeline_binder_list);
        Tap.assertShows(list);
        Tap.assertShows(list.getChildAt(0));
        Tap.assertShows(list.getChildAt(0));
        list.getChildAt(0).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (home.getString(R.string.Settings).equals(String.valueOf(items.getItemAtPosition(i)))) {
                FilesTestSupport.tapItem(items, i);
            }
        }
        TestSession.settle(1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OpenChatSetting.ChatSettingActivity activity = TestSession.start(
                Robolectric.buildActivity(OpenChatSetting.ChatSettingActivity.class, intent));
        TestSession.settle(2);
        return activity;
    }

    @Test
    public void settingsOpenFromTheTimelineAndShowTheMembersList() throws Exception {
        OpenChatSetting.ChatSettingActivity activity = openSettings();
        ConversationSettingsFragment settings = TestSession.find(activity, ConversationSettingsFragment.class);
        assertNotNull(settings);
        assertNotNull(settings.getView().findViewById(R.id.conversation_settings_name));

        Tap.tap(settings.getView().findViewById(R.id.conversation_settings_members_more));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(TestSession.find(activity, MembersListFragment.class));
    }

    @Test
    public void duplicateMakesANewChatWithTheNameAndOpensIt() throws Exception {
        OpenChatSetting.ChatSettingActivity activity = openSettings();
        Tap.tap(TestSession.find(activity, ConversationSettingsFragment.class).getView()
                .findViewById(R.id.conversation_settings_duplicate));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DuplicateConversationActivity.class.getName(), intent.getComponent().getClassName());
        DuplicateConversationActivity duplicate = TestSession.start(
                Robolectric.buildActivity(DuplicateConversationActivity.class, intent));
        TestSession.settle(2);
        String requests = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(requests, requests.contains("\"type\":\"CREATE_BOARD\"") && requests.contains("\"name\":\"Plans\""));
        // the copy opens in its chat screen
        Intent chat = shadowOf(duplicate).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(duplicate.isFinishing());
    }
}
