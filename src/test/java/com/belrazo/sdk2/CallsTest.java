package com.belrazo.sdk2;

import static com.belrazo.sdk.SdkTestSupport.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.sdk.SdkTestSupport;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private final SdkTestSupport sdk = new SdkTestSupport();
    private final List<Object> results = sdk.results;
    private ChatClientImpl client;

    private <T> ApiCallback<T> record() {
        return sdk.record();
    }

    private void waitFor(int count) throws InterruptedException {
        sdk.waitFor(count);
    }

    @Before
    public void signIn() throws Exception {
        sdk.link();
        client = ChatClientImpl.getInstance();
    }

    @After
    public void signOut() {
        client.setCallEventListener(null);
        SdkTestSupport.unlink();
    }

    private UserImpl peer() {
        User2 peer = new User2();
        peer.setObjectId("U2");
        ShadowMxBinderSdkCoreWrapper.putProperty("U2", "", "user_id", "U2");
        return new UserImpl(peer);
    }

    private Call incomingCall(String meetKey) {
        String me = SdkHolder.getSdk().getUserId();
        UserCallLog log = new UserCallLog();
        log.setObjectId(me);
        log.setEntityId("CL1");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CL1", "session_key", meetKey);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CL1", "status", 110);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CL1", "type", 20);
        return new Call(log);
    }

    @Test
    public void anIncomingCallRings() throws Exception {
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CL9", "call_id", "C9");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CL9", "type", 20);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CL9", "status", 110);
        ChatTestSupport.push("RETRIEVE_LIST", "call_logs", new JSONObject().put("call_logs",
                new JSONArray().put(new JSONObject().put("id", "CL9").put("operation", "ADD"))));

        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), ring.getComponent().getClassName());
    }

    @Test
    public void startCallOpensACallMeetAndLogsTheCallToThePeer() throws Exception {
        client.startCall(peer(), record());
        waitFor(1);
        assertTrue(results.toString(), results.get(0) instanceof CallSession);
        assertTrue(lastRequest("START_MEET").getJSONObject("data").getBoolean("iscall"));
        JSONObject log = lastRequest("USER_CREATE_CALL_LOG").getJSONObject("data");
        assertEquals("U2", log.getString("peer_user_id"));
        assertEquals(100, log.getInt("call_status"));
        assertFalse(log.getString("session_key").isEmpty());

        // While that call's meet runs, no second call starts.
        client.startCall(peer(), record());
        waitFor(2);
        assertEquals("error:-3000", results.get(1));
    }

    @Test
    public void startPBXCallDialsTheNumberStrippedOfPunctuation() throws Exception {
        client.startPBXCall("+1 (555) 010-0199", record());
        waitFor(1);
        assertTrue(results.toString(), results.get(0) instanceof CallSession);
        String sip = lastRequest("USER_CREATE_CALL_LOG").getJSONObject("data").getString("peer_sip_address");
        assertTrue(sip, sip.startsWith("<sip:+15550100199@"));

        // A number of punctuation only starts nothing; an empty one is refused.
        ShadowMxBinderSdkCoreWrapper.reset();
        client.startPBXCall("( ) -", record());
        waitFor(2);
        assertEquals(1, results.size());
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().isEmpty());
        try {
            client.startPBXCall("", record());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void joinCallMarksItConnectingAndJoinsItsMeet() throws Exception {
        Call call = incomingCall("200000000");
        client.joinCall(call, record());
        waitFor(1);
        assertTrue(results.toString(), results.get(0) instanceof CallSession);
        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        int update = types.indexOf("USER_UPDATE_CALL_LOG");
        assertTrue(types.toString(), update >= 0 && update < types.indexOf("JOIN_MEET"));
        assertEquals("200000000", lastRequest("JOIN_MEET").getJSONObject("data").getString("meet_key"));
    }

    @Test
    public void rejectCallDeclinesTheCall() throws Exception {
        client.rejectCall(incomingCall("200000001"), record());
        waitFor(1);
        assertEquals("done", results.get(0));
        JSONObject update = lastRequest("USER_UPDATE_CALL_LOG");
        assertEquals("CL1", update.getString("item_id"));
        assertEquals(220, update.getJSONObject("data").getInt("call_status"));
    }

    @Test
    public void cancelledCallGetsNoSessionAndLeavesItsMeet() throws Exception {
        ApiCallback<CallSession> callback = record();
        client.startCall(peer(), callback);
        client.cancelCall(callback.hashCode());
        waitFor(1);
        assertTrue(results.toString(), results.isEmpty());
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("LEAVE_MEET"));
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("USER_CREATE_CALL_LOG"));

        // The mark is spent: the next call with that callback goes through.
        client.startCall(peer(), callback);
        waitFor(1);
        assertTrue(results.toString(), results.get(0) instanceof CallSession);
    }
}
