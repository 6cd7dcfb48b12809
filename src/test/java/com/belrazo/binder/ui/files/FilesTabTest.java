package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A conversation's Files tab, opened as the SDK host opens a conversation, with two folders and two
 * files: folders open and close, the add menu's entries run and add into the open folder, files and
 * folders are renamed, deleted, moved, copied, shared and downloaded from their menus, a location is
 * sent, and a viewer may not edit.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {
    private static final String BOARD_ID = ChatTestSupport.BOARD_ID;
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
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "D1", "name", "Reports");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "D2", "name", "Photos");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F2", "name", "notes.txt");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "is_server_file", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F2", "is_server_file", true);
        // notes.txt is the user's own (its creator, member M1, is the signed-in user)
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F2", "creator", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "M1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "folders", new JSONArray().put(new JSONObject().put("id", "D1")).put(new JSONObject().put("id", "D2")));
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "files", new JSONArray().put(new JSONObject().put("id", "F1")).put(new JSONObject().put("id", "F2")));
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "", "access_type", accessType);
        Fragment made = new ChatControllerImpl(new ChatImpl(ChatTestSupport.board())).createChatFragment();
        activity = ChatTestSupport.open(BinderFragment.class, made.getArguments());
        ChatTestSupport.boardUpToDate();
        Tap.tap(activity.findViewById(R.id.btn_files));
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
        return FilesTestSupport.rows((RecyclerView) files.getView().findViewById(R.id.recyclerView));
    }

    private static View row(FilesFragment files, String name) {
        return FilesTestSupport.row((RecyclerView) files.getView().findViewById(R.id.recyclerView), name);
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
                FilesTestSupport.tapItem(menu, i);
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
        Tap.tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ChatTestSupport.idle(300);
    }

    @Test
    public void aFileAndAFolderAreRenamedAndDeletedFromTheirMenus() throws Exception {
        FilesFragment files = openFiles();
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.btn_add_file).getVisibility());
        Tap.tap(row(files, "plan.pdf").findViewById(R.id.iv_info));
        pick(R.string.Rename_File);
        confirm("draft");
        JSONObject rename = SdkRule.last("FILE_PAGE");
        assertEquals("F1", rename.getString("item_id"));
        assertEquals("draft.pdf", rename.getJSONObject("data").getString("new_name"));

        Tap.tap(row(files, "Reports").findViewById(R.id.iv_info));
        pick(R.string.Rename_Folder);
        confirm("Old reports");
        assertEquals("D1", SdkRule.last("UPDATE_FOLDER").getString("item_id"));
        // a folder that holds files is kept, and the user is told why
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "D1", "files", new JSONArray().put(new JSONObject().put("id", "F3")));
        Tap.tap(row(files, "Reports").findViewById(R.id.iv_info));
        pick(R.string.Delete_Folder);
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.You_cannot_delete_this_folder_as_it_contains_files_in_it),
                alert.getStringExtra(MXAlertDialog.EXTRA_MESSAGE));
        assertTrue(SdkRule.requests("DELETE_FOLDER").isEmpty());
        Tap.tap(row(files, "Photos").findViewById(R.id.iv_info));
        pick(R.string.Delete_Folder);
        assertEquals("D2", SdkRule.last("DELETE_FOLDER").getJSONObject("data").getString("folder_id"));

        // select mode: the chosen file is deleted
        Tap.tap(files.getView().findViewById(R.id.btn_select));
        Tap.tap(row(files, "notes.txt"));
        Tap.tap(files.getView().findViewById(R.id.btn_file_delete));
        ChatTestSupport.idle(300);
        confirm(null);
        JSONObject delete = SdkRule.last("DELETE_FILE");
        assertEquals(BOARD_ID, delete.getString("object_id"));
        assertEquals("F2", delete.getJSONObject("data").getJSONArray("files").getString(0));
    }

    @Test
    public void aFolderIsCreatedFromTheAddMenu() throws Exception {
        FilesFragment files = openFiles();
        addEntries(files);
        ChatTestSupport.tapAttachEntry(files.getView(), 0);
        confirm("Budget");
        JSONObject create = SdkRule.last("CREATE_FOLDER");
        assertEquals(BOARD_ID, create.getString("object_id"));
        assertEquals("Budget", create.getJSONObject("data").getString("name"));
    }

    @Test
    public void aViewerMayNeitherAddNorRename() throws Exception {
        FilesFragment files = openFiles(100);
        assertEquals(View.GONE, files.getView().findViewById(R.id.btn_add_file).getVisibility());
        Tap.tap(row(files, "plan.pdf").findViewById(R.id.iv_info));
        ListView menu = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.Rename_File), menu.getAdapter().getItem(i));
        }
    }

    /** Opens the add panel and lays out its entries. */
    private static RecyclerView addEntries(FilesFragment files) throws Exception {
        Tap.tap(files.getView().findViewById(R.id.btn_add_file));
        ChatTestSupport.idle(300);
        RecyclerView entries = (RecyclerView) files.getView().findViewById(R.id.add_file_recyclerView);
        Tap.assertShows(entries);
        return entries;
    }

    @Test
    public void aDocumentPickedFromTheAddMenuIsUploadedIntoTheOpenFolder() throws Exception {
        FilesFragment files = openFiles();
        Tap.tap(row(files, "Reports"));
        ChatTestSupport.idle(300);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView entries = addEntries(files);
        // every entry starts its job without failing; the first picks documents
        for (int i = entries.getChildCount() - 1; i >= 0; i--) {
            Tap.tap(entries.getChildAt(i));
            ChatTestSupport.idle(300);
        }
        ShadowActivity.IntentForResult pick = null;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_OPEN_DOCUMENT.equals(started.intent.getAction())) {
                pick = started;
            }
        }
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        Files.write(doc.toPath(), "minutes".getBytes());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        ChatTestSupport.idle(1000);
        JSONObject upload = SdkRule.last("UPLOAD_ORIGINAL_FILE");
        assertEquals("D1", upload.getString("item_id"));
        assertEquals("minutes.txt", upload.getJSONObject("data").getString("name"));
        // the open folder lists the upload once, by its name
        assertEquals(rows(files).toString(), 1, Collections.frequency(rows(files), "minutes.txt"));
        // the whiteboard entry made a whiteboard in the folder as well
        assertEquals("D1", SdkRule.last("CREATE_FILE").getString("item_id"));
    }

    @Test
    public void aFileIsMovedIntoTheFolderChosenInThePicker() throws Exception {
        FilesFragment files = openFiles();
        Tap.tap(row(files, "plan.pdf").findViewById(R.id.iv_info));
        pick(R.string.Move_to);
        MXStackActivity picker = ChatTestSupport.start(shadowOf(activity).getNextStartedActivity());
        RecyclerView folders = (RecyclerView) picker.findViewById(R.id.recyclerView);
        Tap.tap(FilesTestSupport.row(folders, "Photos"));
        ChatTestSupport.idle(300);
        Tap.tap(picker.findViewById(R.id.btn_action));
        ChatTestSupport.idle(300);
        JSONObject moved = SdkRule.last("BOARD_MOVE_FILE").getJSONObject("data");
        assertEquals("D2", moved.getString("to_folder_id"));
        assertEquals("F1", moved.getJSONArray("files").getString(0));
    }

    @Test
    public void aFileIsCopiedIntoAConversationTheUserMayWriteTo() throws Exception {
        FilesFragment files = openFiles();
        String me = SdkHolder.getSdk().getUserId();
        JSONArray boards = new JSONArray();
        for (String[] board : new String[][]{{"UB2", "B2", "Team", "200"}, {"UB3", "B3", "Announcements", "100"}}) {
            boards.put(new JSONObject().put("id", board[0]));
            ShadowMxBinderSdkCoreWrapper.putProperty(me, board[0], "board_id", board[1]);
            ShadowMxBinderSdkCoreWrapper.putProperty(me, board[0], "access_type", Integer.parseInt(board[3]));
            ShadowMxBinderSdkCoreWrapper.putProperty(board[1], "", "name", board[2]);
        }
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", boards);
        ChatTestSupport.pushAll("RETRIEVE_TIMELINE_V1", "", new JSONObject().put("boards", new JSONArray()
                .put(new JSONObject().put("id", "UB2").put("operation", "ADD")).put(new JSONObject().put("id", "UB3").put("operation", "ADD"))));

        Tap.tap(row(files, "plan.pdf").findViewById(R.id.iv_info));
        pick(R.string.Copy_to);
        MXStackActivity picker = ChatTestSupport.start(shadowOf(activity).getNextStartedActivity());
        ListView conversations = (ListView) picker.findViewById(android.R.id.list);
        // the conversation the user only views is not offered
        assertEquals(1, conversations.getAdapter().getCount());
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "D9", "name", "Inbox");
        ShadowMxBinderSdkCoreWrapper.putList("B2", "folders", new JSONArray().put(new JSONObject().put("id", "D9")));
        FilesTestSupport.tapItem(conversations, 0);
        ChatTestSupport.idle(500);
        Tap.tap(FilesTestSupport.row((RecyclerView) picker.findViewById(R.id.recyclerView), "Inbox"));
        ChatTestSupport.idle(300);
        Tap.tap(picker.findViewById(R.id.btn_action));
        ChatTestSupport.idle(300);
        JSONObject copied = SdkRule.last("BOARD_COPY_FILE").getJSONObject("data");
        assertEquals("B2", copied.getString("to_board_id"));
        assertEquals("D9", copied.getString("to_folder_id"));
        assertEquals("F1", copied.getJSONArray("files").getString(0));
    }

    @Test
    public void aFolderIsSharedAsAPublicLink() throws Exception {
        FilesFragment files = openFiles();
        Tap.tap(row(files, "Reports").findViewById(R.id.iv_info));
        pick(R.string.Share);
        assertEquals("D1", SdkRule.last("GET_PAGES_FILES_FOLDERS_PUBLIC_URL").getJSONObject("data").getJSONArray("folders").getString(0));
        pick(R.string.Copy);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(String.valueOf(clipboard.getPrimaryClip()),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/view/" + BOARD_ID + "/D1"));
    }

    @Test
    public void aFileIsSharedAsAPublicLink() throws Exception {
        FilesFragment files = openFiles();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        Tap.tap(row(files, "plan.pdf").findViewById(R.id.iv_info));
        pick(R.string.Share);
        pick(R.string.Public_Link);
        pick(R.string.Copy);
        assertTrue(String.valueOf(clipboard.getPrimaryClip()),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/view/" + BOARD_ID + "/F1"));
    }

    @Test
    public void aFileSharedFromItsMenuIsCopiedOutAndOpenedInAnotherApp() throws Exception {
        FilesFragment files = openFiles();
        File content = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan-content.pdf");
        Files.write(content.toPath(), "%PDF plan".getBytes());
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "original_resource", "R1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "R1", "resource_file", "F1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "R1", "content_path", content.getPath());
        Tap.tap(row(files, "plan.pdf").findViewById(R.id.iv_info));
        pick(R.string.Share);
        pick(R.string.Open_in);
        Intent chooser = null;
        for (int i = 0; i < 40 && chooser == null; i++) {
            Thread.sleep(50);
            ChatTestSupport.idle(100);
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File copy = new File(BinderSdkController.getStorageDir(), "plan.pdf");
        assertEquals("%PDF plan", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("plan.pdf"));
    }

    @Test
    public void aLocationsAddressIsCopiedFromItsMenu() throws Exception {
        FilesFragment files = openFiles();
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "file_type", 90);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "page_type", 90);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "page_tags",
                new JSONObject().put("geo_location", new JSONObject().put("address", "1 Main St").toString()).toString());
        Tap.tap(row(files, "plan.pdf").findViewById(R.id.iv_info));
        pick(R.string.copy_address);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 Main St", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void aFileDownloadedFromItsMenuComesFromItsResource() throws Exception {
        FilesFragment files = openFiles();
        File content = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan-content.pdf");
        Files.write(content.toPath(), "%PDF plan".getBytes());
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "original_resource", "R1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "R1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "R1", "sequence", 7);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "R1", "content_path", content.getPath());
        // the device has its storage and downloads provider, and the user lets the app write to storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo downloadsProvider = new PackageInfo();
        downloadsProvider.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloadsProvider);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Tap.tap(row(files, "plan.pdf").findViewById(R.id.iv_info));
        pick(R.string.Download);
        ChatTestSupport.idle(500);
        assertEquals("R1", SdkRule.last("GET_RESOURCE_PUBLIC_URL").getJSONObject("data").getString("resource_id"));
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Uri queued = shadowOf(shadowOf(downloads).getRequest(0)).getUri();
        assertEquals("/board/" + BOARD_ID + "/7", queued.getPath());
        try (InputStream in = new URL(queued.toString()).openStream()) {
            assertEquals("%PDF plan", new String(in.readAllBytes()));
        }
        // the download goes into the user's activity log
        JSONObject logged = SdkRule.last("POST_USER_ACTIVITY").getJSONObject("data");
        assertEquals("FILE_DOWNLOADED", logged.getString("action_type_id"));
        assertEquals("Android", logged.getString("platform"));
        assertTrue(logged.getString("detail"), logged.getString("detail").contains("plan.pdf"));
    }

    @Test
    public void aLocationSentFromTheAddMenuIsAddedToTheConversation() throws Exception {
        FilesFragment files = openFiles();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        addEntries(files);
        ChatTestSupport.tapAttachEntry(files.getView(), 110);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        MXStackActivity picker = ChatTestSupport.start(pick.intent);
        Tap.tap(picker.findViewById(R.id.mx_my_location));
        Tap.tap(picker.findViewById(R.id.btn_right_text));
        ChatTestSupport.idle(1000);
        // My location, then Send: the place returns with its map snapshot; the conversation adds it as a location file
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        for (int i = 0; i < 50 && SdkRule.requests("CREATE_FILE").isEmpty(); i++) {
            Thread.sleep(100);
            ChatTestSupport.idle(100);
        }
        JSONObject file = SdkRule.last("CREATE_FILE").getJSONObject("data");
        assertTrue(file.getString("path"), new File(file.getString("path")).getName().startsWith("Location_"));
    }

    @Test
    public void aFolderOpensWithItsOwnContentsAndBackLeavesIt() throws Exception {
        FilesFragment files = openFiles();
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F3", "name", "q1.pdf");
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "D1", "files", new JSONArray().put(new JSONObject().put("id", "F3")));
        Tap.tap(row(files, "Reports"));
        ChatTestSupport.idle(500);
        assertEquals(Arrays.asList("Files", "q1.pdf"), rows(files));
        Tap.tap(files.getView().findViewById(R.id.btn_back_to_parent));
        ChatTestSupport.idle(500);
        assertEquals(Arrays.asList("Reports", "Photos", "Files", "plan.pdf", "notes.txt"), rows(files));
    }
}
