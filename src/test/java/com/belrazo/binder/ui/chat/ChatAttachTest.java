package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.todo.add.AddTodoFragment;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.domain.OpenChatSetting;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The chat's attach panel: a file, a photo and a note picked there are uploaded to the conversation;
 * a chat opened on its own (from the conversation's settings) uploads them as the conversation does,
 * and its To-do, Clip and Whiteboard open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachTest {

    @After
    public void tearDown() {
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

        // the attach button is enabled once the conversation has loaded, and opens the panel
        View add = chat.getView().findViewById(R.id.iv_addbutton);
        assertTrue(add.isEnabled());
        Tap.tap(add);
        ChatTestSupport.idle(300);
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.layout_chat_buttons).getVisibility());
        // its strip shows the entries side by side, each as wide as its content
        RecyclerView strip = (RecyclerView) chat.getView().findViewById(R.id.add_file_recyclerView);
        assertTrue(strip.getChildCount() + " of " + strip.getAdapter().getItemCount() + " entries shown", strip.getChildCount() > 1);

        attachAFileAndAPhoto(activity, chat);

        // a note written in the note editor
        ChatTestSupport.tapAttachEntry(chat.getView(), 60);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        WebNoteActivity note = Robolectric.buildActivity(WebNoteActivity.class, editor).setup().get();
        ViewGroup form = (ViewGroup) note.findViewById(android.R.id.content);
        ViewGroup fields = (ViewGroup) form.getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("Agenda");
        ((EditText) fields.getChildAt(1)).setText("first point");
        Tap.tap(fields.getChildAt(2));
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        shadowOf(activity).receiveResult(editor, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        settle(before);
        String sent = sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"UPLOAD_ORIGINAL_FILE\"") && sent.contains("\"name\":\"Agenda.html\""));
    }

    @Test
    public void attachInAChatOpenedOnItsOwn() throws Exception {
        ChatTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        // the panel offers To-do once the user's org has loaded
        for (int i = 0; i < 40 && !SessionManager.getInstance().getSessionCallback().isCompanyVerified(); i++) {
            ChatTestSupport.idle(100);
        }
        MXStackActivity activity = openFromSettings();
        ChatFragment chat = TestSession.find(activity, ChatFragment.class);

        Tap.tap(chat.getView().findViewById(R.id.iv_addbutton));
        ChatTestSupport.idle(300);
        attachAFileAndAPhoto(activity, chat);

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
        String sent = sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"CREATE_FILE\"") && sent.contains("\"type\":\"whiteboard\""));
        assertEquals(PagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * My chat "Plans" with a client whose invitation waits (relation R1 of status 100, with no
     * email) is on the timeline; its Settings' Send Invite opens the chat on its own.
     */
    private static MXStackActivity openFromSettings() throws Exception {
        String me = ChatTestSupport.user();
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray().put(new JSONObject().put("id", "UB1").put("board_id", board)));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", board);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "name", "Plans");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "is_relation", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "inner_board_id", board);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "", "owner", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "M2", "user_type", 120);
        ShadowMxBinderSdkCoreWrapper.putList(board, "users", new JSONArray().put(new JSONObject().put("id", "M1"))
                .put(new JSONObject().put("id", "M2")));
        ShadowMxBinderSdkCoreWrapper.putList(board, "delegate_feeds", new JSONArray());
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "R1", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "R1", "relation_status", 100);
        ChatTestSupport.push("RETRIEVE_LIST", "\"relations\"", new JSONObject().put("relations",
                new JSONArray().put(new JSONObject().put("id", "R1").put("operation", "ADD"))));
        OpenChatSetting.ChatSettingActivity settings = TestSession.openChatSettings();
        ChatTestSupport.layOut(settings.getWindow().getDecorView());
        Tap.tap(settings.findViewById(R.id.tv_resend));
        return ChatTestSupport.start(shadowOf(settings).getNextStartedActivity());
    }

    /**
     * Attaches a file from the phone's storage, uploaded as the conversation uploads it (no voice
     * upload), and a photo from the gallery, as an image file.
     */
    private static void attachAFileAndAPhoto(Activity activity, ChatFragment chat) throws Exception {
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
