package com.belrazo.mepsdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationSettingsFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void settingsOpenFromTheTimelineAndShowTheMembersList() throws Exception {
        TestSession.signIn();
        UserBinder binder = new UserBinder();
        binder.setObjectId("UCHAT");
        binder.setEntityId("UB1");
        ShadowMxBinderSdkCoreWrapper.putProperty("UCHAT", "UB1", "board_id", "BCHAT");
        // the timeline opens the settings this way
        new OpenChatSetting(RuntimeEnvironment.getApplication(), null).execute(binder);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OpenChatSetting.ChatSettingActivity activity = TestSession.start(
                Robolectric.buildActivity(OpenChatSetting.ChatSettingActivity.class, intent));
        TestSession.settle(2);
        ConversationSettingsFragment settings = TestSession.find(activity, ConversationSettingsFragment.class);
        assertNotNull(settings);
        assertNotNull(settings.getView().findViewById(R.id.conversation_settings_name));

        settings.getView().findViewById(R.id.conversation_settings_members_more).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(TestSession.find(activity, MembersListFragment.class));
    }

    @Test
    public void duplicateMakesANewChatWithTheNameAndOpensIt() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", "BCHAT");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "name", "Plans");
        UserBinder binder = new UserBinder();
        binder.setObjectId(me);
        binder.setEntityId("UB1");
        new OpenChatSetting(RuntimeEnvironment.getApplication(), null).execute(binder);
        OpenChatSetting.ChatSettingActivity activity = TestSession.start(Robolectric.buildActivity(
                OpenChatSetting.ChatSettingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        TestSession.settle(2);

        TestSession.find(activity, ConversationSettingsFragment.class).getView()
                .findViewById(R.id.conversation_settings_duplicate).performClick();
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
