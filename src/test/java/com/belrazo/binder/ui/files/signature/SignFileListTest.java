package com.belrazo.binder.ui.files.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The board's files to sign, opened from the chat's pending documents: listed newest first and kept current; a file declined with a reason, its reason screen told when the file is deleted. */
@RunWith(RobolectricTestRunner.class)
public class SignFileListTest {

    /** The file names of the rows the list shows on the screen. */
    private static List<String> rows(ListView list) {
        Tap.assertShows(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_file_name);
            Tap.assertShows(name);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** One file, lease.pdf, waiting on the user's signature: its list of files to sign. */
    private static MXStackActivity openOneFile() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "S1", "name", "lease.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "S1", "status", 20);
        ShadowMxBinderSdkCoreWrapper.putList(board, "signatures", new JSONArray().put(new JSONObject().put("id", "S1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.user(), "UB1", "user_board_waiting_signatures", 1);
        return openList("You have 1 document to sign");
    }

    /** The chat's pending documents, telling this, tapped: the board's files to sign. */
    private static MXStackActivity openList(String pending) throws Exception {
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        assertEquals(pending, ChatTestSupport.richText(chat, R.id.tv_pending_documents));
        Tap.tap(chat.getView().findViewById(R.id.pending_documents_holder));
        return ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
    }

    @Test
    public void theBoardsFilesToSignAreListedAndFollowChanges() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "S1", "name", "lease.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "S1", "updated_time", 100L);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "S2", "name", "nda.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "S2", "updated_time", 200L);
        ShadowMxBinderSdkCoreWrapper.putList(board, "signatures", new JSONArray()
                .put(new JSONObject().put("id", "S1")).put(new JSONObject().put("id", "S2")));
        // the user's entry of the board counts the files waiting on the user's signature
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.user(), "UB1", "user_board_waiting_signatures", 2);
        MXStackActivity host = openList("You have 2 documents to sign");
        ListView list = (ListView) host.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("nda.pdf", "lease.pdf"), rows(list));

        // a file deleted later leaves the list
        ChatTestSupport.push("RETRIEVE_LIST", "\"signatures\"", new JSONObject().put("signatures", new JSONArray()
                .put(new JSONObject().put("id", "S2").put("operation", "DELETE"))));
        assertEquals(Arrays.asList("lease.pdf"), rows(list));
    }

    @Test
    public void aFileIsDeclinedWithTheReasonTyped() throws Exception {
        MXStackActivity host = openOneFile();
        ListView list = (ListView) host.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("lease.pdf"), rows(list));

        // the row's Decline asks for the reason; the reason's Decline sends it
        Tap.tap(list.getChildAt(0).findViewById(R.id.btn_decline));
        ShadowActivity.IntentForResult ask = shadowOf(host).getNextStartedActivityForResult();
        MXStackActivity reason = ChatTestSupport.start(ask.intent);
        EditText field = reason.findViewById(R.id.et_reason);
        Tap.assertShows(field);
        field.setText("Wrong dates");
        Tap.tap(reason.findViewById(R.id.btn_right_text));
        assertTrue(reason.isFinishing());
        shadowOf(host).receiveResult(ask.intent, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
        ChatTestSupport.idle(300);
        String declined = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"type\":\"DECLINE_SIGNATURE_ELEMENTS\"")) {
                declined = request;
            }
        }
        assertTrue(String.valueOf(declined), declined != null && declined.contains("\"item_id\":\"S1\"")
                && declined.contains("\"message\":\"Wrong dates\""));
    }

    @Test
    public void theReasonScreenTellsOfTheFileDeletedNotOfAnUpdate() throws Exception {
        MXStackActivity host = openOneFile();
        Tap.tap(((ListView) host.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.btn_decline));
        MXStackActivity reason = ChatTestSupport.start(shadowOf(host).getNextStartedActivity());

        // another signer signs: the file is updated, the reason screen stays
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "S1", "status", 30);
        ChatTestSupport.push("RETRIEVE_LIST", "\"signatures\"", new JSONObject().put("signatures", new JSONArray()
                .put(new JSONObject().put("id", "S1").put("operation", "UPDATE"))));
        assertNull(ChatTestSupport.alert(reason));

        // the file is deleted: the screen says so
        ChatTestSupport.push("RETRIEVE_LIST", "\"signatures\"", new JSONObject().put("signatures", new JSONArray()
                .put(new JSONObject().put("id", "S1").put("operation", "DELETE"))));
        String told = ChatTestSupport.alert(reason);
        assertTrue(String.valueOf(told), told != null && told.startsWith("File has deleted"));
    }
}
