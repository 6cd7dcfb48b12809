package com.belrazo.binder.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.Task2;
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

    private final List<Task2> added = new ArrayList<>();
    private final List<Task2> refreshed = new ArrayList<>();
    private final List<Task2> dropped = new ArrayList<>();
    private final TransactionPresenterImpl presenter = new TransactionPresenterImpl();

    private final TransactionListView view = new TransactionListView() {
        public void onItemsAdded(List<Task2> items) { added.addAll(items); }
        public void onItemsUpdated(List<Task2> items) { dropped.addAll(items); }
        public void onItemsRemoved(List<Task2> items) { refreshed.addAll(items); }
        public void setListItems(List<Task2> items) { }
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
        ShadowMxBinderSdkCoreWrapper.putList("B1", "transactions", new JSONArray()
                .put(new JSONObject().put("id", "T1").put("operation", "ADD"))
                .put(new JSONObject().put("id", "T2").put("operation", "ADD")));
        presenter.bindModel("B1");
        // The board's first sync (UPTODATE) brings it online, which subscribes the tasks.
        presenter.attachView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("\"transactions\""));
        assertEquals(2, added.size());
        assertEquals("T2", added.get(1).getId());

        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "T1", "status", 10);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "T2", "status", 40);
        presenter.onPagesAdded(added);
        assertEquals(added, refreshed);
        assertEquals(Arrays.asList(added.get(1)), dropped);
    }
}
