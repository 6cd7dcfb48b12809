package com.belrazo.binder.ui.pageview.annotationtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The annotation tools screen lists the default tools, narrowed by the session's config mask;
 * tapping a row switches it off, Done saves the tools still on and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationToolsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private MXStackActivity open(Bundle args) {
        ViewUtils.startStackActivityWithFragment(app, MXStackActivity.class,
                AnnotationToolsFragment.class.getName(), args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MXStackActivity activity = PagesTestSupport.open(MXStackActivity.class, intent);
        return activity;
    }

    @Test
    public void switchingAToolOffAndPressingDoneSavesTheRest() {
        MXStackActivity activity = open(new Bundle());
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(6, list.getAdapter().getCount());

        // switch the text tool (type 1, second row) off
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        activity.findViewById(R.id.btn_right_text).performClick();

        assertEquals("0;2;3;4;5;", app.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE)
                .getString("ids", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configMaskKeepsOnlyTheToolsItAllows() {
        Bundle args = new Bundle();
        // bit t+1 allows tool t: pen (bit 1) and rectangle (bit 3)
        args.putInt("extra_annotation_config", 2 | 8);
        ListView list = open(args).findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, list.getAdapter().getItemId(0));
        assertEquals(2, list.getAdapter().getItemId(1));

        args.putInt("extra_annotation_config", 0);
        assertEquals(0, ((ListView) open(args).findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
