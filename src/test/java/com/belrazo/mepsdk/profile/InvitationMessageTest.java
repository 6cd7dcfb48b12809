package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.testing.Tap;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvitationMessageTest {

    /** Opens the editor from my profile's invitation message row, as the user does. */
    private static MXStackActivity openEditor(MainActivity home) throws Exception {
        Tap.tap(TestSession.openSettingsTab(home).findViewById(R.id.profile_invitation_msg_group));
        Intent next = shadowOf(home).getNextStartedActivity();
        MXStackActivity host = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        TestSession.settle(1);
        return host;
    }

    private static String lastRequest() {
        List<String> requests = ShadowMxBinderSdkCoreWrapper.getRequests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void aNewMessageIsSavedAsTheUsersInvitationTag() throws Exception {
        MainActivity home = TestSession.startHome();
        MXStackActivity host = openEditor(home);
        EditInvitationMessageFragment editor = TestSession.find(host, EditInvitationMessageFragment.class);
        assertNotNull(editor);
        EditText text = editor.getView().findViewById(R.id.edit_invitation_msg_content);
        assertEquals("", text.getText().toString());

        text.setText("  Welcome aboard  ");
        Tap.tap(host.findViewById(R.id.editor_toolbar_save));
        String request = lastRequest();
        assertTrue(request, request.contains("USER_CREATE_TAG") && request.contains("\"key\":\"invitation_message\"")
                && request.contains("\"value\":\"Welcome aboard\""));
        assertTrue(host.isFinishing());
    }

    @Test
    public void anExistingMessageIsShownAndOnlyAChangeIsSaved() throws Exception {
        MainActivity home = TestSession.startHome();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "T1", "key", "invitation_message");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "T1", "value", "Hello");
        // the server adds the tag to the user's tag list
        ShadowMxBinderSdkCoreWrapper.pushList(me, "tags",
                new JSONArray().put(new JSONObject().put("id", "T1").put("operation", "ADD")));
        TestSession.settle(1);

        MXStackActivity host = openEditor(home);
        EditInvitationMessageFragment editor = TestSession.find(host, EditInvitationMessageFragment.class);
        EditText text = editor.getView().findViewById(R.id.edit_invitation_msg_content);
        assertEquals("Hello", text.getText().toString());
        MenuItem save = shadowOf(host).getOptionsMenu().findItem(R.id.editor_toolbar_save);
        assertFalse(save.isEnabled());

        text.setText("Hello again");
        assertTrue(save.isEnabled());
        text.setText("Hello");
        assertFalse(save.isEnabled());

        text.setText("Hello again");
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(host.findViewById(R.id.editor_toolbar_save));
        assertEquals(before + 1, ShadowMxBinderSdkCoreWrapper.getRequests().size());
        String request = lastRequest();
        assertTrue(request, request.contains("USER_UPDATE_TAG") && request.contains("T1")
                && request.contains("\"value\":\"Hello again\""));
    }
}
