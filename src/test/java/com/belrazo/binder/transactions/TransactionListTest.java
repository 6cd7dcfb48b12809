package com.belrazo.binder.transactions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A conversation's tasks waiting on me, opened from the chat's banner: listed, a task added later
 * joins the list and one that is finished leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionListTest {
    private static final String BOARD_ID = ChatTestSupport.BOARD_ID;

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    /** A task of the board with this status whose one step is assigned to me. */
    private static void task(String id, String title, int status) throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "title", title);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "status", status);
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, id, "steps", new JSONArray().put(new JSONObject().put("id", "S1")));
    }

    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText()));
        }
        return titles;
    }

    @Test
    public void theTasksWaitingOnMeAreListedAndFollowed() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "S1", "assignee", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "M1", "is_myself", true);
        task("T1", "Approve the budget", 10);
        task("T2", "Sign the lease", 40);
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "transactions", new JSONArray()
                .put(new JSONObject().put("id", "T1")).put(new JSONObject().put("id", "T2")));
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        View banner = chat.getView().findViewById(R.id.transaction_holder);
        assertEquals("You have 1 active transaction", ChatTestSupport.richText(chat, R.id.tv_transaction));
        Tap.tap(banner);
        MXStackActivity host = ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
        ListView list = (ListView) host.findViewById(android.R.id.list);
        // the finished task is left out
        assertEquals(Arrays.asList("Approve the budget"), rows(list));

        task("T3", "Review the contract", 10);
        ChatTestSupport.push("RETRIEVE_LIST", "\"transactions\"", new JSONObject().put("transactions",
                new JSONArray().put(new JSONObject().put("id", "T3").put("operation", "ADD"))));
        assertEquals(2, rows(list).size());
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "T3", "status", 40);
        ChatTestSupport.push("RETRIEVE_LIST", "\"transactions\"", new JSONObject().put("transactions",
                new JSONArray().put(new JSONObject().put("id", "T3").put("operation", "UPDATE"))));
        assertEquals(Arrays.asList("Approve the budget"), rows(list));
    }
}
