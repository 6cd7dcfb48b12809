package com.belrazo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.GroupInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.Callback;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.impl.BinderSdkImpl;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.shadows.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionCachesTest {
    private static final String DOMAIN = "https://127.0.0.1:18443";

    private final BinderSdkImpl sdk = new BinderSdkImpl();

    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();
        StandInServer.reset();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        config.domainUrl = DOMAIN;
        sdk.initialize(RuntimeEnvironment.getApplication(), config);
        SdkRequest login = new SdkRequest("LOGIN");
        login.setRequestId("login");
        login.putData("type", "token");
        sdk.sendRequest(login, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        sdk.cleanup();
    }

    @Test
    public void groupRequestsForTheOwnDomainAreMergedAndCached() throws Exception {
        NetworkNotifier.getInstance().setNetworkType(BinderSdkApi.NetworkType.WIFI);
        GroupManager groups = new GroupManager(sdk, DOMAIN, null);
        final List<Object> results = new ArrayList<>();
        Callback<GroupEntity> callback = new Callback<GroupEntity>() {
            @Override
            public void onCompleted(GroupEntity group) {
                results.add(group);
            }

            @Override
            public void onError(int errorCode, String errorDescription) {
                results.add(errorCode);
            }
        };
        groups.fetchGroup(callback);
        groups.fetchGroup(callback);
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, results.size());
        assertEquals("G1", ((GroupInfo) results.get(0)).getGroupId());
        // The cached group answers at once without asking the server again.
        groups.fetchGroup(callback);
        assertEquals(3, results.size());
        assertEquals(1, StandInServer.getCalls().size());
        assertEquals("GET /group", StandInServer.getCalls().get(0));

        NetworkNotifier.getInstance().setNetworkType(BinderSdkApi.NetworkType.NONE);
        groups.retrieveGroup("https://other.example", callback);
        assertEquals(3000, results.get(3));
        // statics outlive the test: later tests start online
        NetworkNotifier.getInstance().setNetworkType(BinderSdkApi.NetworkType.WIFI);
    }

    @Test
    public void listSubscriptionReportsWhatTheServerHolds() throws Exception {
        JSONArray boards = new JSONArray();
        boards.put(new JSONObject().put("id", "B1").put("operation", "ADD"));
        boards.put(new JSONObject().put("id", "B2").put("operation", "ADD"));
        ShadowMxBinderSdkCoreWrapper.putList(sdk.getUserId(), "sr_boards", boards);
        SharedBoardList list = new SharedBoardList(sdk);
        final List<String> created = new ArrayList<>();
        list.addListener(new ListListener<UserBinder>() {
            @Override
            public void onItemsCreated(Collection<UserBinder> items) {
                for (UserBinder item : items) {
                    created.add(item.getId());
                }
            }

            @Override
            public void onItemsDeleted(Collection<UserBinder> items) {
            }

            @Override
            public void onItemsUpdated(Collection<UserBinder> items) {
            }
        });
        assertEquals("[B1, B2]", created.toString());
        assertEquals(2, list.getItems().size());
        // The last listener gone, the cache is dropped and the list is asked for again.
        list.clearItems();
        assertEquals(2, list.getItems().size());
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().lastIndexOf("RETRIEVE_LIST") > 0);
    }
}
