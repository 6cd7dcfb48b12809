package com.belrazo.binder.ui.pageview.annotation.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;
import com.belrazo.testing.Tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Editing a speech bubble or a tag, opened from the page the way the page view opens it: Done
 * hands the typed text and the bubble's art back to the page; Cancel hands nothing back.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleEditTest {

    private MXStackActivity openEditor(Class<?> editor, BubbleTagData data) {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment pageFragment = new Fragment();
        page.getSupportFragmentManager().beginTransaction().add(pageFragment, "page").commitNow();
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", data);
        ViewUtils.startFragmentForResultWithTag(page, pageFragment, 203, NavigationHelper.getActivityClass(8),
                editor.getName(), args, editor.getName());
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;

        MXStackActivity activity = PagesTestSupport.open(MXStackActivity.class, intent);
        return activity;
    }

    @Test
    public void editedBubbleTextGoesBackToThePage() {
        BubbleTagData data = new BubbleTagData(true);
        data.textString = "old";
        data.resIndex = 2;
        MXStackActivity activity = openEditor(BubbleEditFragment.class, data);
        EditText text = activity.findViewById(R.id.edt_bubble_text);
        assertEquals("old", text.getText().toString());

        text.setText("new words");
        Tap.tap(activity.findViewById(R.id.btn_right_text));

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        BubbleTagData result = shadow.getResultIntent().getParcelableExtra("BubbleTagData");
        assertEquals("new words", result.textString);
        assertFalse(result.isVoice);
        assertEquals(R.drawable.speech_bubble_3_noaudio, result.resId);
    }

    @Test
    public void textTagIsSavedAndCancelReturnsNothing() {
        BubbleTagData data = new BubbleTagData(false);
        data.textString = "tag";
        MXStackActivity activity = openEditor(TagEditFragment.class, data);
        ((EditText) activity.findViewById(R.id.edt_tag_text)).setText("label");
        Tap.tap(activity.findViewById(R.id.btn_right_text));
        BubbleTagData result = shadowOf(activity).getResultIntent().getParcelableExtra("BubbleTagData");
        assertEquals("label", result.textString);
        assertFalse(result.isBubble);

        MXStackActivity cancelled = openEditor(TagEditFragment.class, data);
        Tap.tap(cancelled.findViewById(R.id.btn_left_text));
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
