package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Signing as a guest: initials and a drawn signature enable Accept, which writes the initials
 * and then uploads the signature for the current signee.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureInitialsFragmentTest {

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
        AnnotationStyle.getInstance().setFontSizeText(null);
    }

    @Test
    public void initialsAndSignatureAreSavedForTheSignee() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        ShadowMxBinderSdkCoreWrapper.putList("B1", "pages", new JSONArray().put(new JSONObject().put("id", "P1")));
        ShadowMxBinderSdkCoreWrapper.putList("B1", "signee", new JSONArray().put(new JSONObject().put("id", "S1")));

        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        TaskVO requester = new TaskVO();
        requester.setBinder(binder);
        SignatureFile file = new SignatureFile();
        file.setObjectId("B1");
        file.setEntityId("F1");
        SignatureVO fileVO = new SignatureVO();
        fileVO.setBoardFile(file);
        Bundle args = new Bundle();
        args.putParcelable("BinderObjectVO", Parcels.wrap(requester));
        args.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
        args.putBoolean("key_anonymous_sign", true);
        args.putBoolean("key_sign_now", true);
        Application app = RuntimeEnvironment.getApplication();
        ToastUtil.startActivityWithFragment(app, MXSignActivity.class, SignatureInitialsFragment.class.getName(), args);
        Intent intent = shadowOf(app).getNextStartedActivity();

        MXSignActivity activity = PagesTestSupport.open(MXSignActivity.class, intent);

        ((EditText) activity.findViewById(R.id.ab_editText)).setText("AL");
        assertFalse(activity.findViewById(R.id.accept_signature).isEnabled());

        // the signature pad opens for a result and hands back the drawn image
        activity.findViewById(R.id.signature_layout).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pad = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pad, Activity.RESULT_OK, new Intent().putExtra("KEY_SIGN_FILE_PATH", "/tmp/sign.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.accept_signature).isEnabled());

        activity.findViewById(R.id.accept_signature).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String initials = null;
        String upload = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("BOARD_REQUEST_SIGNEE_UPDATE")) {
                initials = request;
            } else if (request.contains("BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE")) {
                upload = request;
            }
        }
        assertTrue(String.valueOf(initials), initials != null && initials.contains("\"initials_text\":\"AL\"")
                && initials.contains("S1"));
        assertTrue(String.valueOf(upload), upload != null && upload.replace("\\/", "/").contains("/tmp/sign.png"));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }
}
