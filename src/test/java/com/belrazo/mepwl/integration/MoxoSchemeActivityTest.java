package com.belrazo.mepwl.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoxoSchemeActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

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

        // a link on the base domain, which the manifest hands to the app, whose path the app knows not
        MoxoSchemeActivity unknownPath = open("https://127.0.0.1:18443/unknown/path");
        assertNull(shadowOf(unknownPath).getNextStartedActivity());
        assertTrue(unknownPath.isFinishing());
    }

    @Test
    public void aTappedHttpsLinkOpensInThisAppOnlyOnTheBaseDomain() {
        PackageManager apps = RuntimeEnvironment.getApplication().getPackageManager();
        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1:18443/orgjoin?action=register&token=T1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MoxoSchemeActivity.class.getName(), apps.resolveActivity(tapped, 0).activityInfo.name);
        tapped.setData(Uri.parse("https://example.com/orgjoin?action=register&token=T1"));
        assertNull(apps.resolveActivity(tapped, 0));
    }

    @Test
    public void anotherInviteesLinkLogsOutAndReopensTheLinkInThisApp() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        TestSession.signIn();
        home.setup();
        TestSession.settle(2);
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "GU2")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU2", "token", "T2");

        home.pause();
        String link = "https://127.0.0.1:18443/orgjoin?action=register&token=T2";
        MoxoSchemeActivity scheme = open(link);
        Intent ask = null;
        for (int i = 0; i < 40 && ask == null; i++) {
            TestSession.settle(1);
            ask = shadowOf(scheme).getNextStartedActivity();
        }
        assertEquals(MXAlertDialog.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(MXAlertDialog.class, ask).setup();
        TestSession.settle(1);
        Tap.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestSession.settle(1);
        assertTrue(scheme.isFinishing());
        home.resume();

        // signed out, the link is opened again, by this app's link screen
        Intent reopened = null;
        for (int i = 0; i < 40 && reopened == null; i++) {
            TestSession.settle(1);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                reopened = next;
            }
        }
        assertFalse(MEPClient.isLinked());
        assertEquals(link, reopened.getDataString());
        assertEquals(MoxoSchemeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(reopened, 0).activityInfo.name);
    }

    @Test
    public void inviteesRegisterLinkOpensTheLoginPageWithTheInviteeAndKeepsTheToken() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "GU1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "token", "T1");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "email", "ann@example.com");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "last_name", "Lee");

        MoxoSchemeActivity scheme = open("https://127.0.0.1:18443/orgjoin?action=register&token=T1");
        Intent login = null;
        for (int i = 0; i < 40 && login == null; i++) {
            TestSession.settle(1);
            login = shadowOf(scheme).getNextStartedActivity();
        }
        assertEquals(OnBoardingActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(OnBoardingActivity.PAGE_LOGIN, login.getStringExtra(OnBoardingActivity.ARG_PAGE));
        assertEquals("ann@example.com", login.getStringExtra(OnBoardingActivity.ARG_EMAIL));
        assertEquals("Ann Lee", login.getStringExtra(OnBoardingActivity.ARG_NAME));
        assertEquals("T1", login.getStringExtra(OnBoardingActivity.ARG_QR_TOKEN));
        assertNull(login.getStringExtra(OnBoardingActivity.ARG_PHONE));
    }

    @Test
    public void inviteesSignupAppLinkOpensTheLoginPageWithTheInviteeAndKeepsTheToken() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "GU1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "token", "T1");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "email", "ann@example.com");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "last_name", "Lee");
        // the inviting member, whose code the link's rm is
        ShadowMxBinderSdkCoreWrapper.putProperty("U9", "", "qr_token", "RM9");
        ShadowMxBinderSdkCoreWrapper.putProperty("U9", "", "org_id", "G1");

        MoxoSchemeActivity scheme = open("https://127.0.0.1:18443/applink/group?action=signup&rm=RM9&token=T1");
        Intent login = null;
        for (int i = 0; i < 40 && login == null; i++) {
            TestSession.settle(1);
            login = shadowOf(scheme).getNextStartedActivity();
        }
        assertEquals(OnBoardingActivity.PAGE_LOGIN, login.getStringExtra(OnBoardingActivity.ARG_PAGE));
        assertEquals("ann@example.com", login.getStringExtra(OnBoardingActivity.ARG_EMAIL));
        assertEquals("Ann Lee", login.getStringExtra(OnBoardingActivity.ARG_NAME));
        assertEquals("T1", login.getStringExtra(OnBoardingActivity.ARG_QR_TOKEN));
        assertNull(login.getStringExtra(OnBoardingActivity.ARG_PHONE));
    }
}
