package com.belrazo.binder.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A stack screen holds its fragments in R.id.layout_stack: the launching intent names the first,
 * push and pop follow the stack, and pops and dialogs asked for while paused wait for onResume.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityStackTest {

    public static class PlainFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    public static class TitledFragment extends PlainFragment implements ActionBarProvider {
        @Override
        public ActionBarConfig getActionBarConfig(boolean isBindView) {
            return new ActionBarConfig() {
                @Override
                public void configureActionBar(ActionBarView header) {
                    header.setTitle("Details");
                }
            };
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fragmentsStackInTheLayoutStackAndPausedPopsWaitForResume() {
        Application app = RuntimeEnvironment.getApplication();
        ToastUtil.startStackActivityWithTag(app, MXStackActivity.class, PlainFragment.class.getName(), null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class, intent);
        MXStackActivity activity = TestSession.start(controller);
        idle();

        assertFalse(activity.isFinishing());
        assertTrue(activity.isTopView(PlainFragment.class));
        assertTrue(activity.isRootView());
        // The first fragment gives no action bar, so the stack's bar is hidden.
        assertEquals(View.GONE, activity.getActionBarView().getVisibility());

        activity.push(TitledFragment.class);
        idle();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        assertTrue(top instanceof TitledFragment);
        assertSame(activity.findViewById(R.id.layout_stack), top.getView().getParent());
        assertFalse(activity.isRootView());
        assertEquals(View.VISIBLE, activity.getActionBarView().getVisibility());
        activity.push(PlainFragment.class);
        idle();

        controller.pause();
        activity.pop();
        activity.pop();
        activity.showDialog(new DialogFragment(), "later");
        idle();
        assertTrue(activity.isTopView(PlainFragment.class));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("later"));

        // Two pops asked for while paused make one pop on resume, and the dialog is shown then.
        controller.resume();
        idle();
        assertTrue(activity.isTopView(TitledFragment.class));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("later"));

        // The deferred pop is done with: coming back again pops nothing more.
        controller.pause();
        controller.resume();
        idle();
        assertTrue(activity.isTopView(TitledFragment.class));
        controller.pause().stop().destroy();
    }
}
