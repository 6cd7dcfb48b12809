package com.belrazo.mepsdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.testing.Tap;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Laid out with real text widths, as a device lays out the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationSettingsFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    /** The signed-in user's chat "Plans" is on the timeline; its long-press menu's Settings opens its settings. */
    private static View openSettings() throws Exception {
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray()
                .put(new JSONObject().put("id", "UB1").put("board_id", "BCHAT")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", "BCHAT");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "name", "Plans");
        OpenChatSetting.ChatSettingActivity activity = TestSession.openChatSettings();
        return TestSession.find(activity, ConversationSettingsFragment.class).getView();
    }

    @Test
    public void settingsOpenFromTheTimelineAndShowTheMembersList() throws Exception {
        TestSession.signIn();
        // the chat's six members, me (Cy) among them
        List<String> names = Arrays.asList("Cy", "Ann", "Bo", "Di", "Ed", "Flo");
        JSONArray users = new JSONArray();
        for (int i = 1; i <= 6; i++) {
            users.put(new JSONObject().put("id", "M" + i));
            ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M" + i, "user_id", "U" + i);
            ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M" + i, "first_name", names.get(i - 1));
        }
        ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putList("BCHAT", "users", users);
        View settings = openSettings();

        // the settings show five members' rows, each with its name, then More
        assertEquals(5, membersShown(settings.findViewById(R.id.conversation_settings_members), names));
        View more = settings.findViewById(R.id.conversation_settings_members_more);
        more.requestRectangleOnScreen(new Rect(0, 0, more.getWidth(), more.getHeight()), true);
        Tap.tap(more);
        TestSession.settle(1);
        // More lists all six
        android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) settings.getContext();
        View all = TestSession.find(activity, MembersListFragment.class).getView();
        assertEquals(6, membersShown(all.findViewById(R.id.members_list), names));
    }

    @Test
    public void aMemberDeletedFromTheChatShowsAsDeleted() throws Exception {
        TestSession.signIn();
        // Ann (M2) was deleted from the chat; her account is still active
        ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M2", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M2", "is_board_user_deleted", true);
        ShadowMxBinderSdkCoreWrapper.putList("BCHAT", "users", new JSONArray()
                .put(new JSONObject().put("id", "M1")).put(new JSONObject().put("id", "M2")));
        RecyclerView members = openSettings().findViewById(R.id.conversation_settings_members);
        TextView ann = members.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.conversation_member_title);
        assertEquals(ann.getContext().getString(R.string.User_Deleted), ann.getText().toString());
    }

    /** How many rows the member list holds, each of which shows one of these names once scrolled to. */
    private static int membersShown(RecyclerView list, List<String> names) {
        int count = list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.conversation_member_name);
            // the user scrolls down to the row
            name.requestRectangleOnScreen(new Rect(0, 0, name.getWidth(), name.getHeight()), true);
            Tap.assertShows(name);
            assertTrue(name.getText().toString(), names.contains(name.getText().toString()));
        }
        return count;
    }

    @Test
    public void sendInviteAsksTheClientWhoLeftToJoinAgain() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        // a social chat (type 20) whose client (U2, of my relation R1) left: the state's long
        // explanation and Send Invite share the row
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "social_type", 20);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "is_relation", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "inner_board_id", "BCHAT");
        ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "", "owner", "M1");
        ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M2", "user_type", 120);
        ShadowMxBinderSdkCoreWrapper.putProperty("BCHAT", "M2", "is_channel_closed", true);
        ShadowMxBinderSdkCoreWrapper.putList("BCHAT", "users", new JSONArray()
                .put(new JSONObject().put("id", "M1")).put(new JSONObject().put("id", "M2")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "R1", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.pushChange("RETRIEVE_LIST", "\"relations\"", new JSONObject().put("relations",
                new JSONArray().put(new JSONObject().put("id", "R1").put("operation", "ADD"))), false);
        TestSession.settle(1);
        View settings = openSettings();

        // what became of the client, and Send Invite beside it
        Tap.assertShows(settings.findViewById(R.id.tv_status));
        TextView send = settings.findViewById(R.id.tv_resend);
        assertEquals(settings.getContext().getString(R.string.Send_Invite), send.getText().toString());
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(send);
        TestSession.settle(1);
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        String sent = all.subList(before, all.size()).toString();
        assertTrue(sent, sent.contains("\"type\":\"CREATE_SOCIAL_CONNECTION\"") && sent.contains("\"user_id\":\"U2\""));
        assertEquals(settings.getContext().getString(R.string.FR_Tip_invite_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaveAsksFirstThenLeavesTheChatAndClosesItsSettings() throws Exception {
        TestSession.signIn();
        View settings = openSettings();
        // the user scrolls down to Leave, at the end of the settings
        View leave = settings.findViewById(R.id.conversation_settings_leave);
        leave.requestRectangleOnScreen(new Rect(0, 0, leave.getWidth(), leave.getHeight()), true);
        Tap.tap(leave);
        TestSession.settle(1);
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("DELETE_BOARD"));
        Tap.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestSession.settle(2);
        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        assertTrue(types.toString(), types.contains("DELETE_BOARD"));
        assertEquals("BCHAT", new JSONObject(ShadowMxBinderSdkCoreWrapper.getRequests().get(types.indexOf("DELETE_BOARD")))
                .getJSONObject("data").getString("object_id"));
        assertTrue(((android.app.Activity) settings.getContext()).isFinishing());
    }

    @Test
    public void duplicateMakesANewChatWithTheNameAndOpensIt() throws Exception {
        TestSession.signIn();
        View settings = openSettings();
        Tap.tap(settings.findViewById(R.id.conversation_settings_duplicate));
        Intent intent = shadowOf((android.app.Activity) settings.getContext()).getNextStartedActivity();
        assertEquals(DuplicateConversationActivity.class.getName(), intent.getComponent().getClassName());
        DuplicateConversationActivity duplicate = TestSession.start(
                Robolectric.buildActivity(DuplicateConversationActivity.class, intent));
        TestSession.settle(2);
        String requests = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(requests, requests.contains("\"type\":\"CREATE_BOARD\"") && requests.contains("\"name\":\"Plans\""));
        // the copy opens in its chat screen
        Intent chat = shadowOf(duplicate).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(duplicate.isFinishing());
    }
}
