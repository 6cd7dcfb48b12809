package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.ui.bbcode.BrandingButton;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.shadows.StandInServer;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bot's postback button in the feed posts the button's payload to the bot callback on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatBotButtonTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
        StandInServer.reset();
    }

    @Test
    public void postbackButtonCallsTheBotCallback() throws Exception {
        ChatTestSupport.signIn();
        StandInServer.reset();
        String board = ChatTestSupport.BOARD_ID;
        // the bot's message, with its postback button
        ChatTestSupport.textMessage("F1", "C1", "rich_text", "Ship it?\n"
                + "[mxbutton type=\"bot_postback\" payload=\"extra-1\" callback=\"approve\" bot_id=\"BOT1\"]Approve[/mxbutton]");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "board_id", board);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "feed_sequence", 7L);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "view_tokens_token", "vt");
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F1")));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        ChatFragmentTest.shownRows(chat.getActivity(), list);

        ViewGroup rich = (ViewGroup) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_talk_content_flex);
        View approve = rich.getChildAt(rich.getChildCount() - 1);
        assertTrue(String.valueOf(approve), approve instanceof BrandingButton);
        Tap.tap(approve);

        for (int i = 0; i < 40 && StandInServer.getCalls().toString().indexOf("/callback/") < 0; i++) {
            ChatTestSupport.idle(100);
            Thread.sleep(100);
        }
        String calls = StandInServer.getCalls().toString();
        assertTrue(calls, calls.contains("POST /board/" + board + "/callback/7"));
        assertTrue(calls, calls.contains("\"callback\":\"approve\"") && calls.contains("\"extra\":\"extra-1\"")
                && calls.contains("\"request_id\":\"BOT1\""));
    }
}
