package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.bbcode.AlignedImageView;
import com.belrazo.binder.ui.bbcode.CodeTextView;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.bbcode.FormulaTextView;
import com.belrazo.binder.ui.bbcode.QuoteView;
import com.belrazo.binder.ui.bbcode.YoutubePlayActivity;
import com.belrazo.binder.ui.bbcode.YoutubePlayerView;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat message in rich text: quote, styled text, code, an image, a YouTube video that opens in
 * the player, and the "edited" mark of a changed message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRichTextTest {

    @Test
    public void messageShowsItsBlocksAndPlaysTheVideo() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        ChatTestSupport.textMessage("F1", "C1", "rich_text", "[quote]lunch?[/quote]\nsee [b]this[/b]\n[code]x = 1[/code]\n"
                + "[img align=right]https://127.0.0.1:18443/a.png[/img]\n[youtube]abc_123[/youtube]\nthanks");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "C1", "is_modified", true);
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F1")));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        ChatFragmentTest.shownRows(chat.getActivity(), list);
        View row = list.getChildAt(list.getHeaderViewsCount());
        FlexibleRichTextView rich = (FlexibleRichTextView) row.findViewById(R.id.tv_talk_content_flex);

        assertEquals(6, rich.getChildCount());
        QuoteView quote = (QuoteView) rich.getChildAt(0);
        assertEquals("lunch?", ((TextView) quote.findViewById(R.id.textview)).getText().toString());
        assertEquals("see this", ((FormulaTextView) rich.getChildAt(1)).getText().toString());
        assertEquals("x = 1", ((CodeTextView) rich.getChildAt(2)).getText().toString());
        AlignedImageView image = (AlignedImageView) ((RelativeLayout) rich.getChildAt(3)).getChildAt(0);
        assertEquals(102, image.alignment);
        // the edit mark follows the last paragraph
        String last = ((FormulaTextView) rich.getChildAt(5)).getText().toString();
        assertEquals("thanks " + chat.getString(R.string.ui_edited), last);

        // the video opens in the player, which loads that video: the image loads on Glide's threads and may
        // lengthen the row past the list, so the user scrolls the video into view once it has
        MeetTestSupport.waitUntil(() -> image.getDrawable() != null || image.getPaddingTop() > 0);
        View videoLink = rich.getChildAt(4);
        int[] videoAt = new int[2];
        int[] listAt = new int[2];
        videoLink.getLocationInWindow(videoAt);
        list.getLocationInWindow(listAt);
        list.scrollListBy(videoAt[1] - listAt[1]);
        Tap.tap(videoLink);
        Intent play = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YoutubePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("abc_123", play.getStringExtra("extra_id"));
        YoutubePlayActivity player = Robolectric.buildActivity(YoutubePlayActivity.class, play).setup().get();
        YoutubePlayerView video = (YoutubePlayerView) player.findViewById(R.id.youtubePlayerView);
        String page = shadowOf(video).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("videoId:'abc_123'"));
    }
}
