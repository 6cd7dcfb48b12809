package com.belrazo.binder.pinfavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A conversation's favourites are asked for and listed; unfavouriting one removes it on the
 * server, and opening one closes the list and hands the feed on to be shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritePresenterImplTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    private final List<String> calls = new ArrayList<>();
    private final Map<String, Object[]> args = new HashMap<>();
    private final FavoritePresenterImpl presenter = new FavoritePresenterImpl();

    @After
    public void tearDown() {
        presenter.cleanup();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouritesAreAskedForUnfavouritedAndOpened() throws Exception {
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        ShadowMxBinderSdkCoreWrapper.putList("B1", "favorites", new JSONArray().put(new JSONObject().put("id", "F1")));
        presenter.bindModel(binder);
        presenter.attachView(SdkRule.recorder(FavoriteListView.class, calls, args));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("favorites", SdkRule.last("RETRIEVE_LIST").getJSONObject("data").getString("property"));
        assertEquals("F1", ((List<Feed>) args.get("setListItems")[0]).get(0).getId());

        Feed first = new Feed();
        first.setObjectId("B1");
        first.setEntityId("F1");
        presenter.unfavorite(first);
        JSONObject removal = SdkRule.last(null);
        assertEquals("FEED_REMOVE_FAVORITE", removal.getString("type"));
        assertEquals("F1", removal.getString("item_id"));

        presenter.jumpToFeed(first);
        assertTrue(calls.contains("close"));
        assertEquals(128, sdk.posted.get(0).getId());
        assertSame(first, sdk.posted.get(0).getTag());
    }
}
