package com.belrazo.binder.orgcap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.service.Callback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Org capabilities are asked of the server for one group and handed to the caller as a map.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgCapFetcherTest {
    private final List<Map<String, Object>> results = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    private final Callback<Map<String, Object>> callback = new Callback<Map<String, Object>>() {
        @Override
        public void onCompleted(Map<String, Object> cap) {
            results.add(cap);
        }

        @Override
        public void onError(int errorCode, String message) {
            errors.add(errorCode);
        }
    };

    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    @Test
    public void askingForAGroupSendsTheRequestAndCompletes() throws Exception {
        OrgCapFetcher.fetchOrgCap("G1", callback);
        shadowOf(Looper.getMainLooper()).idle();

        String sent = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if ("GET_ORG_GROUP_CAP".equals(new JSONObject(request).optString("type"))) {
                sent = request;
            }
        }
        assertNotNull(sent);
        assertEquals("G1", new JSONObject(sent).getJSONObject("data").getString("group_id"));
        // The server answered without capabilities, so the map is empty but delivered.
        assertEquals(1, results.size());
        assertTrue(results.get(0).isEmpty());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void noGroupFailsAtOnceWithoutARequest() {
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        OrgCapFetcher.fetchOrgCap("", callback);
        assertEquals(before, ShadowMxBinderSdkCoreWrapper.getRequests().size());
        assertEquals(1, errors.size());
        assertEquals(404, (int) errors.get(0));
        assertTrue(results.isEmpty());
    }
}
