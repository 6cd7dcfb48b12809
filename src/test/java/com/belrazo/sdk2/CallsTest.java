package com.belrazo.sdk2;

import static com.belrazo.sdk.SdkTestSupport.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.SdkTestSupport;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.chat.ChatClientUCCallEx;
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

import java.util.ArrayList;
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

    /** The calls that reached the client's call listener, which an app sets to take calls. */
    private final List<Call> received = new ArrayList<>();

    private void listen() {
        client.setCallEventListener(new ChatClientUCCallEx.CallEventListener() {
            public void onCallsReceived(List<Call> calls) {
                received.addAll(calls);
            }

            public void onCallsUpdated(List<Call> calls) {
            }
        });
    }

    /** The peer U2, the user's contact in org O1, as the client looks it up by its unique id. */
    private User peer() throws Exception {
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "contacts", new JSONArray().put(new JSONObject().put("id", "CT2")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CT2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CT2", "unique_id", "ann");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CT2", "group_id", "O1");
        int before = results.size();
        client.getContactWithUniqueId("ann", "O1", record());
        waitFor(before + 1);
        assertTrue(results.toString(), results.get(before) instanceof User);
        return (User) results.remove(before);
    }

    /** A call to the meet with this key, as the call log brings it to the client's call listener. */
    private Call incomingCall(String meetKey) throws Exception {
        listen();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CL1", "call_id", "C1");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CL1", "session_key", meetKey);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CL1", "status", 110);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "CL1", "type", 20);
        ChatTestSupport.pushAll("RETRIEVE_LIST", "call_logs", new JSONObject().put("call_logs",
                new JSONArray().put(new JSONObject().put("id", "CL1").put("operation", "ADD"))));
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void startCallOpensACallMeetLogsItAndAfterHangUpTheNextCallStarts() throws Exception {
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

        // Hung up, the call ends and the next one starts.
        hangUp((CallSession) results.get(0));
        client.startCall(peer(), record());
        waitFor(4);
        assertTrue(results.toString(), results.get(3) instanceof CallSession);
    }

    @Test
    public void theHostHangingUpHisCallLeavesItsMeetAndAnswers() throws Exception {
        // the started call's meet holds me as its host
        String board = "MB100000000";
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "", "myself_roster", "R1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "R1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "R1", "is_host", true);
        ShadowMxBinderSdkCoreWrapper.putList(board, "rosters", new JSONArray().put(new JSONObject().put("id", "R1").put("operation", "ADD")));
        client.startCall(peer(), record());
        waitFor(1);
        assertTrue(LiveMeetManager.getInstance().isHost());
        hangUp((CallSession) results.get(0));
        assertEquals(results.toString(), 2, results.size());
    }

    /** The SDK user hangs up the call: its meet is left and the server ends its call log. */
    private void hangUp(CallSession call) throws Exception {
        int before = results.size();
        call.hangup(record());
        waitFor(before + 1);
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("LEAVE_MEET"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startPBXCallDialsTheNumberStrippedOfPunctuation() throws Exception {
        client.startPBXCall("+1 (555) 010-0199", record());
        waitFor(1);
        assertTrue(results.toString(), results.get(0) instanceof CallSession);
        String sip = lastRequest("USER_CREATE_CALL_LOG").getJSONObject("data").getString("peer_sip_address");
        assertTrue(sip, sip.startsWith("<sip:+15550100199@"));
        // Hung up, the next number dials.
        hangUp((CallSession) results.get(0));
        client.startPBXCall("+1 555 010 0200", record());
        waitFor(3);
        assertTrue(results.toString(), results.get(2) instanceof CallSession);

        // A number of punctuation only starts nothing; an empty one is refused.
        ShadowMxBinderSdkCoreWrapper.reset();
        client.startPBXCall("( ) -", record());
        waitFor(4);
        assertEquals(3, results.size());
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
