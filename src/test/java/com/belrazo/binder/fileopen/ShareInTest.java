package com.belrazo.binder.fileopen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Sharing a file into the app: the file shared from another app is uploaded into the conversation the user picks. */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void aSharedFileIsUploadedIntoThePickedConversation() throws Exception {
        ChatTestSupport.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB2", "board_id", "B2");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB2", "access_type", 200);
        ShadowMxBinderSdkCoreWrapper.putProperty("B2", "", "name", "Team");
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray().put(new JSONObject().put("id", "UB2")));
        ChatTestSupport.pushAll("RETRIEVE_TIMELINE_V1", "", new JSONObject().put("boards", new JSONArray()
                .put(new JSONObject().put("id", "UB2").put("operation", "ADD"))));
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.txt");
        Files.write(shared.toPath(), "receipt".getBytes());

        Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        MoxoSchemeActivity link = Robolectric.buildActivity(MoxoSchemeActivity.class, send).setup().get();
        ChatTestSupport.idle(300);
        ShadowActivity.IntentForResult pick = shadowOf(link).getNextStartedActivityForResult();
        MXStackActivity picker = ChatTestSupport.start(pick.intent);
        ListView conversations = (ListView) picker.findViewById(android.R.id.list);
        conversations.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        conversations.layout(0, 0, 1080, 2000);
        int row = conversations.getAdapter().getCount() - 1;
        conversations.performItemClick(conversations.getChildAt(row), row, conversations.getAdapter().getItemId(row));
        ChatTestSupport.idle(300);
        shadowOf(link).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ChatTestSupport.idle(500);
        // the picked conversation opens and the shared file is uploaded into it
        assertEquals(OpenChat.ChatActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        JSONObject upload = SdkRule.last("UPLOAD_ORIGINAL_FILE");
        assertEquals("B2", upload.getString("object_id"));
        assertEquals("receipt.txt", upload.getJSONObject("data").getString("name"));
    }
}
