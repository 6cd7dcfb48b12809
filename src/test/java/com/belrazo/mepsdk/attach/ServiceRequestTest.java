package com.belrazo.mepsdk.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.dashboard.DashboardFragment;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {
    private static MXStackActivity next(android.app.Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        MXStackActivity host = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        TestSession.settle(1);
        return host;
    }

    /** The user's service requests, opened from the dashboard's section. */
    private static MXStackActivity openList() throws Exception {
        DashboardActivity dashboard = TestSession.start(Robolectric.buildActivity(DashboardActivity.class,
                DashboardActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(1);
        DashboardFragment fragment = (DashboardFragment) dashboard.getSupportFragmentManager().findFragmentByTag(DashboardFragment.TAG);
        Tap.tap(fragment.getView().findViewById(R.id.sr_layout_header));
        return next(dashboard);
    }

    /** The attach button's Files hands back a file, as a content uri. */
    private static void pickFile(MXStackActivity createHost, SrCreateFragment create) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "log.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("jam at page 3");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Tap.tap(create.getView().findViewById(R.id.sr_add_attachment_button));
        TestSession.settle(1);
        ChatTestSupport.tapAttachEntry(createHost.getWindow().getDecorView(), 40);
        shadowOf(createHost).receiveResult(shadowOf(createHost).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(createHost, "com.belrazo.mepwl.mxfileprovider", file)));
        TestSession.settle(1);
    }

    private static String find(List<String> requests, String type) {
        for (String request : requests) {
            if (request.contains("\"type\":\"" + type + "\"")) {
                return request;
            }
        }
        throw new AssertionError("no " + type + " in " + requests);
    }

    @Test
    public void aNewRequestFromTheDashboardGoesToTheFirstChannelWithItsAttachments() throws Exception {
        String me = TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        ShadowMxBinderSdkCoreWrapper.putList("G1", "sr_channels", new JSONArray().put(new JSONObject().put("id", "C1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "C1", "sequence", 7);

        MXStackActivity listHost = openList();
        assertNotNull(TestSession.find(listHost, SrListFragment.class));

        Tap.tap(listHost.findViewById(R.id.menu_item_create_sr));
        MXStackActivity createHost = next(listHost);
        SrCreateFragment create = TestSession.find(createHost, SrCreateFragment.class);
        assertNotNull(create);
        MenuItem submit = shadowOf(createHost).getOptionsMenu().findItem(R.id.menu_item_sr_submit);
        assertFalse(submit.isEnabled());
        ((EditText) create.getView().findViewById(R.id.et_sr_title)).setText("Printer");
        assertFalse(submit.isEnabled());
        ((EditText) create.getView().findViewById(R.id.et_sr_desc)).setText("It jams");
        assertTrue(submit.isEnabled());

        pickFile(createHost, create);
        RecyclerView attachments = create.getView().findViewById(R.id.sr_attachment_recyclerview);
        assertEquals(1, attachments.getAdapter().getItemCount());

        // the request's new board, with no files yet
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "board_id", "BSR1");
        ShadowMxBinderSdkCoreWrapper.putList("BSR1", "files", new JSONArray());
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tapOverflowItem(createHost, R.id.menu_item_sr_submit);
        // the picked file is read in the background before it goes up
        for (int i = 0; i < 40 && !ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("GET_UPLOAD_FEED_ID"); i++) {
            TestSession.settle(1);
        }
        List<String> sent = ShadowMxBinderSdkCoreWrapper.getRequests();
        sent = sent.subList(before, sent.size());
        String created = find(sent, "ACD_SR_CREATE_REQUEST");
        assertTrue(created, created.contains("\"name\":\"Printer\"") && created.contains("\"description\":\"It jams\"")
                && created.contains("\"routing_channel\":7") && created.contains("\"is_sr\":true"));
        // the new request's board is opened and the attachment's upload begins there
        assertTrue(find(sent, "SUBSCRIBE_BOARD").contains("BSR1"));
        assertTrue(find(sent, "GET_UPLOAD_FEED_ID").contains("BSR1"));
        // with the upload's ids given, the attachment goes up and the screen closes
        assertTrue(createHost.isFinishing());
    }

    @Test
    public void aPickedFileIsStillAttachedAndSentAfterTheScreenTurns() throws Exception {
        String me = TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        ShadowMxBinderSdkCoreWrapper.putList("G1", "sr_channels", new JSONArray().put(new JSONObject().put("id", "C1")));
        MXStackActivity listHost = openList();
        Tap.tap(listHost.findViewById(R.id.menu_item_create_sr));
        ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(listHost).getNextStartedActivity()).setup();
        TestSession.settle(1);
        pickFile(controller.get(), TestSession.find(controller.get(), SrCreateFragment.class));

        controller.recreate(); // as when the device is turned
        TestSession.settle(1);
        MXStackActivity createHost = controller.get();
        SrCreateFragment create = TestSession.find(createHost, SrCreateFragment.class);
        RecyclerView attachments = create.getView().findViewById(R.id.sr_attachment_recyclerview);
        assertEquals(1, attachments.getAdapter().getItemCount());

        ((EditText) create.getView().findViewById(R.id.et_sr_title)).setText("Printer");
        ((EditText) create.getView().findViewById(R.id.et_sr_desc)).setText("It jams");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "board_id", "BSR1");
        ShadowMxBinderSdkCoreWrapper.putList("BSR1", "files", new JSONArray());
        Tap.tapOverflowItem(createHost, R.id.menu_item_sr_submit);
        for (int i = 0; i < 40 && !ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("GET_UPLOAD_FEED_ID"); i++) {
            TestSession.settle(1);
        }
        assertTrue(find(ShadowMxBinderSdkCoreWrapper.getRequests(), "GET_UPLOAD_FEED_ID").contains("BSR1"));
    }

    @Test
    public void aFileOverTheSizeLimitIsNotSentWithANewRequest() throws Exception {
        String me = TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        ShadowMxBinderSdkCoreWrapper.putList("G1", "sr_channels", new JSONArray().put(new JSONObject().put("id", "C1")));
        MXStackActivity listHost = openList();
        Tap.tap(listHost.findViewById(R.id.menu_item_create_sr));
        MXStackActivity createHost = next(listHost);
        SrCreateFragment create = TestSession.find(createHost, SrCreateFragment.class);
        ((EditText) create.getView().findViewById(R.id.et_sr_title)).setText("Printer");
        ((EditText) create.getView().findViewById(R.id.et_sr_desc)).setText("It jams");
        pickFile(createHost, create);
        // the picked log has grown to 3 MB, over the 2 MB limit
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "log.txt").toPath(), new byte[3 * 1024 * 1024]);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "board_id", "BSR1");
        ShadowMxBinderSdkCoreWrapper.putList("BSR1", "files", new JSONArray());
        Tap.tapOverflowItem(createHost, R.id.menu_item_sr_submit);
        Intent alert = null;
        for (int i = 0; i < 40 && alert == null && !ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("GET_UPLOAD_FEED_ID"); i++) {
            TestSession.settle(1);
            for (Intent started; alert == null && (started = shadowOf(createHost).getNextStartedActivity()) != null; ) {
                alert = started.hasExtra(MXAlertDialog.EXTRA_MESSAGE) ? started : null;
            }
        }
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("GET_UPLOAD_FEED_ID"));
        assertEquals(createHost.getString(R.string.file_size_not_allowed, "2MB"), alert.getStringExtra(MXAlertDialog.EXTRA_MESSAGE));
    }

    @Test
    public void aRequestWithoutAttachmentsClosesOnceCreatedAndNoneWithoutAChannel() throws Exception {
        TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        MXStackActivity list = openList();

        // no service request channel: nothing is created
        Tap.tap(list.findViewById(R.id.menu_item_create_sr));
        MXStackActivity host = next(list);
        SrCreateFragment create = TestSession.find(host, SrCreateFragment.class);
        ((EditText) create.getView().findViewById(R.id.et_sr_title)).setText("Printer");
        ((EditText) create.getView().findViewById(R.id.et_sr_desc)).setText("It jams");
        Tap.tapOverflowItem(host, R.id.menu_item_sr_submit);
        TestSession.settle(1);
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("ACD_SR_CREATE_REQUEST"));

        ShadowMxBinderSdkCoreWrapper.putList("G1", "sr_channels", new JSONArray().put(new JSONObject().put("id", "C1")));
        Tap.tap(list.findViewById(R.id.menu_item_create_sr));
        host = next(list);
        create = TestSession.find(host, SrCreateFragment.class);
        ((EditText) create.getView().findViewById(R.id.et_sr_title)).setText("Printer");
        ((EditText) create.getView().findViewById(R.id.et_sr_desc)).setText("It jams");
        Tap.tapOverflowItem(host, R.id.menu_item_sr_submit);
        TestSession.settle(1);
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("ACD_SR_CREATE_REQUEST"));
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("SUBSCRIBE_BOARD"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void theListSplitsRequestsIntoOpenAndClosedAndOpensOne() throws Exception {
        String me = TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        JSONArray boards = new JSONArray();
        String[][] requests = {{"SR1", "10"}, {"SR2", "30"}, {"SR3", "20"}};
        for (String[] r : requests) {
            boards.put(new JSONObject().put("id", r[0]));
            ShadowMxBinderSdkCoreWrapper.putProperty(me, r[0], "acd_sr_status", Integer.parseInt(r[1]));
            ShadowMxBinderSdkCoreWrapper.putProperty(me, r[0], "is_sr", true);
        }
        ShadowMxBinderSdkCoreWrapper.putList(me, "sr_boards", boards);
        MXStackActivity host = openList();
        SrListFragment list = TestSession.find(host, SrListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.sr_recyclerview);
        android.support.design.widget.TabLayout tabs = list.getView().findViewById(R.id.sr_filter_tabs);
        // statuses 10 and 20 are open, 30 closed
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(host.getString(R.string.open_x, 2), tabs.getTabAt(0).getText().toString());
        assertEquals(host.getString(R.string.closed_x, 1), tabs.getTabAt(1).getText().toString());

        Tap.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(0.5f, rows.getChildAt(0).getAlpha(), 0.01f);

        // a row opens the request
        Tap.tap(rows.getChildAt(0));
        MXStackActivity detail = next(host);
        assertNotNull(TestSession.find(detail, ServiceRequestDetailFragment.class));
    }
}
