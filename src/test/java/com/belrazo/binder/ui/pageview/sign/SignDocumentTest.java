package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.annotation.shape.DrawableElement;
import app.annotation.shape.SignShape;

import com.belrazo.binder.ui.annotation.pageview.positioncomment.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.widget.TextAnnotationEditor;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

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
    private static final String BOARD_ID = ChatTestSupport.BOARD_ID;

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
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "signatures", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "name", "lease.pdf");
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "F1", "pages", new JSONArray().put(new JSONObject().put("id", "P1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "file", "F1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "page_type", 0);
    }

    @Test
    public void droppedSignatureFieldIsSignedAndSavedOnThePage() throws Exception {
        PagerActivity viewer = PagesTestSupport.openFromFiles("Signature Files", "lease.pdf");
        View pager = viewer.findViewById(R.id.pager);

        // the sign panel's signature field, dragged onto the page at (300, 200): the field has
        // the button's size, centred there
        View button = viewer.findViewById(R.id.sign_field_buttons).findViewWithTag("signature");
        int width = button.getWidth();
        int height = button.getHeight();
        dropField(viewer, "signature", 300, 200);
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

    /** The pad's red swatch, the third of its colour row, tapped before the stroke: the signature saved is red. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSignatureIsDrawnInTheColourPickedOnThePad() throws Exception {
        PagerActivity viewer = PagesTestSupport.openFromFiles("Signature Files", "lease.pdf");
        dropField(viewer, "signature", 300, 200);
        Activity pad = PagesTestSupport.open(MXStackActivity.class, shadowOf(viewer).getNextStartedActivityForResult().intent);
        Tap.tap(((ViewGroup) ((ViewGroup) pad.findViewById(R.id.signature_pen_panel)).getChildAt(1)).getChildAt(2));
        View signatureView = pad.findViewById(R.id.signature_pad);
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 120, 30, 0));
        Tap.tap(pad.findViewById(R.id.signature_done));
        Bitmap drawn = BitmapFactory.decodeFile(shadowOf(pad).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH"));
        boolean red = false;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int c = drawn.getPixel(x, y);
                red |= Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
            }
        }
        assertTrue("no red ink", red);
    }

    /**
     * My signee SR1 has the signature field E1 on P1: Finish with E1 unsigned submits nothing; Next
     * selects E1, a tap on it opens the pad, and Finish with E1 signed where it stood submits the file.
     */
    @Test
    public void myAssignedFieldIsSignedAndSubmitted() throws Exception {
        myField("<image x=\"100\" y=\"100\" width=\"200\" height=\"80\" preserveAspectRatio=\"none\" "
                + "transform=\"rotate(0, 200, 140)\" xlink:href=\"\"/>", 60);
        PagerActivity viewer = PagesTestSupport.openFromFiles("Signature Files", "lease.pdf");
        finish(viewer);
        assertNull(lastRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS"));

        tapNextField(viewer);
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

    /**
     * My signee SR1 has the Text field E1 on P1: Finish with E1 empty fails and submits nothing;
     * Next selects E1, a tap on it opens its editor, the text typed there is kept with Done, and
     * Finish submits the file with E1 holding the text.
     */
    @Test
    public void myAssignedTextFieldIsTypedAndSubmitted() throws Exception {
        myField("<textArea x=\"100\" y=\"100\" width=\"200\" height=\"40\" "
                + "style=\"fill:rgb(0,0,0);font-family:sans-serif;font-size:16\"></textArea>", 90);
        PagerActivity viewer = PagesTestSupport.openFromFiles("Signature Files", "lease.pdf");
        finish(viewer);
        assertNull(lastRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS"));
        assertEquals(viewer.getString(R.string.Failed), ShadowToast.getTextOfLatestToast());

        typeInTheEditor(tapNextField(viewer), "Ann Lee");
        finish(viewer);
        String typed = lastRequest("LOCAL_UPDATE_SIGNATURE_ELEMENT");
        assertTrue(String.valueOf(typed), typed != null && typed.contains("Ann Lee") && typed.contains("\"is_signed\":true"));
        String submitted = lastRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS");
        assertTrue(String.valueOf(submitted), submitted != null && submitted.contains("\"item_id\":\"F1\""));
    }

    /**
     * My signee SR1 has no field on the file, so I place my own: a Signature dropped on the page
     * and signed on the pad, a Date, and a Text field, whose editor shows at the drop; the keyboard
     * types into it and its Done key closes it. Finish submits the file, each field signed and the
     * typed text sent with the Text field.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myOwnSignatureDateAndTypedTextFieldsAreSubmitted() throws Exception {
        mySignee();
        PagerActivity viewer = PagesTestSupport.openFromFiles("Signature Files", "lease.pdf");
        dropField(viewer, "signature", 540, 700);
        signOnThePad(viewer);
        dropField(viewer, "date", 540, 900);
        dropField(viewer, "text", 540, 1100);
        typeInTheEditor(viewer.findViewById(R.id.pager), "Apt 4B");
        // the page drawn shows the three fields: the signed signature, the date and the typed text
        View pager = viewer.findViewById(R.id.pager);
        Bitmap page = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
        pager.draw(new Canvas(page));
        assertTrue("no signature shows", inkAt(page, viewer, "signature", 540, 700));
        assertTrue("no date shows", inkAt(page, viewer, "date", 540, 900));
        assertTrue("no text shows", inkAt(page, viewer, "text", 540, 1100));
        finish(viewer);

        int updates = 0;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"UPDATE_PAGE_SIGNATURE_ELEMENT\"")) {
                assertTrue(request, request.contains("\"is_signed\":true"));
                updates++;
            }
        }
        assertEquals(3, updates);
        String created = lastRequest("CREATE_PAGE_SIGNATURE_ELEMENT");
        assertTrue(created, created.contains("\"type\":90") && created.contains(">Apt 4B<"));
        assertTrue(lastRequest("UPDATE_PAGE_SIGNATURE_ELEMENT").contains(">Apt 4B<"));
        String submitted = lastRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS");
        assertTrue(String.valueOf(submitted), submitted != null && submitted.contains("\"item_id\":\"F1\""));
    }

    /** Next on the sign bar, then a finger's tap on the field it selects; gives the pager. */
    private static View tapNextField(Activity viewer) throws Exception {
        Tap.tap(viewer.findViewById(R.id.btn_next_sign));
        idle();
        View pager = viewer.findViewById(R.id.pager);
        RectF field = ((DrawLayer) find(pager, DrawLayer.class)).getCurrentSvgElement().getBounds();
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, field.centerX(), field.centerY(), 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, field.centerX(), field.centerY(), 0));
        idle();
        return pager;
    }

    /** The text editor shows on the page; the keyboard types into it and its Done key closes it. */
    private static void typeInTheEditor(View pager, String text) throws Exception {
        View editor = find(pager, TextAnnotationEditor.class);
        assertTrue("no text editor shows", editor != null && editor.isShown());
        InputConnection keyboard = editor.onCreateInputConnection(new EditorInfo());
        keyboard.commitText(text, 1);
        keyboard.performEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** My signee SR1 (mySignee) has one field on P1, E1, of this svg tag and type. */
    private static void myField(String svgTag, int type) throws Exception {
        mySignee();
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "SR1", "elements_count", 1);
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "SR1", "elements", new JSONArray().put(new JSONObject().put("id", "E1")));
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "P1", "elements", new JSONArray().put(new JSONObject().put("id", "E1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "E1", "svg_tag", svgTag);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "E1", "svg_tag_type", type);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "E1", "element_signature_signee", "SR1");
    }

    /** My signee SR1 on F1, whose page P1 is 400 by 400. */
    private static void mySignee() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "width", 400);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "height", 400);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "my_signee", "SR1");
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "F1", "signee", new JSONArray().put(new JSONObject().put("id", "SR1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "SR1", "actor", "U1");
    }

    /** The sign panel's field button of this kind, long pressed and dropped on the page at (x, y). */
    private static void dropField(Activity viewer, String kind, int x, int y) throws Exception {
        View pager = viewer.findViewById(R.id.pager);
        View button = viewer.findViewById(R.id.sign_field_buttons).findViewWithTag(kind);
        assertTrue(button.performLongClick());
        ClipData clip = ClipData.newPlainText("field", kind);
        pager.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setLocalState(button).setClipDescription(clip.getDescription()).build());
        pager.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(x).setY(y)
                .setLocalState(button).setClipData(clip).build());
        idle();
    }

    /** Whether the drawn page has ink (dark pixels) where the field button of this kind, dropped at (x, y), put its field. */
    private static boolean inkAt(Bitmap page, Activity viewer, String kind, int x, int y) {
        View button = viewer.findViewById(R.id.sign_field_buttons).findViewWithTag(kind);
        for (int i = x - button.getWidth() / 2; i < x + button.getWidth() / 2; i++) {
            for (int j = y - button.getHeight() / 2; j < y + button.getHeight() / 2; j++) {
                if (Color.luminance(page.getPixel(i, j)) < 0.1f) {
                    return true;
                }
            }
        }
        return false;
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
