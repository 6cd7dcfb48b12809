package com.belrazo.binder.fileopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Content shared from another app is held for the conversation picker that opens next: a link as
 * itself, other text as a text file, streams as their uris.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareIntentHandlerTest {

    private List<Uri> share(Intent send) {
        send.setClass(RuntimeEnvironment.getApplication(), MoxoSchemeActivity.class);
        MoxoSchemeActivity activity = Robolectric.buildActivity(MoxoSchemeActivity.class, send).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MXStackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BinderPickerFragment.class.getName(), next.getStringExtra("primary_fragment_clazz"));
        List<Uri> held = BinderSdkController.getInstance().getPictureUris();
        BinderSdkController.getInstance().setPictureUris(null);
        return held;
    }

    @Test
    public void sharedTextLinksAndStreamsAreHeldForThePicker() throws Exception {
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Agenda for Monday");
        Uri file = share(text).get(0);
        assertTrue(file.getPath().endsWith(".txt"));
        assertEquals("Agenda for Monday", new String(Files.readAllBytes(new File(file.getPath()).toPath()), StandardCharsets.UTF_8));

        Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.com/doc");
        assertEquals(Arrays.asList(Uri.parse("https://example.com/doc")), share(link));

        ArrayList<Uri> photos = new ArrayList<>(Arrays.asList(Uri.parse("content://media/1"), Uri.parse("content://media/2")));
        Intent many = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
        assertEquals(photos, share(many));
    }
}
