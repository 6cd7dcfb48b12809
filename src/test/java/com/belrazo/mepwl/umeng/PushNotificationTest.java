package com.belrazo.mepwl.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.mepwl.notification.MEPNotificationActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aClickedPushHandsItsPayloadOnAndASignedOutUserIsSentToOnboarding() {
        // the push service opens its click screen with the clicked message
        Intent message = new Intent(RuntimeEnvironment.getApplication(), UmengNotificationActivity.class);
        message.putExtra("body", "{\"body\":{\"custom\":\"%7B%22board_id%22%3A%22B1%22%2C%22action%22%3A%22MSG%22%7D\"}}");
        UmengNotificationActivity click = Robolectric.buildActivity(UmengNotificationActivity.class, message).setup().get();

        Intent next = shadowOf(click).getNextStartedActivity();
        assertEquals(MEPNotificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B1", next.getStringExtra("board_id"));
        assertEquals("MSG", next.getStringExtra("action"));
        assertTrue(click.isFinishing());

        // no one is signed in: the notification screen sends the user to onboarding
        MEPNotificationActivity activity = Robolectric.buildActivity(MEPNotificationActivity.class, next).setup().get();
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
