package com.belrazo.isdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.isdk.BinderSdkApi.ConnectionState;
import com.belrazo.isdk.BinderSdkApi.SyncState;
import com.belrazo.isdk.impl.BinderSdkImpl;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinderSdkImplTest {

    private final BinderSdkImpl sdk = new BinderSdkImpl();
    private final List<SyncState> syncStates = new ArrayList<>();
    private final List<SdkResponse> responses = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(Looper.getMainLooper()).idle(); // the application's own start-up requests go first
        ShadowMxBinderSdkCoreWrapper.reset();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        sdk.initialize(RuntimeEnvironment.getApplication(), config);
        sdk.setSyncListener((state, code) -> syncStates.add(state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        sdk.cleanup();
    }

    private SdkResponse send(String type, String... data) {
        SdkRequest request = new SdkRequest(type);
        request.setRequestId(type + "-" + responses.size());
        for (int i = 0; i < data.length; i += 2) {
            request.putData(data[i], data[i + 1]);
        }
        SdkResponse response = sdk.sendRequest(request, (resp, id) -> responses.add(resp));
        shadowOf(Looper.getMainLooper()).idle();
        return response;
    }

    @Test
    public void initializeSubscribesAndLoginMovesUserOnline() {
        assertEquals(ConnectionState.CONNECTED, sdk.getConnectionState());
        assertEquals(SyncState.NONE, sdk.getSyncState());
        assertTrue(!sdk.isConnected());

        SdkResponse login = send("LOGIN", "type", "client", "client_id", "c1", "unique_id", "jane");
        assertTrue(login.isSuccess());
        assertEquals("LOGIN-0", login.getRequestId());
        // The final answer reaches the callback once, and the listener is then dropped.
        assertEquals(1, responses.size());
        assertEquals(SyncState.ONLINE, sdk.getSyncState());
        assertTrue(sdk.isConnected());
        String userId = sdk.getUserId();
        assertEquals(userId, sdk.getStringValue(userId, "", "id"));
        assertTrue(sdk.getSessionToken().endsWith(userId + "/tmp/"));

        send("LOGOUT");
        assertEquals(SyncState.NONE, sdk.getSyncState());
        assertNull(sdk.getUserId());
        assertEquals(Arrays.asList(SyncState.NONE, SyncState.ONLINE, SyncState.NONE), syncStates);

        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        assertEquals(Arrays.asList("SUBSCIBE_NETWORK_STATE", "SUBSCRIBE_USER_STATE",
                "SUBSCRIBE_GROUP_STATE", "SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS", "LOGIN", "LOGOUT"), types);
    }

    @Test
    public void cleanupUnsubscribesAndRefusesRequests() {
        sdk.cleanup();
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().containsAll(Arrays.asList(
                "UNSUBSCRIBE_GROUP_STATE", "UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS")));
        assertEquals(ConnectionState.NONE, sdk.getConnectionState());
        assertNull(sdk.sendRequest(new SdkRequest("GET_X"), null));
    }

    @Test
    public void goingToTheBackgroundAndBackAfterCleanupSendsNothing() {
        sdk.cleanup();
        int sent = ShadowMxBinderSdkCoreWrapper.getRequestTypes().size();
        // what the app does when it goes to the background, then comes back
        sdk.disconnect();
        sdk.connect();
        sdk.reconnect();
        assertEquals(sent, ShadowMxBinderSdkCoreWrapper.getRequestTypes().size());
    }
}
