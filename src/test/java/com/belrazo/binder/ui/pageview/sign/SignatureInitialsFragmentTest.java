package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Signing a file from the chat's list of files to sign: the signature drawn on the pad becomes the user's
 * own, and Accept writes the initials and uploads that signature for the current signee; the file's
 * deletion, and no other change to it, is told while signing.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureInitialsFragmentTest {

    @After
    public void tearDown() {
        AnnotationStyle.getInstance().setFontSizeText(null);
    }

    @Test
    public void drawnSignatureIsSavedAsMineAndUploadedForTheSignee() throws Exception {
        MXSignActivity activity = openSigning();

        ((EditText) activity.findViewById(R.id.ab_editText)).setText("AL");
        assertFalse(activity.findViewById(R.id.accept_signature).isEnabled());

        // the signature pad opens for a result; a stroke drawn on it comes back as an image file
        Tap.tap(activity.findViewById(R.id.signature_layout));
        ShadowActivity shadow = shadowOf(activity);
        Intent padIntent = shadow.getNextStartedActivityForResult().intent;
        Activity pad = PagesTestSupport.open(MXStackActivity.class, padIntent);
        Tap.tap(pad.findViewById(R.id.signature_done));
        assertFalse(pad.isFinishing());
        View signatureView = pad.findViewById(R.id.signature_pad);
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 120, 30, 0));
        Tap.tap(pad.findViewById(R.id.signature_done));
        String drawn = shadowOf(pad).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH");
        assertTrue(drawn, new File(drawn).length() > 0);
        shadow.receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        Tap.tap(activity.findViewById(R.id.accept_signature));
        shadowOf(Looper.getMainLooper()).idle();

        String saved = null;
        String initials = null;
        String upload = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            request = request.replace("\\/", "/");
            if (request.contains("UPDATE_ME_UPDATE_SIGNATURE")) {
                saved = request;
            } else if (request.contains("BOARD_REQUEST_SIGNEE_UPDATE")) {
                initials = request;
            } else if (request.contains("BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE")) {
                upload = request;
            }
        }
        assertTrue(String.valueOf(saved), saved != null && saved.contains(drawn));
        assertTrue(String.valueOf(initials), initials != null && initials.contains("\"initials_text\":\"AL\"")
                && initials.contains("S1"));
        assertTrue(String.valueOf(upload), upload != null && upload.contains(drawn));
        assertTrue(activity.isFinishing());
    }

    /** Another signer's change to the file leaves the signing screen open; the file's deletion is told. */
    @Test
    public void onlyTheFilesDeletionIsToldWhileSigning() throws Exception {
        MXSignActivity activity = openSigning();
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "F1", "status", 30);
        ChatTestSupport.push("RETRIEVE_LIST", "\"signatures\"", new JSONObject().put("signatures", new JSONArray()
                .put(new JSONObject().put("id", "F1").put("operation", "UPDATE"))));
        assertNull(ChatTestSupport.alert(activity));

        ChatTestSupport.push("RETRIEVE_LIST", "\"signatures\"", new JSONObject().put("signatures", new JSONArray()
                .put(new JSONObject().put("id", "F1").put("operation", "DELETE"))));
        String told = ChatTestSupport.alert(activity);
        assertTrue(String.valueOf(told), told != null && told.startsWith("File has deleted"));
    }

    private static MXSignActivity openSigning() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putList(board, "pages", new JSONArray().put(new JSONObject().put("id", "P1")));
        ShadowMxBinderSdkCoreWrapper.putList(board, "signee", new JSONArray().put(new JSONObject().put("id", "S1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "name", "lease.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "status", 20);
        ShadowMxBinderSdkCoreWrapper.putList(board, "signatures", new JSONArray().put(new JSONObject().put("id", "F1")));
        // the chat's pending documents list the file; its Sign opens the signing screen
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.user(), "UB1", "user_board_waiting_signatures", 1);
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        Tap.tap(chat.getView().findViewById(R.id.pending_documents_holder));
        MXStackActivity files = ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
        Tap.tap(((ListView) files.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.btn_sign));
        Application app = RuntimeEnvironment.getApplication();
        return PagesTestSupport.open(MXSignActivity.class, shadowOf(app).getNextStartedActivity());
    }
}
