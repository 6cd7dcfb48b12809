package com.belrazo.binder.ui.annotation.pageview.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Placing sign fields on a page: the sign panel's checkbox field dropped on the page is saved on
 * it square, though its button is not square (a signature field is in SignDocumentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SignFieldToolTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void aDroppedCheckboxFieldIsSavedSquare() throws Exception {
        ChatTestSupport.signIn();
        String b = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putList(b, "signatures", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putList(b, "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "name", "lease.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "P1", "page_type", 0);
        PagerActivity viewer = PagesTestSupport.openFromFiles("Signature Files", "lease.pdf");
        View pager = viewer.findViewById(R.id.pager);

        ViewGroup buttons = (ViewGroup) viewer.findViewById(R.id.sign_field_buttons);
        View checkbox = buttons.findViewWithTag("checkbox");
        // the button is not square
        assertTrue(checkbox.getHeight() != checkbox.getWidth());
        assertTrue(checkbox.performLongClick());
        ClipData clip = ClipData.newPlainText("field", "checkbox");
        pager.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setLocalState(checkbox).setClipDescription(clip.getDescription()).build());
        pager.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(300).setY(200)
                .setLocalState(checkbox).setClipData(clip).build());
        idle();

        // in the sign panel's fill mode the dropped field is saved on the page at once
        String created = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("CREATE_PAGE_SIGNATURE_ELEMENT")) {
                created = request;
            }
        }
        assertTrue(String.valueOf(created), created != null && created.contains("\"item_id\":\"P1\"")
                && created.contains("\"type\":100"));
        Matcher size = Pattern.compile("width=\\\\\"([0-9.]+)\\\\\" height=\\\\\"([0-9.]+)\\\\\"").matcher(created);
        assertTrue(created, size.find());
        assertTrue(created, Float.parseFloat(size.group(1)) > 0);
        assertEquals(size.group(1), size.group(2));
    }
}
