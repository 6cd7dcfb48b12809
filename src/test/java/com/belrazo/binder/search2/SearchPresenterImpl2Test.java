package com.belrazo.binder.search2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.LabelHolder;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.shadows.ShadowJniUiThreadUtil;
import com.belrazo.shadows.ShadowJniUiTimer;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.squareup.otto.Subscribe;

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
 * Searching across all conversations: the query is handed on to the result lists and the tabs
 * show the conversation and contact counts that come back; searching with no screen is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMxBinderSdkCoreWrapper.class, ShadowJniUiThreadUtil.class, ShadowJniUiTimer.class},
        instrumentedPackages = {"com.belrazo.isdk"})
public class SearchPresenterImpl2Test {

    public static class Receiver {
        final List<String> queries = new ArrayList<>();

        @Subscribe
        public void onLabel(LabelHolder holder) {
            queries.add(holder.getLabel());
        }
    }

    private final List<String> counts = new ArrayList<>();
    private final Receiver receiver = new Receiver();
    private SearchPresenterImpl2 presenter;

    private final SearchView3 view = new SearchView3() {
        public void updateMentionsCount(int count) { counts.add("mentions=" + count); }
        public void updateFavoritesCount(int count) { counts.add("favorites=" + count); }
        public void updateContactsCount(int count) { counts.add("contacts=" + count); }
        public void updateConversationsCount(int count) { counts.add("conversations=" + count); }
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
        presenter = new SearchPresenterImpl2();
        presenter.bindModel(null);
    }

    @After
    public void tearDown() {
        DefaultHolders.getDefaultHolder().unregister(receiver);
        presenter.cleanup();
        SdkHolder.getSdk().cleanup();
    }

    private static PayloadHolder count(int id, int value) {
        PayloadHolder holder = new PayloadHolder(id);
        holder.setPayload(value);
        return holder;
    }

    @Test
    public void queryIsHandedOnAndCountsReachTheTabs() {
        try {
            presenter.search("ann");
            fail("search without a screen");
        } catch (IllegalStateException expected) {
        }

        presenter.attachView(view);
        presenter.search("ann");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ann"), receiver.queries);

        counts.clear();
        DefaultHolders.getDefaultHolder().post(count(154, 3));
        DefaultHolders.getDefaultHolder().post(count(155, 5));
        assertEquals(Arrays.asList("conversations=3", "contacts=5"), counts);

        presenter.detachView();
        DefaultHolders.getDefaultHolder().post(count(154, 4));
        assertTrue(counts.size() == 2);
    }
}
