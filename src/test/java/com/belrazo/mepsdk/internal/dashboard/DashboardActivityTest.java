package com.belrazo.mepsdk.internal.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.common.MXStackActivity;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.dashboard.DashboardFragment;
import com.belrazo.mepsdk.dashboard.YourProjectFragment;
import com.belrazo.mepsdk.profile.MyClientProfileFragment;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.verified.EmailVerifiedActivity;
import com.belrazo.mepsdk.widget.MXProfileDetailItemView;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void dashboardShowsEveryQuickLinkInOneRow() throws Exception {
        TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        // the org gives its members five quick links
        JSONArray links = new JSONArray();
        for (int i = 0; i < 5; i++) {
            links.put(new JSONObject().put("name", "L" + i).put("type", "url").put("url", "https://127.0.0.1/" + i).put("visibleFlags", 1));
        }
        ShadowMxBinderSdkCoreWrapper.putProperty(SdkHolder.getSdk().getUserId(), "", "org_tags",
                new JSONObject().put("Quick_Links_Internal", links.toString()).toString());
        DashboardActivity activity = (DashboardActivity) TestSession.showMEPWindow();
        View root = ((DashboardFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DashboardFragment.TAG)).getView();

        // the site-name build shows quick links in one row: every link, no "more" entry
        RecyclerView quickLinks = root.findViewById(R.id.recyclerView_quick_links);
        assertEquals(View.VISIBLE, quickLinks.getVisibility());
        assertEquals(5, quickLinks.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.layout_quick_links_more).getVisibility());
    }

    @Test
    public void profileButtonOpensMyProfileWhoseVerifiedEmailOpensItsPage() throws Exception {
        String me = TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "email", "me@example.com");
        DashboardActivity activity = (DashboardActivity) TestSession.showMEPWindow();

        Tap.tap(activity.findViewById(R.id.btn_profile));
        ProfileDetailsActivity profile = TestSession.start(Robolectric.buildActivity(ProfileDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()));
        TestSession.settle(1);
        // my own profile page, not another user's details
        MyClientProfileFragment mine = TestSession.find(profile, MyClientProfileFragment.class);
        assertNotNull(mine);
        View verified = ((MXProfileDetailItemView) mine.getView().findViewById(R.id.ext_profile_email)).getRightTextView();
        assertEquals(View.VISIBLE, verified.getVisibility());
        Tap.tap(verified);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(EmailVerifiedActivity.class.getName(), next.getComponent().getClassName());
        EmailVerifiedActivity page = TestSession.start(Robolectric.buildActivity(EmailVerifiedActivity.class, next));
        assertEquals("me@example.com", ((TextView) page.findViewById(R.id.email_verified_address)).getText().toString());
    }

    @Test
    public void aChatStaysInYourProjectsWhenItsNewsArrive() throws Exception {
        String me = TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        // four chats of mine, more than the dashboard lists
        JSONArray boards = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            boards.put(new JSONObject().put("id", "UB" + i).put("board_id", "B" + i));
            ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB" + i, "board_id", "B" + i);
            ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB" + i, "name", "Chat " + i);
        }
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", boards);
        DashboardActivity activity = (DashboardActivity) TestSession.showMEPWindow();
        Tap.tap(activity.findViewById(R.id.layout_project_more));
        FragmentActivity all = TestSession.start(Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(activity).getNextStartedActivity()));
        TestSession.settle(2);
        RecyclerView list = TestSession.find(all, YourProjectFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        // a new message in the first chat
        ShadowMxBinderSdkCoreWrapper.pushChange("RETRIEVE_TIMELINE_V1", "", new JSONObject().put("boards",
                new JSONArray().put(new JSONObject().put("id", "UB1").put("operation", "UPDATE"))), true);
        TestSession.settle(1);
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
