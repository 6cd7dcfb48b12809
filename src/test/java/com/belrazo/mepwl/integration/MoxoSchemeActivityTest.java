package com.belrazo.mepwl.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoxoSchemeActivityTest {

    private static MoxoSchemeActivity open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = MoxoSchemeActivity.createIntent(app, Uri.parse(link), false);
        intent.setAction(Intent.ACTION_VIEW);
        return Robolectric.buildActivity(MoxoSchemeActivity.class, intent).setup().get();
    }

    @Test
    public void loginLinkOpensOnboardingForALoggedOutUser() {
        MoxoSchemeActivity activity = open("moxo://app?action=login&email=ann%40example.com");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getData().getQueryParameter("action"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksWithoutAKnownActionOrPathJustClose() {
        MoxoSchemeActivity other = open("moxo://app?action=nothing");
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());

        MoxoSchemeActivity unknownPath = open("https://127.0.0.1/unknown/path");
        assertNull(shadowOf(unknownPath).getNextStartedActivity());
        assertTrue(unknownPath.isFinishing());
    }
}
