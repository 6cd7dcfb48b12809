package com.belrazo.binder.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.FavoritesLoader;
import com.belrazo.binder.service.FeedService;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.chat.ChatTestSupport;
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

/**
 * A binder's favorites are asked of the server as its "favorites" list and handed to the caller
 * as feeds of that binder.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesLoaderTest {
    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    @Test
    public void favoritesOfTheBinderAreAddedAndRemovedAsItsFeeds() throws Exception {
        final List<Feed> added = new ArrayList<>();
        final List<Feed> removed = new ArrayList<>();
        FeedService.EntityListCallback listener = new FeedService.EntityListCallback() {
            @Override
            public void onEntitiesAdded(List<Feed> list) {
                added.addAll(list);
            }

            @Override
            public void onEntitiesUpdated(List<Feed> list) {
            }

            @Override
            public void onEntitiesRemoved(List<Feed> list) {
                removed.addAll(list);
            }
        };
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        FavoritesLoader loader = new FavoritesLoader();
        loader.subscribeEntity(binder, listener);

        ShadowMxBinderSdkCoreWrapper.putList("B1", "favorites", new JSONArray()
                .put(new JSONObject().put("id", "F1")).put(new JSONObject().put("id", "F2")));
        final List<Feed> loaded = new ArrayList<>();
        loader.subscribe(new Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> result) {
                loaded.addAll(result);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        String sent = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if ("RETRIEVE_LIST".equals(new JSONObject(request).optString("type"))) {
                sent = request;
            }
        }
        assertEquals("B1", new JSONObject(sent).optString("object_id"));
        assertEquals(2, loaded.size());
        assertEquals("B1", loaded.get(0).getObjectId());
        assertEquals("F2", loaded.get(1).getId());

        // Later changes reach the listener: an added feed, and a removal hands back the feed that
        // was loaded; an unknown id is ignored.
        ChatTestSupport.push("RETRIEVE_LIST", "favorites", new JSONObject().put("favorites", new JSONArray()
                .put(new JSONObject().put("id", "F3").put("operation", "ADD"))
                .put(new JSONObject().put("id", "F1").put("operation", "DELETE"))
                .put(new JSONObject().put("id", "F9").put("operation", "DELETE"))));
        assertEquals(1, added.size());
        assertEquals("F3", added.get(0).getId());
        assertEquals(1, removed.size());
        assertSame(loaded.get(0), removed.get(0));
    }
}
