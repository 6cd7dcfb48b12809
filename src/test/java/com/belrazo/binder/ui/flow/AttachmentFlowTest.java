package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belrazo.binder.location.PlaceData;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.message.TextMessageFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The attachment panel of an item's thread: each source opens its picker, and what it returns reaches the item. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentFlowTest {

    private MXStackActivity activity;

    private TextMessageFragment thread;

    private void openThread() throws Exception {
        ChatTestSupport.signIn();
        activity = FlowScreens.openItem("FLA", 10);
        thread = (TextMessageFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
        // the user allows the camera, storage, location and contacts when asked
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** Opens the panel with the thread's attach button and taps its entry with this id. */
    private void tap(int id) throws Exception {
        Tap.tap(thread.getView().findViewById(R.id.iv_addbutton));
        ChatTestSupport.idle(300);
        ChatTestSupport.tapAttachEntry(thread.getView(), id);
    }

    /** Taps the gallery's or the camera's entry and then that item of the menu it shows. */
    private void tap(int id, int item) throws Exception {
        tap(id);
        Tap.tapPopupItem(item);
        ChatTestSupport.idle(300);
    }

    /** Hands the picker that the tapped entry started its result and lets the media task finish. */
    private String result(Intent data) throws Exception {
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        settle(before);
        String sent = FlowScreens.sentAfter(before);
        if (sent.contains("\"property\":\"files\"")) {
            // the board's files, listed to name the new one: there are none yet
            ChatTestSupport.push("RETRIEVE_LIST", "\"files\"", new org.json.JSONObject().put("files", new org.json.JSONArray()));
            settle(before);
        }
        return FlowScreens.sentAfter(before);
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
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static File cache(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    @Test
    public void whatEachSourceReturnsReachesTheItem() throws Exception {
        openThread();
        // gallery: the picked photo is sent as an image
        tap(20, R.id.photo);
        String sent = result(new Intent().setData(Uri.fromFile(jpeg(cache("g.jpg")))));
        assertTrue(sent, sent.contains("\"type\":\"image\"") && sent.contains("g.jpg"));
        // photo: the camera wrote the shot to the app's storage
        jpeg(new File(BinderSdkController.getStorageDir(), "taken_picture.jpg"));
        tap(30, R.id.take_photo);
        sent = result(new Intent());
        assertTrue(sent, sent.contains("\"type\":\"image\"") && sent.contains("IMG_"));
        // location: the picked place goes as a location file with its coordinates
        PlaceData place = new PlaceData();
        place.setName("Office");
        place.setLatitude(1.5);
        place.setLongitude(2.5);
        place.setImagePath(jpeg(cache("map.jpg")).getAbsolutePath());
        tap(110);
        sent = result(new Intent().putExtra("place", place));
        assertTrue(sent, sent.contains("\"type\":\"geo_location\"") && sent.contains("Office") && sent.contains("1.5"));
        // web clip: a page's address goes as a link
        tap(80);
        sent = result(new Intent().putExtra("web_url", "https://127.0.0.1/page"));
        assertTrue(sent, sent.contains("\"type\":\"url\"") && sent.contains("127.0.0.1"));
        // scan: the saved file is uploaded to the item
        File scan = cache("scan.pdf");
        Files.write(scan.toPath(), new byte[]{1, 2});
        tap(10);
        sent = result(new Intent().putExtra("file_name", scan.getAbsolutePath()));
        assertTrue(sent, sent.contains("\"type\":\"FLOW_UPLOAD_ATTACHMENT\"") && sent.contains("\"item_id\":\"FLA\"")
                && sent.contains("scan.pdf"));
    }

    @Test
    public void theThreadsPanelOffersANoteWhichIsUploadedToTheItem() throws Exception {
        openThread();
        Tap.tap(thread.getView().findViewById(R.id.iv_addbutton));
        ChatTestSupport.idle(300);
        ChatTestSupport.tapAttachEntry(thread.getView(), 60);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        com.belrazo.binder.ui.webnote.WebNoteActivity note = org.robolectric.Robolectric
                .buildActivity(com.belrazo.binder.ui.webnote.WebNoteActivity.class, editor).setup().get();
        android.view.ViewGroup fields = (android.view.ViewGroup) ((android.view.ViewGroup) note.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) fields.getChildAt(0)).setText("Packing list");
        Tap.tap(fields.getChildAt(2));
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        shadowOf(activity).receiveResult(editor, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        settle(before);
        String sent = FlowScreens.sentAfter(before);
        if (sent.contains("\"property\":\"files\"")) {
            ChatTestSupport.push("RETRIEVE_LIST", "\"files\"", new org.json.JSONObject().put("files", new org.json.JSONArray()));
            settle(before);
            sent = FlowScreens.sentAfter(before);
        }
        // the note's file goes up under its path, named as the file
        assertTrue(sent, sent.contains("\"type\":\"FLOW_UPLOAD_ATTACHMENT\"") && sent.contains("\"item_id\":\"FLA\"")
                && sent.contains("\"name\":\"Packing list.html\"") && sent.contains("cache\\/Packing list.html\""));
    }

    /** The phone's contacts: one contact whose card is a vCard. */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // the contact, or its phone numbers or emails (their value in data1)
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_id",
                    android.provider.ContactsContract.Contacts.LOOKUP_KEY, android.provider.ContactsContract.Contacts.DISPLAY_NAME, "data1"});
            cursor.addRow(new Object[]{1, "lk1", "Ann Lee", uri.toString().contains("email") ? "ann@example.com" : "100"});
            return cursor;
        }

        @Override
        public android.content.res.AssetFileDescriptor openAssetFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            File card = cache("card.vcf");
            try {
                Files.write(card.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL:100\r\nEND:VCARD\r\n".getBytes());
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.toString());
            }
            return new android.content.res.AssetFileDescriptor(android.os.ParcelFileDescriptor.open(card,
                    android.os.ParcelFileDescriptor.MODE_READ_ONLY), 0, card.length());
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aContactCardIsUploadedAsAFile() throws Exception {
        openThread();
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        tap(100);
        String sent = result(new Intent().setData(Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_URI, "1")));
        assertTrue(new File(BinderSdkController.getStorageDir(), "Ann Lee.vcf").exists());
        // the card is uploaded to the item
        assertTrue(sent, sent.contains("\"type\":\"FLOW_UPLOAD_ATTACHMENT\"") && sent.contains("Ann Lee.vcf"));
    }
}
