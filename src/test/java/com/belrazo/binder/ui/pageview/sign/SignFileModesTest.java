package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.signature.SignatureDetailFragment;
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

import java.time.Duration;

/**
 * A signature file opened in the viewer's other modes: to go on preparing it, from the chat's
 * documents to sign (the file's SIGN), its signers picked in the sign panel by a tap on the name,
 * with the field buttons; or with its comments opened, from a message in the file's thread
 * (Write a reply).
 */
@RunWith(RobolectricTestRunner.class)
public class SignFileModesTest {
    private static final String BOARD_ID = ChatTestSupport.BOARD_ID;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "files", new JSONArray().put(new JSONObject().put("id", "S1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "S1", "name", "lease.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "S1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "page_type", 0);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void preparingGoesOnWithTheFilesSignerAndTheFieldButtons() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "signee", new JSONArray().put(new JSONObject().put("id", "SR1"))
                .put(new JSONObject().put("id", "SR2")));
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "SR1", "actor", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "U2", "email", "ann@example.com");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "U2", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "SR2", "actor", "U3");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "U3", "email", "bob@example.com");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "U3", "first_name", "Bob");
        // the file is still being prepared (status 10), listed among the documents to sign
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "S1", "status", 10);
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "signatures", new JSONArray().put(new JSONObject().put("id", "S1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.user(), "UB1", "user_board_waiting_signatures", 1);

        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        Tap.tap(chat.getView().findViewById(R.id.pending_documents_holder));
        MXStackActivity files = ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
        ListView list = (ListView) files.findViewById(android.R.id.list);
        Tap.assertShows(list);
        Tap.tap(list.getChildAt(0).findViewById(R.id.btn_sign));
        PagerActivity viewer = PagesTestSupport.open(PagerActivity.class, shadowOf(files).getNextStartedActivity());
        idle();

        View bar = viewer.findViewById(R.id.actionbar_view);
        assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());
        assertEquals(viewer.getString(R.string.Send), ((TextView) bar.findViewById(R.id.btn_right_text)).getText().toString());
        String signer = ((TextView) bar.findViewById(R.id.tv_signing_title)).getText().toString();
        assertTrue(signer, signer.contains("Ann") || signer.contains("ann@example.com"));
        assertEquals(5, ((ViewGroup) viewer.findViewById(R.id.sign_field_buttons)).getChildCount());

        // a tap on the signer's name goes to the next signer
        Tap.tap(bar.findViewById(R.id.sign_title_container));
        String next = ((TextView) bar.findViewById(R.id.tv_signing_title)).getText().toString();
        assertTrue(next, next.contains("Bob") || next.contains("bob@example.com"));
    }

    @Test
    public void commentsOpenWithTheFile() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "S1", "flow", "FL1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "FL1", "base_object_type", 50);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "FL1", "base_object", "S1");
        ChatTestSupport.textMessage("FFL1", "CFL1", "text", "about the file");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "FFL1", "flow", "FL1");
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "FFL1")));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        ChatTestSupport.choose(ChatTestSupport.longPress(list, 0).get(102));
        PagerActivity viewer = PagesTestSupport.open(PagerActivity.class, shadowOf(chat.getActivity()).getNextStartedActivity());
        idle();

        Intent comments = shadowOf(viewer).getNextStartedActivity();
        assertEquals(HalfFlowDetailActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(SignatureDetailFragment.class.getName(), comments.getStringExtra("primary_fragment_clazz"));
    }
}
