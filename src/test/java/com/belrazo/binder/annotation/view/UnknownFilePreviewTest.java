package com.belrazo.binder.annotation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A file without pages, opened in the page viewer, is the unknown-file preview: a file that can't
 * be rendered shows its name and a "not available" message; a contact card
 * shows the contact, and its details screen lists the card's name and phones.
 */
@RunWith(RobolectricTestRunner.class)
public class UnknownFilePreviewTest {

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    /** The file, which has no pages, opened from the chat's Files tab in the page viewer. */
    private UnknownFilePreview show(String name, String contentPath) throws Exception {
        ChatTestSupport.signIn();
        String b = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putList(b, "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "name", name);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "is_server_file", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "original_resource", "R1");
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "R1", "name", name);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "R1", "content_length", 100);
        if (contentPath != null) {
            ShadowMxBinderSdkCoreWrapper.putProperty(b, "R1", "content_path", contentPath);
        }
        PagerActivity viewer = PagesTestSupport.openFromFiles(name);
        return (UnknownFilePreview) find(viewer.findViewById(R.id.pager), UnknownFilePreview.class);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void unrenderableFileShowsItsNameAndNoPreviewMessage() throws Exception {
        UnknownFilePreview preview = show("notes.xyz", null);

        Tap.assertShows(preview.findViewById(R.id.tv_file_name));
        assertTrue(((TextView) preview.findViewById(R.id.tv_file_name)).getText().toString().startsWith("notes.xyz - "));
        Tap.assertShows(preview.findViewById(R.id.tv_msg));
        assertEquals(preview.getContext().getString(R.string.Preview_not_available),
                ((TextView) preview.findViewById(R.id.tv_msg)).getText().toString());
        // the contact card's views and the password button do not show
        assertFalse(preview.findViewById(R.id.btn_details).isShown());
        assertFalse(preview.findViewById(R.id.tv_contact_name).isShown());
        assertFalse(preview.findViewById(R.id.btn_enter_pwd).isShown());
    }

    @Test
    public void contactCardOpensItsDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File vcf = new File(app.getCacheDir(), "ann.vcf");
        Files.write(vcf.toPath(), ("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\n"
                + "TEL;TYPE=CELL:+15550100\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        UnknownFilePreview preview = show("ann.vcf", vcf.getPath());
        TextView contact = preview.findViewById(R.id.tv_contact_name);
        for (int i = 0; i < 40 && contact.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Tap.assertShows(contact);
        assertEquals("Ann Lee", contact.getText().toString());
        // the plain file's "not available" does not show
        assertFalse(preview.findViewById(R.id.tv_msg).isShown());

        Tap.tap(preview.findViewById(R.id.btn_details));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MXStackActivity.class.getName(), intent.getComponent().getClassName());

        MXStackActivity details = PagesTestSupport.open(MXStackActivity.class, intent);
        TextView name = details.findViewById(R.id.tv_name);
        for (int i = 0; i < 40 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Ann Lee", name.getText().toString());
        LinearLayout phones = details.findViewById(R.id.layout_phones);
        assertEquals(1, phones.getChildCount());
        assertEquals("+15550100", ((TextView) phones.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.progress).getVisibility());
    }

    /** A card whose photo is a link rather than embedded data still shows its contact. */
    @Test
    public void contactCardWithAPhotoLinkShowsTheContact() throws Exception {
        File vcf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bo.vcf");
        Files.write(vcf.toPath(), ("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ng;Bo;;;\r\nFN:Bo Ng\r\n"
                + "PHOTO;VALUE=uri:https://127.0.0.1/bo.jpg\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        UnknownFilePreview preview = show("bo.vcf", vcf.getPath());
        TextView contact = preview.findViewById(R.id.tv_contact_name);
        for (int i = 0; i < 40 && contact.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Tap.assertShows(contact);
        assertEquals("Bo Ng", contact.getText().toString());
    }
}
