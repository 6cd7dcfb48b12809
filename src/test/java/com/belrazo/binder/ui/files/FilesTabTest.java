package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {
    private static final String B = ChatTestSupport.BOARD_ID;
    private MXStackActivity activity;

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    private FilesFragment openFiles() throws Exception {
        return openFiles(200);
    }

    /** Opens the Files tab of a conversation where the user has this access type (200 edits, 100 views). */
    private FilesFragment openFiles(int accessType) throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "D1", "name", "Reports");
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "D2", "name", "Photos");
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "F1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "F2", "name", "notes.txt");
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "F1", "is_server_file", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "F2", "is_server_file", true);
        ShadowMxBinderSdkCoreWrapper.putList(B, "folders", new JSONArray().put(new JSONObject().put("id", "D1")).put(new JSONObject().put("id", "D2")));
        ShadowMxBinderSdkCoreWrapper.putList(B, "files", new JSONArray().put(new JSONObject().put("id", "F1")).put(new JSONObject().put("id", "F2")));
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "", "access_type", accessType);
        Fragment made = new ChatControllerImpl(new ChatImpl(ChatTestSupport.board())).createChatFragment();
        activity = ChatTestSupport.open(BinderFragment.class, made.getArguments());
        ChatTestSupport.boardUpToDate();
        activity.findViewById(R.id.btn_files).performClick();
        ChatTestSupport.idle(500);
        BinderFragment binder = (BinderFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
        for (Fragment f : binder.getChildFragmentManager().getFragments()) {
            if (f instanceof FilesFragment) {
                return (FilesFragment) f;
            }
        }
        throw new AssertionError("no files tab");
    }

    private static List<String> rows(FilesFragment files) {
        RecyclerView list = (RecyclerView) files.getView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            names.add(name == null ? "?" : String.valueOf(name.getText()));
        }
        return names;
    }

    private static View row(FilesFragment files, String name) {
        RecyclerView list = (RecyclerView) files.getView().findViewById(R.id.recyclerView);
        rows(files);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (title != null && name.equals(String.valueOf(title.getText()))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + rows(files));
    }

    /** The latest dialog shown. */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the entry of the shown menu dialog that reads the string. */
    private static void pick(int text) throws Exception {
        ListView menu = ((AlertDialog) dialog()).getListView();
        String wanted = RuntimeEnvironment.getApplication().getString(text);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (wanted.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
                ChatTestSupport.idle(300);
                return;
            }
        }
        throw new AssertionError(wanted + " not offered");
    }

    /** Types the text into the shown dialog and taps its positive button. */
    private static void confirm(String text) throws Exception {
        if (text != null) {
            ((EditText) dialog().findViewById(R.id.editText)).setText(text);
        }
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatTestSupport.idle(300);
    }

    @Test
    public void aFileAndAFolderAreRenamedAndDeletedFromTheirMenus() throws Exception {
        FilesFragment files = openFiles();
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.btn_add_file).getVisibility());
        row(files, "plan.pdf").findViewById(R.id.iv_info).performClick();
        pick(R.string.Rename_File);
        confirm("draft");
        JSONObject rename = SdkRule.last("FILE_PAGE");
        assertEquals("F1", rename.getString("item_id"));
        assertEquals("draft.pdf", rename.getJSONObject("data").getString("new_name"));

        row(files, "Reports").findViewById(R.id.iv_info).performClick();
        pick(R.string.Rename_Folder);
        confirm("Old reports");
        assertEquals("D1", SdkRule.last("UPDATE_FOLDER").getString("item_id"));
        row(files, "Photos").findViewById(R.id.iv_info).performClick();
        pick(R.string.Delete_Folder);
        assertEquals("D2", SdkRule.last("DELETE_FOLDER").getJSONObject("data").getString("folder_id"));

        // select mode: the chosen file is deleted
        files.getView().findViewById(R.id.btn_select).performClick();
        row(files, "notes.txt").performClick();
        files.getView().findViewById(R.id.btn_file_delete).performClick();
        ChatTestSupport.idle(300);
        confirm(null);
        JSONObject delete = SdkRule.last("DELETE_FILE");
        assertEquals(B, delete.getString("object_id"));
        assertEquals("F2", delete.getJSONObject("data").getJSONArray("files").getString(0));
    }

    @Test
    public void aViewerMayNeitherAddNorRename() throws Exception {
        FilesFragment files = openFiles(100);
        assertEquals(View.GONE, files.getView().findViewById(R.id.btn_add_file).getVisibility());
        row(files, "plan.pdf").findViewById(R.id.iv_info).performClick();
        ListView menu = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.Rename_File), menu.getAdapter().getItem(i));
        }
    }

    @Test
    public void aFolderOpensWithItsOwnContentsAndBackLeavesIt() throws Exception {
        FilesFragment files = openFiles();
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "F3", "name", "q1.pdf");
        ShadowMxBinderSdkCoreWrapper.putList(B, "D1", "files", new JSONArray().put(new JSONObject().put("id", "F3")));
        row(files, "Reports").performClick();
        ChatTestSupport.idle(500);
        assertEquals(Arrays.asList("Files %1$s", "q1.pdf"), rows(files));
        files.getView().findViewById(R.id.btn_back_to_parent).performClick();
        ChatTestSupport.idle(500);
        assertEquals(Arrays.asList("Reports", "Photos", "Files %1$s", "plan.pdf", "notes.txt"), rows(files));
    }
}
