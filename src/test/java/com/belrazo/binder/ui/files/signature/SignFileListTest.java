package com.belrazo.binder.ui.files.signature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The board's files to sign, opened from the chat's pending documents: listed newest first and kept current. */
@RunWith(RobolectricTestRunner.class)
public class SignFileListTest {

    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_file_name)).getText().toString());
        }
        return names;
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
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        assertEquals("You have 2 documents to sign", ChatTestSupport.richText(chat, R.id.tv_pending_documents));
        Tap.tap(chat.getView().findViewById(R.id.pending_documents_holder));
        MXStackActivity host = ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
        ListView list = (ListView) host.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("nda.pdf", "lease.pdf"), rows(list));

        // a file deleted later leaves the list
        ChatTestSupport.push("RETRIEVE_LIST", "\"signatures\"", new JSONObject().put("signatures", new JSONArray()
                .put(new JSONObject().put("id", "S2").put("operation", "DELETE"))));
        assertEquals(Arrays.asList("lease.pdf"), rows(list));
    }
}
