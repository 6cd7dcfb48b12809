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

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void clickedPushHandsItsPayloadToTheNotificationScreen() {
        UmengNotificationActivity click = Robolectric.buildActivity(UmengNotificationActivity.class).setup().get();
        Intent message = new Intent();
        message.putExtra("body", "{\"body\":{\"custom\":\"%7B%22board_id%22%3A%22B1%22%2C%22action%22%3A%22MSG%22%7D\"}}");
        click.onMessage(message);

        Intent next = shadowOf(click).getNextStartedActivity();
        assertEquals(MEPNotificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B1", next.getStringExtra("board_id"));
        assertEquals("MSG", next.getStringExtra("action"));
        assertTrue(click.isFinishing());
    }

    @Test
    public void notificationForALoggedOutUserOpensOnboarding() {
        Intent push = new Intent();
        push.putExtra("board_id", "B1");
        MEPNotificationActivity activity = Robolectric.buildActivity(MEPNotificationActivity.class, push).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
