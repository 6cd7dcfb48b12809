package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.annotation.shape.DrawableElement;
import app.annotation.shape.SignShape;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.DrawLayer;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Signing a document in the viewer (a signature file opened to sign, with no field of mine): the
 * sign panel's signature field dropped on the file's page takes the dropped rectangle, the
 * signature pad opens, the drawn signature fills the field, and Finish saves it as a signature
 * element of that page.
 */
@RunWith(RobolectricTestRunner.class)
public class SignDocumentTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void droppedSignatureFieldIsSignedAndSavedOnThePage() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList("B1", "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putList("B1", "F1", "pages", new JSONArray().put(new JSONObject().put("id", "P1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "P1", "file", "F1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "P1", "page_type", 0);
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        SignatureFile file = new SignatureFile();
        file.setObjectId("B1");
        file.setEntityId("F1");

        Activity files = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.openSignatureFile(files, binder, file, false);
        PagerActivity viewer = PagesTestSupport.open(PagerActivity.class, shadowOf(files).getNextStartedActivity());
        idle();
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

        // with no signature of mine yet, the pad opens; the stroke drawn there fills the field
        ShadowActivity.IntentForResult padRequest = shadowOf(viewer).getNextStartedActivityForResult();
        Activity pad = PagesTestSupport.open(MXStackActivity.class, padRequest.intent);
        View signatureView = pad.findViewById(R.id.signature_pad);
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 120, 30, 0));
        Tap.tap(pad.findViewById(R.id.signature_done));
        shadowOf(viewer).receiveResult(padRequest.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        idle();

        // Finish on the sign panel saves the signed field
        Tap.tap(viewer.findViewById(R.id.actionbar_view).findViewById(R.id.btn_right_text));
        idle();

        String created = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("CREATE_PAGE_SIGNATURE_ELEMENT")) {
                created = request;
            }
        }
        assertTrue(String.valueOf(created), created != null && created.contains("\"item_id\":\"P1\"")
                && created.contains("\"type\":60") && created.contains("<image "));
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
