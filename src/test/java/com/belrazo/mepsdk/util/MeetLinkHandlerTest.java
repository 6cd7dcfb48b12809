package com.belrazo.mepsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.TestSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetLinkHandlerTest {

    @After
    public void tearDown() throws Exception {
        MeetLinkHandler.getInstance().cancelPendingChecks();
        Field processing = MeetLinkHandler.class.getDeclaredField("processing");
        processing.setAccessible(true);
        processing.setBoolean(MeetLinkHandler.getInstance(), false);
    }

    @Test
    public void aMeetLinkOnTheClipboardIsTakenOnceAndClearedFromIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://acme.test/web?action=join&sessioncode=123456"));
        final List<String> codes = new ArrayList<>();
        MeetLinkHandler.MeetLinkCallback callback = new MeetLinkHandler.MeetLinkCallback() {
            @Override
            public void onMeetNotJoinable(Context ctx, String host, UserBinder binder) {
            }

            @Override
            public void onLinkConfirmed(Context ctx, Uri uri, String host, String sessionCode) {
                codes.add(host + ":" + sessionCode);
            }

            @Override
            public void onFinished() {
            }
        };
        MeetLinkHandler.getInstance().postCheckUriFromClipboardDelayed(app, false, callback);
        TestSession.settle(2);
        assertEquals("[acme.test:123456]", codes.toString());
        assertEquals("123456", MeetLinkHandler.getInstance().getLastSessionCode());
        assertTrue(MeetLinkHandler.getInstance().isProcessing());

        // the link was cleared, so a second check finds nothing
        MeetLinkHandler.getInstance().postCheckUriFromClipboardDelayed(app, false, callback);
        TestSession.settle(2);
        assertEquals(1, codes.size());
    }
}
