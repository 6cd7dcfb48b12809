package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The chat's feed repository subscribes to a binder's feeds through the SDK and tells its listener
 * which feeds were added, changed and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardFeedManagerTest {
    private final List<String> events = new ArrayList<>();
    private final BoardFeedManager manager = new BoardFeedManager();

    private final BinderRepository2.BinderListener listener = new BinderRepository2.BinderListener() {
        @Override
        public void onBindersAdded(List<Feed> feeds) {
            for (Feed feed : feeds) events.add("added:" + feed.getId());
        }

        @Override
        public void onBindersUpdated(List<Feed> feeds) {
            for (Feed feed : feeds) events.add("updated:" + feed.getId());
        }

        @Override
        public void onBindersRemoved(List<Feed> feeds) {
            for (Feed feed : feeds) events.add("removed:" + feed.getId());
        }

        @Override
        public void onReset() {
            events.add("reset");
        }
    };

    @After
    public void tearDown() {
        manager.cleanup();
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    private static JSONObject op(String id, String operation) throws Exception {
        return new JSONObject().put("id", id).put("operation", operation);
    }

    @Test
    public void delegateFeedsAreSubscribedAndTheirChangesReported() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        manager.setBinderListener(binder, listener);

        ShadowMxBinderSdkCoreWrapper.putList("B1", "delegate_feeds",
                new JSONArray().put(new JSONObject().put("id", "F1")).put(new JSONObject().put("id", "F2")));
        manager.loadBinders(new Callback<Collection<Feed>>() {
            @Override
            public void onCompleted(Collection<Feed> feeds) {
                for (Feed feed : feeds) events.add("loaded:" + feed.getId());
            }

            @Override
            public void onError(int errorCode, String message) {
                events.add("error:" + errorCode);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject sent = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if ("RETRIEVE_LIST".equals(new JSONObject(request).optString("type"))) {
                sent = new JSONObject(request);
            }
        }
        assertEquals("B1", sent.getString("object_id"));
        assertEquals("delegate_feeds", sent.getJSONObject("data").getString("property"));
        assertEquals("[loaded:F1, loaded:F2]", events.toString());

        // Later changes reach the listener: a new feed is added, a changed one updated, a deleted
        // one removed; an unknown id is ignored.
        events.clear();
        ChatTestSupport.push("RETRIEVE_LIST", "delegate_feeds", new JSONObject().put("delegate_feeds", new JSONArray()
                .put(op("F3", "ADD")).put(op("F2", "UPDATE")).put(op("F1", "DELETE")).put(op("F9", "DELETE"))));
        assertEquals("[updated:F2, added:F3, removed:F1]", events.toString());
    }

    @Test
    public void hidingAFeedDeletesItsResourceAndCompletes() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        manager.setBinderListener(binder, listener);

        manager.setBinderHidden(Feed.create("F3", "B1"), true, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                events.add("done");
            }

            @Override
            public void onError(int errorCode, String message) {
                events.add("error:" + errorCode);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        List<String> requests = ShadowMxBinderSdkCoreWrapper.getRequests();
        JSONObject sent = new JSONObject(requests.get(requests.size() - 1));
        assertEquals("BOARD_DELETE_RESOURCE", sent.getString("type"));
        assertEquals("B1", sent.getString("object_id"));
        assertEquals("F3", sent.getJSONObject("data").getString("feed_id"));
        assertTrue(events.toString(), events.contains("done"));
    }
}
