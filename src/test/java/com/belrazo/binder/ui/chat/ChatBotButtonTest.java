package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.shadows.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "board_id", board);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "feed_sequence", 7L);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "view_tokens_token", "vt");
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F1")));
        Feed feed = chat.messageAdapter.getItem(0).getFeed();

        View button = new View(RuntimeEnvironment.getApplication());
        button.setTag(R.id.tag_key_1, "bot_postback");
        button.setTag(R.id.tag_key_2, "extra-1");
        button.setTag(R.id.tag_key_3, "approve");
        button.setTag(R.id.tag_key_4, "BOT1");
        chat.onAction(ChatFeedAdapter2.ActionType.MXBUTTON, DecoratedFeed.wrap(feed), button, null);

        for (int i = 0; i < 40 && StandInServer.getCalls().toString().indexOf("/callback/") < 0; i++) {
            ChatTestSupport.idle(100);
            Thread.sleep(100);
        }
        String calls = StandInServer.getCalls().toString();
        assertTrue(calls, calls.contains("POST /board/" + board + "/callback/7"));
        assertTrue(calls, calls.contains("\"callback\":\"approve\"") && calls.contains("\"extra\":\"extra-1\""));
    }
}
