package com.belrazo.binder.core.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Mention suggestions: typing after '@' narrows the list, and picking a member counts it as
 * mentioned once.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionAdapterTest {

    /** Filtering runs on the filter's worker thread and publishes on the main looper. */
    private static void waitForCount(MentionAdapter<?> adapter, int count) {
        for (int i = 0; i < 200 && adapter.getCount() != count; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void queryNarrowsAndPicksAreRemembered() {
        MentionAdapter<String> adapter = new MentionAdapter<>(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("Anna Berg", "Bob Stone", "Annika Li")));
        assertEquals(3, adapter.getCount());

        adapter.updateFilter("ann");
        waitForCount(adapter, 2);
        assertEquals(2, adapter.getCount());
        assertEquals("Anna Berg", adapter.getItem(0));

        adapter.updateFilter("");
        waitForCount(adapter, 3);
        assertEquals(3, adapter.getCount());

        Filter filter = adapter.getFilter();
        assertEquals("Bob Stone", filter.convertResultToString("Bob Stone"));
        filter.convertResultToString("Bob Stone");
        assertEquals(Arrays.asList("Bob Stone"), adapter.getMentionedMembers());

        adapter.addMember("Carl Ann");
        assertEquals(4, adapter.getMembers().size());
        adapter.clear();
        assertEquals(0, adapter.getMembers().size());
        assertEquals(0, adapter.getMentionedMembers().size());
    }
}
