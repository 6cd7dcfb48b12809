package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity logs go to the server as POST_USER_ACTIVITY requests of the user activity service,
 * one request a report, carrying the group, the action, the platform and the details.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogReporterTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BinderSdkController.getInstance().setApplication2(app);
        ShadowMxBinderSdkCoreWrapper.reset();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = app.getCacheDir().getPath();
        SdkHolder.createSdk().initialize(app, config);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        SdkHolder.getSdk().cleanup();
    }

    private static List<JSONObject> activityRequests() throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            JSONObject json = new JSONObject(request);
            if ("POST_USER_ACTIVITY".equals(json.optString("type"))) {
                result.add(json.getJSONObject("data"));
            }
        }
        return result;
    }

    @Test
    public void eachReportIsPostedOnceWithItsGroupAndAction() throws Exception {
        ActivityLogReporter.sendSessionExpired();
        ActivityLogReporter.postActivityLog("FILE_ACTIONS", "FILE_DOWNLOADED", "{\"file_name\":\"a.pdf\"}");
        // Nothing to report: no request.
        ActivityLogReporter.sendTransactionAction(null);
        shadowOf(Looper.getMainLooper()).idle();

        List<JSONObject> posts = activityRequests();
        assertEquals(2, posts.size());
        assertEquals("USER_SESSIONS", posts.get(0).getString("action_group_id"));
        assertEquals("USER_SESSION_EXPIRED", posts.get(0).getString("action_type_id"));
        assertEquals("Android", posts.get(0).getString("platform"));
        assertEquals("", posts.get(0).getString("detail"));
        assertEquals("FILE_ACTIONS", posts.get(1).getString("action_group_id"));
        assertEquals("FILE_DOWNLOADED", posts.get(1).getString("action_type_id"));
        assertTrue(posts.get(1).getString("detail").contains("a.pdf"));
        assertEquals(DeviceIdUtil.getDeviceId(RuntimeEnvironment.getApplication()),
                posts.get(1).getString("client_ip"));
    }
}
