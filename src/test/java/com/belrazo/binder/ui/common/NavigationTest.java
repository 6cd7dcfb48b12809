package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.common.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens open as fragments in the stacked host activity: the helper names the fragment and its
 * arguments in the intent, the host pushes it as its primary fragment and hides the action bar
 * for a fragment that does not provide one; back with one fragment closes the host. Meet and call
 * screens open in the live meet host with the role of the session.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    public static class PlainFragment extends Fragment {
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fragmentOpensAsPrimaryFragmentOfTheStackHost() {
        Bundle args = new Bundle();
        args.putString("name", "value");
        NavigationHelper.navigateToFragment(app, PlainFragment.class, args);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MXStackActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(intent.getBooleanExtra("force_fullscreen", false));

        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment primary = activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
        assertNotNull(primary);
        assertTrue(primary instanceof PlainFragment);
        assertEquals("value", primary.getArguments().getString("name"));
        assertEquals(View.GONE, activity.findViewById(R.id.action_bar).getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void meetAndCallScreensOpenWithTheirRole() {
        NavigationHelper.startAudioCall(app, null, null);
        Intent audio = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationHelper.getActivityClass(4).getName(), audio.getComponent().getClassName());
        assertEquals(0, audio.getIntExtra("call_type", -1));

        NavigationHelper.startLiveMeetForUcCall(app, null, 1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(1, call.getIntExtra("call_type", -1));
        assertEquals(1, call.getIntExtra("floating_orientation", -1));

        NavigationHelper.startLiveMeet(app, null);
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("call_type", -1));

        try {
            NavigationHelper.getActivityClass(3);
            fail("key 3 has no screen");
        } catch (IllegalArgumentException expected) {
            // no screen registered under this key
        }
    }
}
