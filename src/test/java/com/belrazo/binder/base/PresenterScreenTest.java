package com.belrazo.binder.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A presenter screen builds its content once it is visible, shows its presenter's errors while its
 * view lives, and releases the presenter when it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterScreenTest {

    public static class SamplePresenter extends BasePresenter<BaseView, Void> {
        static int cleanups;

        @Override
        public void bindModel(Void data) {
        }

        @Override
        public void cleanup() {
            super.cleanup();
            cleanups++;
        }

        Callback<Void> load() {
            showProgress();
            return newCallback(Void.class, "SamplePresenter");
        }
    }

    public static class SampleFragment extends PresenterSupportFragment<SamplePresenter> {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            presenter = new SamplePresenter();
            presenter.attachView(this);
        }

        @Override
        protected void onCreateViewLazy(Bundle savedInstanceState) {
            TextView content = new TextView(getActivity());
            content.setText("content");
            setContentView(content);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hiddenScreenIsBuiltWhenShownAndItsPresenterReleasedWithIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra("primary_fragment_clazz", SampleFragment.class.getName());
        ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class, intent);
        MXStackActivity activity = TestSession.start(controller);
        idle();
        SampleFragment shown = (SampleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        assertTrue(shown.getView() instanceof TextView);

        // A page not yet visible gets an empty frame, filled when it becomes visible.
        SampleFragment page = new SampleFragment();
        page.setUserVisibleHint(false);
        activity.push(page);
        idle();
        ViewGroup frame = (ViewGroup) page.getView();
        assertEquals(0, frame.getChildCount());
        page.setUserVisibleHint(true);
        assertEquals("content", ((TextView) frame.getChildAt(0)).getText().toString());

        Callback<Void> call = page.presenter.load();
        call.onError(500, "Could not load");
        assertEquals("Could not load", ShadowToast.getTextOfLatestToast());

        // Leaving the screen detaches and releases its presenter; a late answer shows nothing.
        int before = SamplePresenter.cleanups;
        SamplePresenter presenter = page.presenter;
        activity.pop();
        idle();
        assertNull(page.presenter);
        assertEquals(before + 1, SamplePresenter.cleanups);
        Callback<Void> late = presenter.load();
        ShadowToast.reset();
        late.onError(500, "Too late");
        assertNull(ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
