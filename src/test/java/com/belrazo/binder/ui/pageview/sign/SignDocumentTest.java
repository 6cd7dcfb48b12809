package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.annotation.shape.DrawableElement;
import app.annotation.shape.SignShape;

import com.belrazo.binder.ui.annotation.pageview.positioncomment.DrawLayer;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Signing a document in the viewer, opened to sign from the conversation's Files tab (Signature
 * Files, the file's row). With no field of mine, the sign panel's signature field dropped on the
 * file's page takes the dropped rectangle, the signature pad opens, the drawn signature fills the
 * field, and Finish saves it as a signature element of that page. With a field of mine, Next
 * reaches it, the pad signs it and Finish submits.
 */
@RunWith(RobolectricTestRunner.class)
public class SignDocumentTest {
    private static final String B = ChatTestSupport.BOARD_ID;

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** The signature file F1 of the chat's conversation, among its files, with its page P1. */
    @Before
    public void setUp() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putList(B, "signatures", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putList(B, "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "F1", "name", "lease.pdf");
        ShadowMxBinderSdkCoreWrapper.putList(B, "F1", "pages", new JSONArray().put(new JSONObject().put("id", "P1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "P1", "file", "F1");
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "P1", "page_type", 0);
    }

    @Test
    public void droppedSignatureFieldIsSignedAndSavedOnThePage() throws Exception {
        PagerActivity viewer = PagesTestSupport.openFromFiles("Signature Files", "lease.pdf");
        View pager = viewer.findViewById(R.id.pager);

        // the sign panel's signature field, dragged onto the page at (300, 200): the field has
        // the button's size, centred there
        View button = ((ViewGroup) viewer.findViewById(R.id.sign_field_buttons)).getChildAt(0);
        int width = button.getWidth();
        int height = button.getHeight();
        assertTrue(button.performLongClick());
        ClipData clip = ClipData.newPlainText("field", "signature");
        pager.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setLocalState(button).setClipDescription(clip.getDescription()).build());
        pager.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(300).setY(200)
                .setLocalState(button).setClipData(clip).build());
        DrawableElement field = (DrawableElement) ((DrawLayer) find(pager, DrawLayer.class)).getCurrentSvgElement();
        assertTrue(field instanceof SignShape);
        assertTrue(width > 0 && height > 0);
        assertEquals(300 - width / 2, field.getLeft(), 0f);
        assertEquals(200 - height / 2, field.getTop(), 0f);
        assertEquals(width, field.getWidth(), 0f);
        assertEquals(height, field.getHeight(), 0f);

        // with no signature of mine yet, the pad opens, the one screen started since the viewer;
        // the stroke drawn there fills the field
        signOnThePad(viewer);
        assertEquals(viewer.getComponentName(), shadowOf(viewer).getNextStartedActivityForResult().intent.getComponent());

        // Finish on the sign panel saves the signed field
        finish(viewer);
        String created = lastRequest("CREATE_PAGE_SIGNATURE_ELEMENT");
        assertTrue(String.valueOf(created), created != null && created.contains("\"item_id\":\"P1\"")
                && created.contains("\"type\":60") && created.contains("<image "));
    }

    /**
     * My signee SR1 has the signature field E1 on P1: Finish with E1 unsigned submits nothing; Next
     * selects E1, a tap on it opens the pad, and Finish with E1 signed where it stood submits the file.
     */
    @Test
    public void myAssignedFieldIsSignedAndSubmitted() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "P1", "width", 400);
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "P1", "height", 400);
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "F1", "my_signee", "SR1");
        ShadowMxBinderSdkCoreWrapper.putList(B, "F1", "signee", new JSONArray().put(new JSONObject().put("id", "SR1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "SR1", "actor", "U1");
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "SR1", "elements_count", 1);
        ShadowMxBinderSdkCoreWrapper.putList(B, "SR1", "elements", new JSONArray().put(new JSONObject().put("id", "E1")));
        ShadowMxBinderSdkCoreWrapper.putList(B, "P1", "elements", new JSONArray().put(new JSONObject().put("id", "E1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "E1", "svg_tag", "<image x=\"100\" y=\"100\" width=\"200\" "
                + "height=\"80\" preserveAspectRatio=\"none\" transform=\"rotate(0, 200, 140)\" xlink:href=\"\"/>");
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "E1", "svg_tag_type", 60);
        ShadowMxBinderSdkCoreWrapper.putProperty(B, "E1", "element_signature_signee", "SR1");
        PagerActivity viewer = PagesTestSupport.openFromFiles("Signature Files", "lease.pdf");
        finish(viewer);
        assertNull(lastRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS"));

        Tap.tap(viewer.findViewById(R.id.btn_next_sign));
        idle();
        View pager = viewer.findViewById(R.id.pager);
        RectF field = ((DrawLayer) find(pager, DrawLayer.class)).getCurrentSvgElement().getBounds();
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, field.centerX(), field.centerY(), 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, field.centerX(), field.centerY(), 0));
        idle();
        signOnThePad(viewer);
        finish(viewer);
        String signed = lastRequest("LOCAL_UPDATE_SIGNATURE_ELEMENT");
        assertTrue(signed, signed.contains("x=\\\"100\\\" y=\\\"100\\\"") && signed.contains("\"is_signed\":true"));
        String submitted = lastRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS");
        assertTrue(String.valueOf(submitted), submitted != null && submitted.contains("\"item_id\":\"F1\""));
        String drawn = signed.replaceAll("(?s).*xlink:href=\\\\\"([^\\\\]+).*", "$1");
        String uploaded = lastRequest("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");
        assertTrue(String.valueOf(uploaded), uploaded != null && uploaded.contains("\"resource_name\":\"" + drawn + "\"")
                && uploaded.matches("(?s).*\"resource_path\":\"[^\"]*/" + drawn + "\".*"));
    }

    /** The signature pad the viewer opened: a stroke, then Done, back to the viewer. */
    private static void signOnThePad(Activity viewer) throws Exception {
        ShadowActivity.IntentForResult padRequest = shadowOf(viewer).getNextStartedActivityForResult();
        Activity pad = PagesTestSupport.open(MXStackActivity.class, padRequest.intent);
        View signatureView = pad.findViewById(R.id.signature_pad);
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 120, 30, 0));
        Tap.tap(pad.findViewById(R.id.signature_done));
        shadowOf(viewer).receiveResult(padRequest.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        idle();
    }

    /** Finish on the sign panel's bar. */
    private static void finish(Activity viewer) throws Exception {
        Tap.tap(viewer.findViewById(R.id.actionbar_view).findViewById(R.id.btn_right_text));
        idle();
    }

    private static String lastRequest(String type) {
        String found = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"" + type + "\"")) {
                found = request;
            }
        }
        return found;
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
}
