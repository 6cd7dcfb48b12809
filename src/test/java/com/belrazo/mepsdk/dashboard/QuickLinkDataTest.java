package com.belrazo.mepsdk.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.mepsdk.util.QuickLinkUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickLinkDataTest {
    private final Gson gson = new Gson();

    private QuickLinkData link(String json, String objectId, String feedId, long created) {
        QuickLinkData data = gson.fromJson(json, QuickLinkData.class);
        data.setObjectId(objectId);
        data.setFeedId(feedId);
        data.setCreatedTime(created);
        return data;
    }

    @Test
    public void appLinksForOtherPlatformsAreDroppedAndTheRestSortByGroupThenNewestFirst() {
        QuickLinkData web = link("{\"name\":\"Web\",\"type\":\"url\",\"sortGroup\":1}", "b1", "f1", 100);
        QuickLinkData iosOnly = link("{\"name\":\"iOS\",\"type\":\"app\",\"platforms\":[\"ios\"]}", "b1", "f1", 200);
        QuickLinkData android = link("{\"name\":\"Android\",\"type\":\"app\",\"platforms\":[\"android\",\"ios\"]}", "b1", "f2", 300);
        QuickLinkData older = link("{\"name\":\"Old\",\"type\":\"url\",\"sortGroup\":0}", "b2", "f3", 50);

        List<QuickLinkData> links = new ArrayList<>(Arrays.asList(web, iosOnly, android, older));
        QuickLinkUtils.removeNonAndroidQuickLinks(links);
        assertEquals(Arrays.asList(web, android, older), links);
        assertFalse(QuickLinkUtils.isQuickLinkVisibleOnAndroid(iosOnly));

        Collections.sort(links, QuickLinkUtils.getQuickLinkComparator());
        // group 0 before group 1; inside group 0 the newer feed comes first
        assertEquals(Arrays.asList(android, older, web), links);
    }

    @Test
    public void anUpdatedLinkOfTheSameFeedReplacesTheShownOne() {
        QuickLinkData shown = link("{\"name\":\"Docs\",\"url\":\"https://a.test/1\"}", "b1", "f1", 100);
        QuickLinkData updated = link("{\"name\":\"Docs\",\"url\":\"https://a.test/2\"}", "b1", "f1", 200);
        QuickLinkData otherFeed = link("{\"name\":\"Docs\",\"url\":\"https://a.test/3\"}", "b1", "f2", 300);

        assertTrue(updated.isSameLink(shown));
        assertFalse(otherFeed.isSameLink(shown));
        shown.update(updated);
        assertEquals("https://a.test/2", shown.getUrl());
        assertEquals(200, shown.getCreatedTime());
    }
}
