package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Sending a file to sign: a typed email becomes a signer, Continue creates the signees on the
 * file's first page and closes with RESULT_OK; the sent screen's Finish closes its stack.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSignersTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static MXSignActivity open(String fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXSignActivity.class);
        intent.putExtra("primary_fragment_clazz", fragment);
        intent.putExtra("primary_fragment_args", args);
        return PagesTestSupport.open(MXSignActivity.class, intent);
    }

    private static MXSignActivity openSigners() {
        SignatureFile file = new SignatureFile();
        file.setObjectId("B1");
        file.setEntityId("F1");
        SignatureVO vo = new SignatureVO();
        vo.setBoardFile(file);
        Bundle args = new Bundle();
        args.putString("binder_id", "B1");
        args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        return open(SelectSignersFragment.class.getName(), args);
    }

    @Test
    public void typedEmailIsSentAsSigneeOfTheFirstPage() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList("B1", "pages", new JSONArray().put(new JSONObject().put("id", "P1")));
        MXSignActivity activity = openSigners();
        assertFalse(activity.findViewById(R.id.select_signer_continue).isEnabled());

        ((EditText) activity.findViewById(R.id.select_signer_input)).setText("ann@example.com");
        idle();
        RecyclerView suggestions = activity.findViewById(R.id.filter_recyclerview);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView signers = activity.findViewById(R.id.select_signers);
        assertEquals(1, signers.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.select_signer_continue).isEnabled());

        activity.findViewById(R.id.select_signer_continue).performClick();
        idle();

        String create = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("CREATE_SIGNATURE_SIGNEES")) {
                create = request;
            }
        }
        assertTrue(String.valueOf(create), create != null && create.contains("\"email\":\"ann@example.com\"")
                && create.contains("\"object_id\":\"B1\""));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderSwitchSetsSigningInOrderOnTheFile() {
        MXSignActivity activity = openSigners();
        activity.findViewById(R.id.select_signer_switch).performClick();
        activity.findViewById(R.id.select_signer_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder orders = new StringBuilder();
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("UPDATE_BOARD_SIGNATURE") && request.contains("\"item_id\":\"F1\"")) {
                orders.append(request.contains("\"sign_by_order\":true") ? "on " : "off ");
            }
        }
        assertEquals("on off ", orders.toString());
    }

    @Test
    public void finishOnTheSentScreenClosesIt() {
        MXSignActivity activity = open(SignFieldSendFragment.class.getName(), new Bundle());
        activity.findViewById(R.id.send_finish).performClick();
        assertTrue(activity.isFinishing());
    }
}
