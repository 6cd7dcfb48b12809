package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Resending the invitation to the conversation's client who has not joined: the resend button
 * hands over to the host app's resend listener while a spinner shows, and the result comes back
 * as "Invite Sent".
 */
@RunWith(RobolectricTestRunner.class)
public class PendingClientResendTest {

    @Test
    public void resendShowsSendingThenSent() throws Exception {
        ChatTestSupport.signIn();
        final List<String> resent = new ArrayList<>();
        // the host app's chat controller with its resend listener, registered for the board
        ChatControllerImpl controller = new ChatControllerImpl(new ChatImpl(ChatTestSupport.board()));
        controller.setResendInvitationActionListener(new ActionListener<UserBinder>() {
            @Override
            public void onAction(View view, UserBinder binder) {
                resent.add(binder.getBoardId());
            }
        });
        // a client who unfollowed the business account (social type 10)
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.user(), "UB1", "social_type", 10);
        try {
            ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
            View root = chat.getView();
            TextView resend = (TextView) root.findViewById(R.id.tv_resend);
            View spinner = root.findViewById(R.id.progressBar);
            assertEquals(View.VISIBLE, resend.getVisibility());
            assertEquals(chat.getString(R.string.Client_Unfollowed_Account),
                    ((TextView) root.findViewById(R.id.tv_status)).getText().toString());

            resend.performClick();
            ChatTestSupport.idle(100);
            assertEquals("[" + ChatTestSupport.BOARD_ID + "]", resent.toString());
            assertEquals(View.GONE, resend.getVisibility());
            assertEquals(View.VISIBLE, spinner.getVisibility());

            // a failed send brings the button back for another try
            chat.onActivityResult(141, Activity.RESULT_OK, new Intent().putExtra("isSuccess", false));
            ChatTestSupport.idle(100);
            assertEquals(View.VISIBLE, resend.getVisibility());
            assertEquals(View.GONE, spinner.getVisibility());
            assertTrue(resend.isEnabled());
            resend.performClick();
            ChatTestSupport.idle(100);
            assertEquals(2, resent.size());

            // the invitation went out: the button says so and can't be pressed again
            chat.onActivityResult(141, Activity.RESULT_OK, new Intent().putExtra("isSuccess", true));
            ChatTestSupport.idle(100);
            assertEquals(View.VISIBLE, resend.getVisibility());
            assertEquals(View.GONE, spinner.getVisibility());
            assertFalse(resend.isEnabled());
            assertEquals(chat.getString(R.string.Invite_Sent), resend.getText().toString());
        } finally {
            ActionListenerManager.getInstance().removeObject(ChatTestSupport.BOARD_ID, "ChatController");
        }
    }

    @Test
    public void withoutHostListenerOrRelationTheButtonComesBack() throws Exception {
        ChatTestSupport.signIn();
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        TextView resend = (TextView) chat.getView().findViewById(R.id.tv_resend);
        resend.performClick();
        ChatTestSupport.idle(100);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertTrue(resend.isEnabled());
        assertEquals(View.GONE, chat.getView().findViewById(R.id.progressBar).getVisibility());
    }
}
