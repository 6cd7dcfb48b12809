package com.belrazo.binder.pinfavorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.vo.DecoratedFeed;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Mentions of me in a conversation are grouped by day, newest day first and newest mention first
 * within a day.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionedMePresenterImplTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    private final MentionedMePresenterImpl presenter = new MentionedMePresenterImpl();
    private Map<Date, List<DecoratedFeed>> groups;
    private List<Date> days;

    private final MentionedMeView view = new MentionedMeView() {
        public void setData(Map<Date, List<DecoratedFeed>> feedsByDate, List<Date> dates) {
            groups = feedsByDate;
            days = dates;
        }
        public void showProgress() { }
        public void hideProgress() { }
        public void showError(String error) { }
    };

    @After
    public void tearDown() {
        presenter.cleanup();
    }

    @Test
    public void mentionsAreGroupedByDayNewestFirst() throws Exception {
        long day = 24L * 3600 * 1000;
        long monday = 1700000000000L - 1700000000000L % day + 8 * 3600 * 1000;
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "M1", "timestamp", monday);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "M2", "timestamp", monday + day);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "M3", "timestamp", monday + 3600 * 1000);
        ShadowMxBinderSdkCoreWrapper.putList("B1", "mentionmes", new JSONArray()
                .put(new JSONObject().put("id", "M1"))
                .put(new JSONObject().put("id", "M2"))
                .put(new JSONObject().put("id", "M3")));
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        presenter.bindModel(binder);
        presenter.attachView(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, days.size());
        assertEquals(Arrays.asList("M2"), ids(groups.get(days.get(0))));
        assertEquals(Arrays.asList("M3", "M1"), ids(groups.get(days.get(1))));
    }

    private static List<String> ids(List<DecoratedFeed> feeds) {
        List<String> ids = new ArrayList<>();
        for (DecoratedFeed feed : feeds) {
            ids.add(feed.getFeed().getId());
        }
        return ids;
    }
}
