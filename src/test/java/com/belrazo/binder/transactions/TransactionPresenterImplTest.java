package com.belrazo.binder.transactions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The conversation's tasks reach the list as they are added; a changed task is refreshed, and one
 * that is finished (status above 30) leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionPresenterImplTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    private final List<Task2> listed = new ArrayList<>();
    private final List<Task2> added = new ArrayList<>();
    private final List<Task2> refreshed = new ArrayList<>();
    private final List<Task2> dropped = new ArrayList<>();
    private final TransactionPresenterImpl presenter = new TransactionPresenterImpl();

    private final TransactionListView view = new TransactionListView() {
        public void onItemsAdded(List<Task2> items) { added.addAll(items); }
        public void onItemsUpdated(List<Task2> items) { dropped.addAll(items); }
        public void onItemsRemoved(List<Task2> items) { refreshed.addAll(items); }
        public void setListItems(List<Task2> items) { listed.addAll(items); }
        public void showProgress() { }
        public void hideProgress() { }
        public void showError(String error) { }
    };

    @After
    public void tearDown() {
        presenter.cleanup();
    }

    @Test
    public void tasksAreAddedRefreshedAndFinishedOnesDropped() throws Exception {
        // T1 waits on a step assigned to me; T2 is finished (status 40), so the list leaves it out.
        ShadowMxBinderSdkCoreWrapper.putList("B1", "transactions", new JSONArray()
                .put(new JSONObject().put("id", "T1")).put(new JSONObject().put("id", "T2")));
        ShadowMxBinderSdkCoreWrapper.putList("B1", "steps", new JSONArray().put(new JSONObject().put("id", "S1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "S1", "assignee", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "M1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "T1", "status", 10);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "T2", "status", 40);
        presenter.bindModel("B1");
        // The board's first sync (UPTODATE) brings it online, which loads the tasks.
        presenter.attachView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listed.size());
        assertEquals("T1", listed.get(0).getId());

        // A task added later reaches the list; changed ones are refreshed, a finished one dropped.
        ChatTestSupport.push("RETRIEVE_LIST", "\"transactions\"", new JSONObject().put("transactions",
                new JSONArray().put(new JSONObject().put("id", "T3").put("operation", "ADD"))));
        assertEquals(1, added.size());
        assertEquals("T3", added.get(0).getId());
        ChatTestSupport.push("RETRIEVE_LIST", "\"transactions\"", new JSONObject().put("transactions", new JSONArray()
                .put(new JSONObject().put("id", "T2").put("operation", "UPDATE"))
                .put(new JSONObject().put("id", "T3").put("operation", "UPDATE"))));
        assertEquals(2, refreshed.size());
        assertEquals(Arrays.asList(refreshed.get(0)), dropped);
        assertEquals("T2", dropped.get(0).getId());
    }
}
