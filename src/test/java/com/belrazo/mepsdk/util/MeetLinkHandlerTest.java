package com.belrazo.mepsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;
import com.belrazo.mepwl.splash.SplashActivity;

import com.belrazo.testing.Tap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeetLinkHandlerTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void aMeetLinkOnTheClipboardIsOfferedAtStartJoinedAndClearedFromIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://acme.test/web?action=join&sessioncode=123456"));

        // a signed-out user starts the app: the splash hands over to the landing, which looks at the clipboard
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent landing = null;
        for (int i = 0; i < 100 && landing == null; i++) {
            TestSession.settle(1);
            landing = shadowOf(splash).getNextStartedActivity();
        }
        Activity page = Robolectric.buildActivity(Class.forName(landing.getComponent().getClassName())
                .asSubclass(Activity.class), landing).setup().get();
        TestSession.settle(1);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        Tap.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        TestSession.settle(1);
        Intent join = shadowOf(page).getNextStartedActivity();
        assertEquals(HandleJoinMeetActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("acme.test", join.getStringExtra("host"));
        assertEquals("123456", join.getStringExtra("session_code"));
        // the link was taken from the clipboard, so it is not offered again
        assertFalse(String.valueOf(clipboard.getPrimaryClip()),
                clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);
    }

    @Test
    public void aSignedInMeetLinkToNoMeetTellsTheFailureAndClosesTheJoinScreen() throws Exception {
        TestSession.signIn();
        // the browser hands the app a meet link whose meet ID no meet holds
        Intent link = MoxoSchemeActivity.createIntent(RuntimeEnvironment.getApplication(),
                Uri.parse("https://127.0.0.1:18443/meet?action=join&sessioncode=999000111"), false);
        link.setAction(Intent.ACTION_VIEW);
        Activity scheme = Robolectric.buildActivity(MoxoSchemeActivity.class, link).setup().get();
        TestSession.settle(2);
        Activity join = Robolectric.buildActivity(HandleJoinMeetActivity.class,
                shadowOf(scheme).getNextStartedActivity()).setup().get();
        Intent told = null;
        for (int i = 0; i < 40 && told == null; i++) {
            TestSession.settle(1);
            told = shadowOf(join).getNextStartedActivity();
        }
        assertEquals(MXAlertDialog.class.getName(), told.getComponent().getClassName());
        assertEquals(join.getString(com.belrazo.mepsdk.R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                told.getStringExtra(MXAlertDialog.EXTRA_MESSAGE));
        Robolectric.buildActivity(MXAlertDialog.class, told).setup();
        TestSession.settle(1);
        Tap.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestSession.settle(1);
        // OK closes the join screen, and no "Joining" stays behind
        assertTrue(join.isFinishing());
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }
}
