package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.location.PlaceData;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.todo.add.AddTodoFragment;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.core.SessionManager;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The chat's attach panel: a file, a photo and a note picked there are uploaded to the conversation,
 * and the photo's row shows; a chat opened on its own (from the conversation's settings) uploads
 * them, a location, a link and a scan as the conversation does, within the app's filter and the
 * plan's limits, and its To-do, Clip and Whiteboard open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachTest {

    private ChatControllerImpl app;

    @After
    public void tearDown() {
        if (app != null) {
            app.cleanup();
        }
        ChatTestSupport.signOut();
    }

    private static String sentAfter(int before) {
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        return all.subList(before, all.size()).toString();
    }

    @Test
    public void attachAFilePhotoAndNote() throws Exception {
        ChatTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES);
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        Activity activity = chat.getActivity();
        // the conversation's Files tab is opened, then its chat again
        Tap.tap(activity.findViewById(R.id.btn_files));
        ChatTestSupport.idle(500);
        Tap.tap(activity.findViewById(R.id.btn_chat));
        ChatTestSupport.idle(300);

        // the attach button is enabled once the conversation has loaded, and opens the panel
        View add = chat.getView().findViewById(R.id.iv_addbutton);
        assertTrue(add.isEnabled());
        Tap.tap(add);
        ChatTestSupport.idle(300);
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.layout_chat_buttons).getVisibility());
        // its strip shows the entries side by side, each as wide as its content
        RecyclerView strip = (RecyclerView) chat.getView().findViewById(R.id.add_file_recyclerView);
        assertTrue(strip.getChildCount() + " of " + strip.getAdapter().getItemCount() + " entries shown", strip.getChildCount() > 1);

        attachAFilePhotoAndNote(activity, chat);
        // the open Files tab shows the chat's photo once, by its name
        Tap.tap(activity.findViewById(R.id.btn_files));
        ChatTestSupport.idle(500);
        for (Fragment tab : chat.getParentFragment().getChildFragmentManager().getFragments()) {
            if (tab instanceof FilesFragment) {
                List<String> files = FilesTestSupport.rows((RecyclerView) tab.getView().findViewById(R.id.recyclerView));
                assertEquals(files.toString(), 1, Collections.frequency(files, "view.jpg"));
                return;
            }
        }
        throw new AssertionError("no files tab");
    }

    @Test
    public void attachInAChatOpenedOnItsOwn() throws Exception {
        // my plan takes files of 2000 bytes at most
        ChatTestSupport.signIn(new JSONObject().put("client_max_body_size", 2000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // the panel offers To-do once the user's org has loaded
        for (int i = 0; i < 40 && !SessionManager.getInstance().getSessionCallback().isCompanyVerified(); i++) {
            ChatTestSupport.idle(100);
        }
        // the app refuses files of type exe in the chat (its chat controller's content filter)
        app = new ChatControllerImpl(new ChatImpl(ChatTestSupport.board()));
        app.setChatContentFilteredListener((content, filter) -> filter.handle(!"exe".equals(content.getExtension())));
        ChatFragment chat = ChatTestSupport.openAlone(new JSONArray());
        Activity activity = chat.getActivity();

        Tap.tap(chat.getView().findViewById(R.id.iv_addbutton));
        ChatTestSupport.idle(300);
        attachAFilePhotoAndNote(activity, chat);
        // a place picked on the map goes as a location
        PlaceData place = new PlaceData();
        place.setAddress("1 Main St");
        place.setImagePath(jpeg(new File(activity.getCacheDir(), "map.jpg")).getAbsolutePath());
        ChatTestSupport.tapAttachEntry(chat.getView(), 110);
        String sent = answer(activity, new Intent().putExtra("place", place));
        assertTrue(sent, sent.contains("\"type\":\"image\"") && sent.contains("\"name\":\"1 Main St\""));
        // a web page's address goes as a link
        ChatTestSupport.tapAttachEntry(chat.getView(), 80);
        sent = answer(activity, new Intent().putExtra("web_url", "https://127.0.0.1/page"));
        assertTrue(sent, sent.contains("\"type\":\"url\"") && sent.contains("127.0.0.1"));
        // a scanned document is uploaded
        File scan = new File(activity.getCacheDir(), "scan.pdf");
        Files.write(scan.toPath(), new byte[]{1, 2});
        ChatTestSupport.tapAttachEntry(chat.getView(), 10);
        sent = answer(activity, new Intent().putExtra("file_name", scan.getAbsolutePath()));
        assertTrue(sent, sent.contains("\"type\":\"UPLOAD_ORIGINAL_FILE\"") && sent.contains("\"name\":\"scan.pdf\""));
        // neither a file the app refuses nor one larger than my plan takes goes out; the refused one is told of
        File refused = new File(activity.getCacheDir(), "setup.exe");
        Files.write(refused.toPath(), new byte[]{1});
        assertFalse(uploadsPicked(activity, chat, refused));
        assertEquals(activity.getString(R.string.Unable_to_access_files), ShadowToast.getTextOfLatestToast());
        File large = new File(activity.getCacheDir(), "large.txt");
        Files.write(large.toPath(), new byte[3000]);
        assertFalse(uploadsPicked(activity, chat, large));

        // To-do opens the new to-do's form for the conversation
        ChatTestSupport.tapAttachEntry(chat.getView(), 90);
        Intent todo = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTodoFragment.class.getName(), todo.getStringExtra("primary_fragment_clazz"));
        assertNotNull(todo.getBundleExtra("primary_fragment_args").getParcelable("UserBinderVO"));
        // Clip opens the conversation's pages recording
        ChatTestSupport.tapAttachEntry(chat.getView(), 50);
        Intent clip = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), clip.getComponent().getClassName());
        assertTrue(clip.getBooleanExtra("auto_recording", false) && ChatTestSupport.BOARD_ID.equals(clip.getStringExtra("binderId")));
        // Whiteboard creates one in the conversation and opens it
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        ChatTestSupport.tapAttachEntry(chat.getView(), 70);
        settle(before);
        sent = sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"CREATE_FILE\"") && sent.contains("\"type\":\"whiteboard\""));
        assertEquals(PagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFileStillBeingSentIsCancelledFromItsRow() throws Exception {
        ChatTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the conversation holds a file sent before
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FD1", "type", 200);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FD1", "is_server_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FD1", "file", "FL1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FL1", "name", "notes.txt");
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "FD1")));
        Activity activity = chat.getActivity();
        Tap.tap(chat.getView().findViewById(R.id.iv_addbutton));
        ChatTestSupport.idle(300);
        File doc = new File(activity.getCacheDir(), "plan.txt");
        Files.write(doc.toPath(), "plan".getBytes());
        ChatTestSupport.tapAttachEntry(chat.getView(), 40);
        String sent = answer(activity, new Intent().setData(Uri.fromFile(doc)));
        JSONObject upload = new JSONObject(sent.substring(sent.indexOf("{\"type\":\"UPLOAD_ORIGINAL_FILE\""))).getJSONObject("data");
        // while the file is being sent, the core lists its upload's feed, not yet the server's
        ShadowMxBinderSdkCoreWrapper.putProperty(board, upload.getString("upload_id"), "type", 200);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, upload.getString("upload_id"), "file", upload.getString("upload_file_id"));
        ShadowMxBinderSdkCoreWrapper.putProperty(board, upload.getString("upload_file_id"), "name", "plan.txt");
        ChatTestSupport.pushAll("RETRIEVE_LIST", "delegate_feeds", new JSONObject().put("delegate_feeds",
                new JSONArray().put(new JSONObject().put("id", upload.getString("upload_id")).put("operation", "ADD"))));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        List<String> rows = ChatFragmentTest.shownRows(activity, list);
        // the sent file's row offers no cancel; the one being sent does, and it is cancelled once confirmed
        assertEquals(View.GONE, list.getChildAt(list.getHeaderViewsCount() + rows.indexOf("notes.txt")).findViewById(R.id.iv_cancel).getVisibility());
        Tap.tap(list.getChildAt(list.getHeaderViewsCount() + rows.indexOf("plan.txt")).findViewById(R.id.iv_cancel));
        ChatTestSupport.idle(300);
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        AlertDialog confirm = (AlertDialog) chat.getChildFragmentManager().findFragmentByTag("cancel_uploading_dlg");
        Tap.tap(((android.support.v7.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        ChatTestSupport.idle(300);
        sent = sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"CANCEL_UPLOAD_FILE\"") && sent.contains("\"files\":[\"" + upload.getString("upload_file_id") + "\"]"));
    }

    /**
     * Attaches a file from the phone's storage, uploaded as the conversation uploads it (no voice
     * upload), a photo from the gallery, as an image file, whose row shows once the server tells of
     * it, and a note, under its file's name.
     */
    private static void attachAFilePhotoAndNote(Activity activity, ChatFragment chat) throws Exception {
        File doc = new File(activity.getCacheDir(), "plan.txt");
        Files.write(doc.toPath(), "plan".getBytes());
        ChatTestSupport.tapAttachEntry(chat.getView(), 40);
        String sent = answer(activity, new Intent().setData(Uri.fromFile(doc)));
        assertTrue(sent, sent.contains("\"type\":\"UPLOAD_ORIGINAL_FILE\"") && sent.contains("\"name\":\"plan.txt\"")
                && !sent.contains("UPLOAD_COMMENT"));
        // a photo from the gallery, as an image file
        ChatTestSupport.tapAttachEntry(chat.getView(), 20);
        Tap.tapPopupItem(R.id.photo);
        ChatTestSupport.idle(300);
        sent = answer(activity, new Intent().setData(Uri.fromFile(jpeg(new File(activity.getCacheDir(), "view.jpg")))));
        assertTrue(sent, sent.contains("\"type\":\"CREATE_FILE\"") && sent.contains("\"type\":\"image\"") && sent.contains("\"name\":\"view.jpg\""));
        // the server tells the chat of the photo's feed (type 200): its row shows the picture and its name
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FD1", "type", 200);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FD1", "is_server_feed", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FD1", "file", "FL1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FD1", "first_page", "PG1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "FL1", "name", "view.jpg");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "PG1", "is_image", true);
        ChatTestSupport.pushAll("RETRIEVE_LIST", "delegate_feeds", new JSONObject().put("delegate_feeds",
                new JSONArray().put(new JSONObject().put("id", "FD1").put("operation", "ADD"))));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        assertTrue(ChatFragmentTest.shownRows(activity, list).contains("view.jpg"));
        Tap.assertShows(list.findViewById(R.id.iv_pic_src));
        // a note written in the note editor
        ChatTestSupport.tapAttachEntry(chat.getView(), 60);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        WebNoteActivity note = Robolectric.buildActivity(WebNoteActivity.class, editor).setup().get();
        ViewGroup fields = (ViewGroup) ((ViewGroup) note.findViewById(android.R.id.content)).getChildAt(0);
        Tap.assertShows(fields.getChildAt(0));
        ((EditText) fields.getChildAt(0)).setText("Agenda");
        Tap.tap(fields.getChildAt(2));
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        shadowOf(activity).receiveResult(editor, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        settle(before);
        sent = sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"UPLOAD_ORIGINAL_FILE\"") && sent.contains("\"name\":\"Agenda.html\""));
    }

    /** Picks the file from the phone's storage with the panel's Files: whether it is uploaded. */
    private static boolean uploadsPicked(Activity activity, ChatFragment chat, File file) throws Exception {
        ChatTestSupport.tapAttachEntry(chat.getView(), 40);
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ChatTestSupport.idle(1000);
        return sentAfter(before).contains("UPLOAD_ORIGINAL_FILE");
    }

    /** Hands the picker that the entry started its result and lets the upload go out. */
    private static String answer(Activity activity, Intent result) throws Exception {
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        settle(before);
        return sentAfter(before);
    }

    /** Lets the media task and the requests it leads to finish. */
    private static void settle(int before) throws Exception {
        int seen = -1;
        for (int i = 0, quiet = 0; i < 80 && quiet < 4; i++) {
            ChatTestSupport.idle(100);
            Thread.sleep(50);
            int now = ShadowMxBinderSdkCoreWrapper.getRequests().size();
            quiet = now > before && now == seen ? quiet + 1 : 0;
            seen = now;
        }
    }

    private static File jpeg(File file) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }
}
