package com.belrazo.mepsdk.chat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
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
}
