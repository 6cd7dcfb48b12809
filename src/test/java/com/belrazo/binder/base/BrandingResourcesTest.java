package com.belrazo.binder.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The translating resources that screens and notifications wrap their context in put the branded
 * wording in place of the placeholders, and screens colour their status bar with the org's colour.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandingResourcesTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    /** A stack screen as ToastUtil.startStackActivity starts it, with no fragment. */
    private static MXStackActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        return TestSession.start(Robolectric.buildActivity(MXStackActivity.class, intent));
    }

    /** The translating context that screens and notifications wrap their base context in. */
    private static Resources wording() {
        return TranslatedContextWrapper.wrap(RuntimeEnvironment.getApplication(), null).getResources();
    }

    @Test
    public void placeholdersInStringsGetTheDefaultWording() {
        Resources resources = wording();
        // Replacement runs after formatting, so placeholders in the arguments are replaced too.
        assertEquals("Binder Meet", resources.getString(R.string._Meet, "{{Binder}}"));
        assertEquals("Belrazo Meet", resources.getString(R.string._Meet, "{{Belrazo}}"));
        assertEquals("Meeting", resources.getText(R.string._Meeting_).toString());
    }

    @Test
    public void theOrgsBrandingColourColoursScreensOnceSignedIn() throws Exception {
        int defaultColour = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.mxColorPrimary);
        assertEquals(defaultColour, open().getWindow().getStatusBarColor());

        TestSession.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(SdkHolder.getSdk().getUserId(), "", "org_tags",
                new JSONObject().put("B_Branding_Color", "#F80").toString());

        // The org's short-form colour is the status bar colour of the next screen.
        assertEquals(0xFFFF8800, open().getWindow().getStatusBarColor());
    }
}
