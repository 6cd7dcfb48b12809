package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.annotation.shape.ShapeList;

import com.belrazo.binder.ui.annotation.pageview.positioncomment.SvgLayer;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sending a file to sign, from the file in a conversation: the viewer's sign button makes a
 * signature file of it and its signers are picked (two typed emails, Continue creates the signees),
 * a signature field dragged from the sign panel is placed on the page for each signer and goes
 * out assigned to that signer, and Send starts the signing and shows the sent screen, whose Finish closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSignersTest {

    private PagerActivity viewer;
    private ShadowActivity.IntentForResult pick;

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static String sent(String type) {
        String found = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"type\":\"" + type + "\"")) {
                found = request;
            }
        }
        return found;
    }

    private static List<String> all(String type) {
        List<String> found = new ArrayList<>();
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"type\":\"" + type + "\"")) {
                found.add(request);
            }
        }
        return found;
    }

    /** The file F1 opened from the chat's Files tab, the viewer's sign button tapped: the signers screen it starts. */
    private MXSignActivity pickSigners() throws Exception {
        ChatTestSupport.signIn();
        String b = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putList(b, "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putList(b, "pages", new JSONArray().put(new JSONObject().put("id", "P1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "name", "Lease.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "is_server_file", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "P1", "file", "F1");
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "P1", "page_type", 0);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "P1", "width", 400);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "P1", "height", 400);
        viewer = PagesTestSupport.openFromFiles("Lease.pdf");
        Tap.tap(viewer.findViewById(R.id.page_sign));
        idle();
        String created = sent("CREATE_BOARD_SIGNATURE");
        assertTrue(String.valueOf(created), created != null && created.contains("\"original_file\":\"F1\""));
        pick = shadowOf(viewer).getNextStartedActivityForResult();
        return PagesTestSupport.open(MXSignActivity.class, pick.intent);
    }

    /** The page drawn (its real pixels) shows a field at (300, y) in this colour, its signer's avatar near its left. */
    private static void assertFieldShows(View pager, String colour, int y) {
        Bitmap page = drawn(pager);
        assertEquals(Color.parseColor(colour), page.getPixel(405, y));
        assertNotEquals(Color.parseColor(colour), page.getPixel(237, y));
    }

    /** The email of the signer that an ASSIGN_PAGE_SIGNATURE_ELEMENT request gives its field to. */
    private static Object assignee(String request) throws Exception {
        JSONObject assign = new JSONObject(request);
        String file = assign.getString("object_id");
        Object actor = ShadowMxBinderSdkCoreWrapper.getProperty(file, assign.getJSONObject("data").getString("signee_id"), "actor");
        return ShadowMxBinderSdkCoreWrapper.getProperty(file, String.valueOf(actor), "email");
    }

    /** These signers picked by their emails and Continue tapped: back in the viewer, preparing the file for them. */
    private void prepareFor(String... emails) throws Exception {
        MXSignActivity signers = pickSigners();
        for (String email : emails) {
            ((EditText) signers.findViewById(R.id.select_signer_input)).setText(email);
            idle();
            Tap.tap(((RecyclerView) signers.findViewById(R.id.filter_recyclerview)).findViewHolderForAdapterPosition(0).itemView);
            idle();
        }
        Tap.tap(signers.findViewById(R.id.select_signer_continue));
        idle();
        shadowOf(viewer).receiveResult(pick.intent, shadowOf(signers).getResultCode(), shadowOf(signers).getResultIntent());
        idle();
    }

    /** The sign panel's field button of this kind, shown. */
    private View fieldButton(String kind) {
        View button = ((ViewGroup) viewer.findViewById(R.id.sign_field_buttons)).findViewWithTag(kind);
        Tap.assertShows(button);
        return button;
    }

    /** Ann picked as the one signer, the sign panel's field of this kind dragged onto the page at (300, y): the pager. */
    private View placeForAnn(String kind, int y) throws Exception {
        prepareFor("ann@example.com");
        return drop(fieldButton(kind), y);
    }

    /** The sign panel's field button long-pressed and dragged onto the page at (300, y): the pager. */
    private View drop(View button, int y) throws InterruptedException {
        assertTrue(button.performLongClick());
        View pager = viewer.findViewById(R.id.pager);
        ClipData clip = ClipData.newPlainText("field", (String) button.getTag());
        pager.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setLocalState(button).setClipDescription(clip.getDescription()).build());
        pager.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(300).setY(y).setLocalState(button).setClipData(clip).build());
        idle();
        return pager;
    }

    /** The pager drawn at the screen's size: its real pixels. */
    private static Bitmap drawn(View pager) {
        Bitmap page = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        pager.draw(new Canvas(page));
        return page;
    }

    /** How many fields the page's field layer holds. */
    private static int fieldsHeld(View view) throws Exception {
        if (view instanceof SvgLayer) {
            Field shapes = SvgLayer.class.getDeclaredField("elementContainer");
            shapes.setAccessible(true);
            return ((ShapeList) shapes.get(view)).getShapes().size();
        }
        int held = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            held += fieldsHeld(((ViewGroup) view).getChildAt(i));
        }
        return held;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileIsSentToTheSignersPickedWithItsFieldPlaced() throws Exception {
        MXSignActivity signers = pickSigners();
        assertFalse(signers.findViewById(R.id.select_signer_continue).isEnabled());
        RecyclerView picked = signers.findViewById(R.id.select_signers);
        String[] emails = {"ann@example.com", "bob@example.com"};
        for (int i = 0; i < emails.length; i++) {
            Tap.assertShows(signers.findViewById(R.id.select_signer_input));
            ((EditText) signers.findViewById(R.id.select_signer_input)).setText(emails[i]);
            idle();
            RecyclerView suggestions = signers.findViewById(R.id.filter_recyclerview);
            assertEquals(1, suggestions.getAdapter().getItemCount());
            Tap.tap(suggestions.findViewHolderForAdapterPosition(0).itemView);
            idle();
        }
        // each signer picked shows in the signers list
        for (int i = 0; i < emails.length; i++) {
            RecyclerView.ViewHolder row = picked.findViewHolderForAdapterPosition(i);
            assertTrue(emails[i] + " has no row shown", row != null);
            Tap.assertShows(row.itemView.findViewById(R.id.user_email));
        }
        Tap.tap(signers.findViewById(R.id.select_signer_continue));
        idle();
        String signees = sent("CREATE_SIGNATURE_SIGNEES");
        assertTrue(String.valueOf(signees), signees != null && signees.contains("\"email\":\"ann@example.com\"")
                && signees.contains("\"email\":\"bob@example.com\""));
        assertEquals(Activity.RESULT_OK, shadowOf(signers).getResultCode());
        assertTrue(signers.isFinishing());
        shadowOf(viewer).receiveResult(pick.intent, shadowOf(signers).getResultCode(), shadowOf(signers).getResultIntent());
        idle();

        // the sign panel's bottom bar takes the viewer's toolbar's place; no annotating's Done shows
        assertFalse(viewer.findViewById(R.id.page_detail_main_toolbar).isShown());
        assertFalse(viewer.findViewById(R.id.page_annotation_done).isShown());
        // for each signer, named on the sign bar (a tap on the name goes on to the next), the sign
        // panel's signature field dragged onto the page: at (300, 700), then at (300, 900); it
        // shows there in the signer's colour (its avatar in the middle), held, and still once the
        // next signer is taken, when it is saved and the page holds it once
        String[] colours = viewer.getResources().getStringArray(R.array.signer_color);
        ViewGroup fields = viewer.findViewById(R.id.sign_field_buttons);
        assertEquals(5, fields.getChildCount());
        for (int i = 0; i < emails.length; i++) {
            assertEquals(emails[i], ((TextView) viewer.findViewById(R.id.tv_signing_title)).getText().toString());
            View pager = drop(fields.getChildAt(0), 700 + 200 * i);
            assertFieldShows(pager, colours[i], 700 + 200 * i);
            Tap.tap(viewer.findViewById(R.id.sign_title_container));
            idle();
            assertFieldShows(pager, colours[i], 700 + 200 * i);
            assertEquals(i + 1, fieldsHeld(pager));
        }

        // Send: both fields are saved on the page, each given to the signer it was placed for, and the signing starts
        Tap.tap(viewer.findViewById(R.id.actionbar_view).findViewById(R.id.btn_right_text));
        idle();
        List<String> created = all("CREATE_PAGE_SIGNATURE_ELEMENT");
        assertEquals(String.valueOf(created), 2, created.size());
        for (String field : created) {
            assertTrue(field, field.contains("\"item_id\":\"P1\"") && field.contains("\"type\":60"));
        }
        List<String> assigned = all("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        assertEquals(String.valueOf(assigned), 2, assigned.size());
        for (int i = 0; i < emails.length; i++) {
            assertEquals(emails[i], assignee(assigned.get(i)));
        }
        assertFalse(new JSONObject(assigned.get(0)).getString("item_id").equals(new JSONObject(assigned.get(1)).getString("item_id")));
        String start = sent("START_SIGNATURE");
        assertTrue(String.valueOf(start), start != null && start.contains("\"item_id\":\"S"));
        Intent sentScreen = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SignFieldSendFragment.class.getName(), sentScreen.getStringExtra("primary_fragment_clazz"));
        assertTrue(viewer.isFinishing());

        MXSignActivity done = PagesTestSupport.open(MXSignActivity.class, sentScreen);
        Tap.tap(done.findViewById(R.id.send_finish));
        assertTrue(done.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placedDateFieldShowsItsLabelInsideIt() throws Exception {
        View pager = placeForAnn("date", 900);
        // along the drawn field's middle: its fill, the signer's avatar, its fill again, then its
        // white label, which ends before the field's right edge
        int fill = Color.parseColor(viewer.getResources().getStringArray(R.array.signer_color)[0]);
        Bitmap page = drawn(pager);
        int x = 0;
        while (x < 1080 && page.getPixel(x, 900) != fill) x++;
        while (x < 1080 && page.getPixel(x, 900) == fill) x++;
        while (x < 1080 && page.getPixel(x, 900) != fill) x++;
        int right = 1079;
        while (right > x && page.getPixel(right, 900) != fill) right--;
        int label = 0;
        boolean edge = true;
        for (int y = 890; y <= 910; y++) {
            for (int i = x; i < right; i++) {
                label += page.getPixel(i, y) == Color.WHITE ? 1 : 0;
            }
            edge &= page.getPixel(right - 1, y) == fill;
        }
        assertTrue("the Date field shows no label beside its avatar", label > 0);
        assertTrue("the Date field's label runs past its right edge", edge);
    }

    /**
     * Preparing for Ann and Bob, a Signature field dropped for Ann opens no signature pad, and a
     * Date field dropped for Bob goes out on Send without a date, assigned to Bob.
     */
    @Test
    public void droppedFieldsGoOutEmptyForTheirSigners() throws Exception {
        prepareFor("ann@example.com", "bob@example.com");
        // the screens started so far set aside: a pad would be the one started next
        while (shadowOf(viewer).getNextStartedActivityForResult() != null) {
        }
        drop(fieldButton("signature"), 700);
        assertTrue("a signature pad opened", shadowOf(viewer).getNextStartedActivityForResult() == null);
        Tap.tap(viewer.findViewById(R.id.sign_title_container));
        idle();
        drop(fieldButton("date"), 900);
        Tap.tap(viewer.findViewById(R.id.actionbar_view).findViewById(R.id.btn_right_text));
        idle();
        List<String> created = all("CREATE_PAGE_SIGNATURE_ELEMENT");
        assertEquals(String.valueOf(created), 2, created.size());
        String date = new JSONObject(created.get(1)).getJSONObject("data").getString("svg_tag");
        assertTrue("the Date field went out dated: " + date, date.startsWith("<textArea") && date.endsWith("></textArea>"));
        List<String> assigned = all("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        assertEquals(String.valueOf(assigned), 2, assigned.size());
        assertEquals("bob@example.com", assignee(assigned.get(1)));
    }

    /**
     * Preparing for Ann, a Signature field dropped at (300, 700) and another at (300, 1100): the
     * Remove menu shows under the second field, and its Remove leaves only the first to go out on Send.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void removeMenuShowsUnderTheFieldJustDroppedAndRemovesIt() throws Exception {
        prepareFor("ann@example.com");
        int fill = Color.parseColor(viewer.getResources().getStringArray(R.array.signer_color)[0]);
        Rect first = fieldDrawn(drop(fieldButton("signature"), 700), fill);
        View pager = drop(fieldButton("signature"), 1100);
        Rect both = fieldDrawn(pager, fill);
        Rect second = new Rect(both.left, both.bottom - first.height(), both.right, both.bottom);
        // the menu's Remove shows just under the second field (the pager fills the screen), not under the first
        View remove = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete);
        Tap.assertShows(remove);
        int[] at = new int[2];
        remove.getLocationOnScreen(at);
        Rect menu = new Rect(at[0], at[1], at[0] + remove.getWidth(), at[1] + remove.getHeight());
        assertTrue("Remove shows at " + menu + ", the first field is at " + first + ", the second at " + second,
                menu.top >= second.bottom && menu.top < second.bottom + 50 && second.contains(menu.centerX(), second.centerY()));
        Tap.tap(remove);
        idle();
        assertTrue("the second field still shows", fieldDrawn(pager, fill).bottom < second.top);

        // Send: only the first field goes out, at its spot (page y 85; the second was at about 233), for Ann
        Tap.tap(viewer.findViewById(R.id.actionbar_view).findViewById(R.id.btn_right_text));
        idle();
        List<String> created = all("CREATE_PAGE_SIGNATURE_ELEMENT");
        assertEquals(String.valueOf(created), 1, created.size());
        String field = new JSONObject(created.get(0)).getJSONObject("data").getString("svg_tag");
        assertTrue(field, field.contains(" y=\"85\" "));
        List<String> assigned = all("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        assertEquals(String.valueOf(assigned), 1, assigned.size());
        assertEquals("ann@example.com", assignee(assigned.get(0)));
    }

    @Test
    public void orderSwitchSetsSigningInOrderOnTheFile() throws Exception {
        MXSignActivity signers = pickSigners();
        Tap.tap(signers.findViewById(R.id.select_signer_switch));
        Tap.tap(signers.findViewById(R.id.select_signer_switch));
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder orders = new StringBuilder();
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("UPDATE_BOARD_SIGNATURE") && request.contains("\"item_id\":\"S")) {
                orders.append(request.contains("\"sign_by_order\":true") ? "on " : "off ");
            }
        }
        assertEquals("on off ", orders.toString());
    }

    /**
     * Preparing, the field placed on the page follows a finger's drag to its new spot, held or
     * once the next signer is taken, and a drag on its top-right handle resizes it from that corner.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placedFieldIsMovedAndResizedByDrags() throws Exception {
        View pager = placeForAnn("signature", 700);
        int fill = Color.parseColor(viewer.getResources().getStringArray(R.array.signer_color)[0]);
        Rect placed = fieldDrawn(pager, fill);

        // held, the field dragged from inside it 300 px right and down is drawn there
        drag(placed.left + 10, placed.centerY(), placed.left + 310, placed.centerY() + 300);
        Rect moved = fieldDrawn(pager, fill);
        assertEquals(new Rect(placed.left + 300, placed.top + 300, placed.right + 300, placed.bottom + 300), moved);
        // its top-right handle dragged up and right: it grows from there, its bottom-left corner stays
        drag(moved.right, moved.top, moved.right + 100, moved.top - 50);
        Rect resized = fieldDrawn(pager, fill);
        assertEquals(new Rect(moved.left, moved.top - 50, resized.right, moved.bottom), resized);
        assertTrue(resized + " is no wider than " + moved, resized.right > moved.right + 50);
        // committed once the next signer is taken, it still follows a drag
        Tap.tap(viewer.findViewById(R.id.sign_title_container));
        idle();
        Rect committed = fieldDrawn(pager, fill);
        drag(committed.left + 10, committed.centerY(), committed.left - 90, committed.centerY() - 200);
        assertEquals(new Rect(committed.left - 100, committed.top - 200, committed.right - 100, committed.bottom - 200),
                fieldDrawn(pager, fill));
    }

    /**
     * Preparing for Ann and Bob, with Ann's field placed and Bob taken next, a tap on Ann's field
     * makes her the active signer again: the sign bar names her, and a Date field dropped next goes
     * out assigned to her.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnAnotherSignersFieldMakesThemTheSignerTheBarNames() throws Exception {
        prepareFor("ann@example.com", "bob@example.com");
        View pager = drop(fieldButton("signature"), 700);
        Tap.tap(viewer.findViewById(R.id.sign_title_container));
        idle();
        assertEquals("bob@example.com", ((TextView) viewer.findViewById(R.id.tv_signing_title)).getText().toString());
        Rect ann = fieldDrawn(pager, Color.parseColor(viewer.getResources().getStringArray(R.array.signer_color)[0]));
        drag(ann.centerX(), ann.centerY(), ann.centerX(), ann.centerY());
        assertEquals("ann@example.com", ((TextView) viewer.findViewById(R.id.tv_signing_title)).getText().toString());

        drop(fieldButton("date"), 1100);
        Tap.tap(viewer.findViewById(R.id.actionbar_view).findViewById(R.id.btn_right_text));
        idle();
        List<String> assigned = all("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        assertEquals(String.valueOf(assigned), 2, assigned.size());
        for (String field : assigned) {
            assertEquals(field, "ann@example.com", assignee(field));
        }
    }

    /** A finger put down on the screen at (x0, y0), moved in 10 px steps to (x1, y1) and lifted there. */
    private void drag(float x0, float y0, float x1, float y1) throws InterruptedException {
        View screen = viewer.getWindow().getDecorView();
        int steps = (int) Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 10;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps + 10, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** Where the page drawn (its real pixels) shows the field in this fill, between the bars. */
    private static Rect fieldDrawn(View pager, int fill) {
        Bitmap page = drawn(pager);
        Rect field = null;
        for (int y = 420; y < 1500; y++) {
            for (int x = 0; x < 1080; x++) {
                if (page.getPixel(x, y) == fill && field == null) {
                    field = new Rect(x, y, x, y);
                } else if (page.getPixel(x, y) == fill) {
                    field.union(x, y);
                }
            }
        }
        return field;
    }
}
