package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.signature.SignatureDetailFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A signature file opened in the viewer's other modes: to go on preparing it (its signers picked
 * in the sign panel by a tap on the name, with the field buttons), or with its comments opened (a signature flow's
 * comments).
 */
@RunWith(RobolectricTestRunner.class)
public class SignFileModesTest {

    private final Binder2 binder = new Binder2();
    private final SignatureFile file = new SignatureFile();

    @Before
    public void setUp() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList("B1", "files", new JSONArray().put(new JSONObject().put("id", "S1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "S1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "P1", "page_type", 0);
        binder.setObjectId("B1");
        file.setObjectId("B1");
        file.setEntityId("S1");
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void preparingGoesOnWithTheFilesSignerAndTheFieldButtons() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList("B1", "signee", new JSONArray().put(new JSONObject().put("id", "SR1"))
                .put(new JSONObject().put("id", "SR2")));
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "SR1", "actor", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "U2", "email", "ann@example.com");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "U2", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "SR2", "actor", "U3");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "U3", "email", "bob@example.com");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "U3", "first_name", "Bob");

        Activity files = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.navigateToContinuePrepareSignAtFile2(files, binder, file, false);
        PagerActivity viewer = PagesTestSupport.open(PagerActivity.class, shadowOf(files).getNextStartedActivity());
        idle();

        View bar = viewer.findViewById(R.id.actionbar_view);
        assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());
        assertEquals(viewer.getString(R.string.Send), ((TextView) bar.findViewById(R.id.btn_right_text)).getText().toString());
        String signer = ((TextView) bar.findViewById(R.id.tv_signing_title)).getText().toString();
        assertTrue(signer, signer.contains("Ann") || signer.contains("ann@example.com"));
        assertEquals(5, ((ViewGroup) viewer.findViewById(R.id.sign_field_buttons)).getChildCount());

        // a tap on the signer's name goes to the next signer
        Tap.tap(bar.findViewById(R.id.sign_title_container));
        String next = ((TextView) bar.findViewById(R.id.tv_signing_title)).getText().toString();
        assertTrue(next, next.contains("Bob") || next.contains("bob@example.com"));
    }

    @Test
    public void commentsOpenWithTheFile() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "S1", "flow", "FL1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "FL1", "base_object_type", 50);

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.navigateToSignAtFileWithOptions(chat, binder, file, false, true, null);
        PagerActivity viewer = PagesTestSupport.open(PagerActivity.class, shadowOf(chat).getNextStartedActivity());
        idle();

        Intent comments = shadowOf(viewer).getNextStartedActivity();
        assertEquals(HalfFlowDetailActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(SignatureDetailFragment.class.getName(), comments.getStringExtra("primary_fragment_clazz"));
    }
}
