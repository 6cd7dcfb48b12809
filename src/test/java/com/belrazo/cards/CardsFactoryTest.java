package com.belrazo.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.belrazo.cards.Util.CardsDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardsFactoryTest {

    private static final String JSON = "{\"data\":["
            + "{\"id\":\"HF1\",\"title\":\"Quarterly report\"},"
            + "{\"id\":\"BA1\",\"text\":\"Only in detail\",\"view\":\"detail\"},"
            + "{\"id\":\"AA1\",\"buttons\":[{\"title\":\"Approve\",\"type\":\"postback\",\"payload\":\"yes\"}]},"
            + "{\"id\":\"ZZ9\"}]}";

    private final List<String> actions = new ArrayList<>();

    private final CardsFactory.CardsFactoryActionListener listener = new CardsFactory.CardsFactoryActionListener() {
        @Override
        public void onActionPerform(CardsDef.ButtonType buttonType, String action) {
            actions.add(buttonType + ":" + action);
        }

        @Override
        public void onQuickReplyClick(String cardId, String data) {
        }

        @Override
        public void onVideoPlayButtonClick(View videoView, String data) {
        }

        @Override
        public void setFileImageView(ImageView imageView, String fileThumbUrl) {
        }
    };

    @Test
    public void feedDrawsCardsAndOneViewMoreRowAndButtonsReportTheirPayload() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout feed = (LinearLayout) CardsFactory.createFeedView(context, JSON, false, listener);

        // title card, button card, then "view more" for the detail-only text; the unknown id adds nothing
        assertEquals(3, feed.getChildCount());
        assertEquals("Quarterly report", ((TextView) feed.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        TextView more = (TextView) feed.getChildAt(2).findViewById(R.id.text_view);
        assertTrue(more.getText().toString().endsWith("→"));

        Button approve = (Button) feed.getChildAt(1).findViewById(R.id.button_1);
        assertEquals("Approve", approve.getText().toString());
        approve.performClick();
        assertEquals("[postback:yes]", actions.toString());
    }

    @Test
    public void detailKeepsDetailOnlyCardsAndAddsNoViewMore() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout detail = (LinearLayout) CardsFactory.createDetailView(context, JSON, true, listener);
        assertEquals(3, detail.getChildCount());
        assertEquals(null, detail.getChildAt(2).findViewById(R.id.text_view));

        LinearLayout items = (LinearLayout) CardsFactory.createItemView(context,
                "[{\"id\":\"HF1\",\"title\":\"a\"},null,{\"id\":\"BA1\",\"view\":\"detail\"}]", false, listener);
        assertEquals(2, items.getChildCount());
    }
}
