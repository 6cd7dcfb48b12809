package com.belrazo.binder.rearrange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The viewer's more menu: Rotate asks first when the page holds comments, then turns it. Rearranging a file: its pages fill the grid, selected pages are deleted, Finish asks for a new
 * name and saves the remaining pages as a new file; Finish with the pages unchanged just closes.
 */
@RunWith(RobolectricTestRunner.class)
public class RearrangeFileFragmentTest {

    private static final String BOARD_ID = ChatTestSupport.BOARD_ID;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.signIn();
        JSONArray pages = new JSONArray();
        for (String id : new String[]{"P1", "P2", "P3"}) {
            pages.put(new JSONObject().put("id", id));
        }
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "pages", pages);
    }

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    /** The file F1 opened from the chat's Files tab, its page P1 of the given type: the viewer's more menu. */
    private static PagerActivity openMore(int pageType) throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "is_server_file", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "page_type", pageType);
        PagerActivity viewer = PagesTestSupport.openFromFiles("plan.pdf");
        Tap.tap(viewer.findViewById(R.id.page_more));
        return viewer;
    }

    /** The viewer's more menu's rearrange. */
    private MXStackActivity open() throws Exception {
        PagerActivity viewer = openMore(0);
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Tap.tap(more.getContentView().findViewById(R.id.more_rearrange));
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(RearrangeFileFragment.class.getName(), intent.getStringExtra("primary_fragment_clazz"));
        return PagesTestSupport.open(MXStackActivity.class, intent);
    }

    @Test
    public void rotateOfAPageWithCommentsAsksFirst() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "comments_count", 2);
        PagerActivity viewer = openMore(10);
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Tap.tap(more.getContentView().findViewById(R.id.more_rotate));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("UPDATE_PAGE"));

        AlertDialog dialog = (AlertDialog) viewer.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary")
                .getChildFragmentManager().findFragmentByTag("rotate_page_dlg");
        Tap.tap(((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        String rotated = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"type\":\"UPDATE_PAGE\"")) {
                rotated = request;
            }
        }
        assertTrue(String.valueOf(rotated), rotated != null && rotated.contains("\"item_id\":\"P1\"")
                && rotated.contains("\"rotate\":90"));
    }

    @Test
    public void deletedPageIsLeftOutOfTheSavedCopy() throws Exception {
        MXStackActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rv_pages);
        assertEquals(3, grid.getAdapter().getItemCount());

        Tap.tap(grid.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(activity.findViewById(R.id.btn_file_delete).isEnabled());
        Tap.tap(activity.findViewById(R.id.btn_file_delete));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getItemCount());

        Tap.tap(activity.findViewById(R.id.btn_right_text));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_tag_primary").getChildFragmentManager().findFragmentByTag("rename_dlg");
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText(" Copy ");
        Tap.tap(((android.support.v7.app.AlertDialog) dialog.getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("IS_FILE_EXIST"));
        String save = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("BOARD_CREATE_FILE_WITH_PAGES")) {
                save = request;
            }
        }
        assertTrue(String.valueOf(save), save != null && save.contains("Copy")
                && save.contains("P1") && save.contains("P3") && !save.contains("P2"));
    }

    @Test
    public void finishWithoutChangesClosesWithoutSaving() throws Exception {
        MXStackActivity activity = open();
        Tap.tap(activity.findViewById(R.id.btn_right_text));
        assertTrue(activity.isFinishing());
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("BOARD_CREATE_FILE_WITH_PAGES"));
    }
}
