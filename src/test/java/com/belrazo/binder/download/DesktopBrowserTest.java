package com.belrazo.binder.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.agent.DesktopListFragment;
import com.belrazo.binder.agent.DesktopPage;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A conversation's Desktop action opens the file browser on my desktops: tapping one lists its
 * entries (a locked one once the user gives its passcode), and the entry ticked there is imported
 * into the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopBrowserTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    /** Signs in with my desktop Office PC, which holds a folder and a file, and opens my conversation. */
    private static ChatFragment signInWithADesktop() throws Exception {
        ChatTestSupport.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "agents", new JSONArray().put(new JSONObject().put("id", "A1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "A1", "name", "Office PC");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "A1", "is_online", true);
        ShadowMxBinderSdkCoreWrapper.putList(me, "entries", new JSONArray()
                .put(new JSONObject().put("id", "E1")).put(new JSONObject().put("id", "E2")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "E1", "name", "Reports");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "E1", "type", 20);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "E2", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "E2", "type", 10);
        // the conversation, as its board tells, is my board UB1
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "", "user_board", "UB1");
        return ChatTestSupport.openChat(new JSONArray());
    }

    /** Opens the desktop list as the conversation's Desktop action does (BinderFragment's action 130, which no add-menu entry offers). */
    private static MXFileBrowserActivity openDesktops(ChatFragment chat) throws Exception {
        DesktopPage.setEntryMode(145);
        ToastUtil.startFragment(chat.getActivity(), NavigationHelper.getActivityClass(2), DesktopListFragment.class.getName(), null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MXFileBrowserActivity.class.getName(), intent.getComponent().getClassName());
        MXFileBrowserActivity browser = Robolectric.buildActivity(MXFileBrowserActivity.class, intent).setup().get();
        ChatTestSupport.idle(500);
        return browser;
    }

    @Test
    public void anEntryTickedOnADesktopIsImportedIntoTheConversation() throws Exception {
        MXFileBrowserActivity browser = openDesktops(signInWithADesktop());
        tapRow((ListView) browser.findViewById(R.id.lv_computers), "Office PC");
        ChatTestSupport.idle(1000);
        ListView entries = (ListView) browser.findViewById(android.R.id.list);
        assertEquals(2, entries.getAdapter().getCount());
        tapRow(entries, "plan.pdf");
        // the ticked entry looks other than the unticked folder beside it
        assertNotEquals(colour(row(entries, "Reports")), colour(row(entries, "plan.pdf")));
        Tap.tap(browser.findViewById(R.id.btn_right_text));
        ChatTestSupport.idle(1000);
        assertTrue(browser.isFinishing());
        JSONObject imported = SdkRule.last("AGENT_REQUEST_UPLOAD_RESOURCE");
        assertEquals("A1", imported.getString("item_id"));
        assertEquals(ChatTestSupport.BOARD_ID, imported.getJSONObject("data").getString("board_id"));
        assertEquals("E2", imported.getJSONObject("data").getString("entry_id"));
    }

    @Test
    public void aLockedDesktopListsItsEntriesOnceItsPasscodeIsGiven() throws Exception {
        ChatFragment chat = signInWithADesktop();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "A1", "has_passcode", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "A1", "passcode", "2468");
        MXFileBrowserActivity browser = openDesktops(chat);
        tapRow((ListView) browser.findViewById(R.id.lv_computers), "Office PC");
        ChatTestSupport.idle(1000);
        // the desktop refuses, and the user is asked for its passcode
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MXAlertDialog.class.getName(), prompt.getComponent().getClassName());
        MXAlertDialog dialog = Robolectric.buildActivity(MXAlertDialog.class, prompt).setup().get();
        ChatTestSupport.idle(300);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText passcode = shown.findViewById(R.id.editText);
        Tap.assertShows(passcode);
        passcode.setText("2468");
        Tap.tap(shown.getButton(DialogInterface.BUTTON_POSITIVE));
        ChatTestSupport.idle(1000);
        assertEquals("2468", SdkRule.last("AGENT_REQUEST_SET_PASSCODE").getJSONObject("data").getString("passcode"));
        assertEquals(2, ((ListView) browser.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aDesktopThatGoesOfflineStaysListedOnce() throws Exception {
        MXFileBrowserActivity browser = openDesktops(signInWithADesktop());
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "A1", "is_online", false);
        ShadowMxBinderSdkCoreWrapper.pushList(me, "agents", new JSONArray()
                .put(new JSONObject().put("id", "A1").put("operation", "UPDATE")));
        ChatTestSupport.idle(500);
        ListView desktops = (ListView) browser.findViewById(R.id.lv_computers);
        row(desktops, "Office PC");
        int shown = 0;
        for (int i = 0; i < desktops.getChildCount(); i++) {
            if (showsText(desktops.getChildAt(i), "Office PC")) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    /** Taps the list's row that shows the text, as a user taps it on the screen. */
    private static void tapRow(ListView list, String text) throws Exception {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        assertTrue(text + " is not enabled", list.getAdapter().isEnabled(position));
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        ChatTestSupport.idle(300);
    }

    /** The list's row that shows the text on the screen. */
    private static View row(ListView list, String text) {
        Tap.assertShows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) {
                Tap.assertShows(list.getChildAt(i));
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The colour an entry row's background shows in its present state. */
    private static int colour(View row) {
        return ((GradientDrawable) row.findViewById(R.id.layout_entry).getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
