package com.belrazo.binder.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.NameHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.shadows.ShadowJniUiThreadUtil;
import com.belrazo.shadows.ShadowJniUiTimer;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searching inside one conversation: the keyword goes to the server for that board, the tabs get
 * their counts and the keyword is passed on to the result lists; the mention tab follows mention
 * changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMxBinderSdkCoreWrapper.class, ShadowJniUiThreadUtil.class, ShadowJniUiTimer.class},
        instrumentedPackages = {"com.belrazo.isdk"})
public class SearchPresenterImplTest {

    public static class Receiver {
        final List<String> keywords = new ArrayList<>();

        @Subscribe
        public void onName(NameHolder holder) {
            keywords.add(holder.getName());
        }
    }

    private final List<String> counts = new ArrayList<>();
    private final Receiver receiver = new Receiver();
    private SearchPresenterImpl presenter;

    private final SearchView2 view = new SearchView2() {
        public void setMessagesCount(int count) { counts.add("messages=" + count); }
        public void setMentionsCount(int count) { counts.add("mentions=" + count); }
        public void setTodoCount(int count) { counts.add("todos=" + count); }
        public void setFilesCount(int count) { counts.add("files=" + count); }
        public void setTodoEnabled(boolean enable) { counts.add("todoTab=" + enable); }
        public void showProgress() { }
        public void hideProgress() { }
        public void showError(String error) { }
    };

    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkHolder.createSdk().initialize(RuntimeEnvironment.getApplication(), config);
        DefaultHolders.getDefaultHolder().register(receiver);
        presenter = new SearchPresenterImpl();
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        presenter.bindModel(binder);
    }

    @After
    public void tearDown() {
        DefaultHolders.getDefaultHolder().unregister(receiver);
        presenter.cleanup();
        SdkHolder.getSdk().cleanup();
    }

    @Test
    public void keywordIsSearchedInTheBoardAndTabsAreCounted() throws Exception {
        presenter.attachView(view);
        presenter.search("budget");
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject sent = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            JSONObject json = new JSONObject(request);
            if ("SEARCH_BOARD_CONTENT".equals(json.optString("type"))) {
                sent = json;
            }
        }
        assertEquals("B1", sent.getString("object_id"));
        assertEquals("budget", sent.getJSONObject("data").getString("keyword"));
        assertTrue(counts.containsAll(Arrays.asList("messages=0", "files=0", "todos=0")));
        assertEquals(Arrays.asList("budget"), receiver.keywords);
    }

    @Test
    public void mentionTabFollowsMentionChanges() {
        presenter.attachView(view);
        shadowOf(Looper.getMainLooper()).idle();
        counts.clear();
        presenter.onMentionsUpdated(Arrays.asList(new Feed(), new Feed()));
        presenter.onMentionsRemoved(Arrays.asList(new Feed()));
        assertEquals(Arrays.asList("mentions=2", "mentions=1"), counts);
    }
}
