package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.todo.add.AddTodoFragment;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The chat's attach panel: a file, a photo and a note picked there are uploaded to the conversation;
 * in a chat opened on its own, To-do, Clip and Whiteboard open their screens.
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

        // a file from the phone's storage
        File doc = new File(activity.getCacheDir(), "plan.txt");
        Files.write(doc.toPath(), "plan".getBytes());
        ChatTestSupport.tapAttachEntry(chat.getView(), 40);
        String sent = answer(activity, new Intent().setData(Uri.fromFile(doc)));
        assertTrue(sent, sent.contains("\"type\":\"UPLOAD_ORIGINAL_FILE\"") && sent.contains("\"name\":\"plan.txt\""));

        // a photo from the gallery
        ChatTestSupport.tapAttachEntry(chat.getView(), 20);
        Tap.tapPopupItem(R.id.photo);
        ChatTestSupport.idle(300);
        sent = answer(activity, new Intent().setData(Uri.fromFile(jpeg(new File(activity.getCacheDir(), "view.jpg")))));
        assertTrue(sent, sent.contains("\"type\":\"CREATE_FILE\"") && sent.contains("\"type\":\"image\"") && sent.contains("\"name\":\"view.jpg\""));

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
        sent = sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"UPLOAD_ORIGINAL_FILE\"") && sent.contains("\"name\":\"Agenda.html\""));
    }

    @Test
    public void attachInAChatOpenedOnItsOwn() throws Exception {
        ChatTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        ShadowMxBinderSdkCoreWrapper.putList(ChatTestSupport.BOARD_ID, "delegate_feeds", new JSONArray());
        // the panel offers To-do once the user's org has loaded
        for (int i = 0; i < 40 && !SessionManager.getInstance().getSessionCallback().isCompanyVerified(); i++) {
            ChatTestSupport.idle(100);
        }
        // the arguments that the inbox's openBinderActivity hands the chat, alone in its stack activity
        BinderVO vo = new BinderVO();
        vo.setBinder(ChatTestSupport.board());
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        MXStackActivity activity = ChatTestSupport.open(ChatFragment.class, args);
        ChatFragment chat = null;
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            chat = shown instanceof ChatFragment ? (ChatFragment) shown : chat;
        }

        Tap.tap(chat.getView().findViewById(R.id.iv_addbutton));
        ChatTestSupport.idle(300);
        File doc = new File(activity.getCacheDir(), "plan.txt");
        Files.write(doc.toPath(), "plan".getBytes());
        ChatTestSupport.tapAttachEntry(chat.getView(), 40);
        String sent = answer(activity, new Intent().setData(Uri.fromFile(doc)));
        assertTrue(sent, sent.contains("\"type\":\"UPLOAD_COMMENT\"") && sent.replace("\\/", "/").contains("\"path\":\"" + doc.getPath() + "\""));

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
