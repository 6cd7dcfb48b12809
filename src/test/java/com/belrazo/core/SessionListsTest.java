package com.belrazo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.SdkTestSupport;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionListsTest {
    private final SdkTestSupport sdk = new SdkTestSupport();
    private final List<Object> results = sdk.results;

    @After
    public void signOut() {
        SdkTestSupport.unlink();
    }

    private String signIn() throws Exception {
        sdk.link();
        return SdkHolder.getSdk().getUserId();
    }

    @Test
    public void unreadCountSumsTheActiveConversationsOfTheTimeline() throws Exception {
        SdkTestSupport.unlink();
        assertEquals(0, MEPClient.getUnreadMessageCount());
        String me = signIn();
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray()
                .put(new JSONObject().put("id", "UB1").put("board_id", "B1"))
                .put(new JSONObject().put("id", "UB2").put("board_id", "B2"))
                .put(new JSONObject().put("id", "UB3").put("board_id", "B3")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "feed_unread_count", 3);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB2", "feed_unread_count", 2);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB3", "feed_unread_count", 5);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB3", "is_inactive", true);

        assertEquals(5, MEPClient.getUnreadMessageCount());
    }

    @Test
    public void orgMemberSearchLeavesOutMyselfAndDisabledUsers() throws Exception {
        String me = signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "org_id", "O1");
        ShadowMxBinderSdkCoreWrapper.putList("O1", "group_users", new JSONArray()
                .put(new JSONObject().put("id", "U1"))
                .put(new JSONObject().put("id", me))
                .put(new JSONObject().put("id", "U3")));
        ShadowMxBinderSdkCoreWrapper.putProperty("O1", me, "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty("O1", "U3", "is_disabled", true);
        // all three match the keyword
        ShadowMxBinderSdkCoreWrapper.putProperty("O1", "U1", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty("O1", me, "first_name", "Dan");
        ShadowMxBinderSdkCoreWrapper.putProperty("O1", "U3", "first_name", "Hank");

        SessionManager.getInstance().getContactManager().fetchRemoteContent("an", true, 0,
                new ContactManager.ContactsCallback() {
                    @Override
                    public void onContactsLoaded(List<User2> contacts, boolean hasMore, long next) {
                        for (User2 user : contacts) {
                            results.add(user.getId());
                        }
                        results.add(hasMore);
                    }

                    @Override
                    public void onError(int code, String message) {
                        results.add("error:" + code);
                    }
                });
        sdk.waitFor(1);
        assertEquals("[U1, false]", results.toString());
        JSONObject search = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"keyword\":\"an\"")) {
                search = new JSONObject(request);
            }
        }
        assertEquals("O1", search.getString("object_id"));
        assertTrue(search.getJSONObject("data").getBoolean("filter_internal"));
    }
}
