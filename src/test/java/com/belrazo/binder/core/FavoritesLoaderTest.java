package com.belrazo.binder.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.service.FavoritesLoader;
import com.belrazo.binder.service.FeedService;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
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
                .put(new JSONObject().put("id", "F1").put("operation", "ADD"))
                .put(new JSONObject().put("id", "F2").put("operation", "ADD")));
        loader.subscribe(null);
        shadowOf(Looper.getMainLooper()).idle();

        String sent = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if ("RETRIEVE_LIST".equals(new JSONObject(request).optString("type"))) {
                sent = request;
            }
        }
        assertEquals("B1", new JSONObject(sent).optString("object_id"));
        assertEquals(2, added.size());
        assertEquals("B1", added.get(0).getObjectId());
        assertEquals("F2", added.get(1).getId());

        // A removal hands back the feed that was added, and an unknown id is ignored.
        ShadowMxBinderSdkCoreWrapper.putList("B1", "favorites", new JSONArray()
                .put(new JSONObject().put("id", "F1").put("operation", "DELETE"))
                .put(new JSONObject().put("id", "F9").put("operation", "DELETE")));
        loader.subscribe(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, removed.size());
        assertSame(added.get(0), removed.get(0));
    }
}
