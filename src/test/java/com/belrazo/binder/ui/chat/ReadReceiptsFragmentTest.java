package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

/** A message's read receipts: the screen asks the server who read the message. */
@RunWith(RobolectricTestRunner.class)
public class ReadReceiptsFragmentTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void asksTheServerWhoReadAMessage() throws Exception {
        ChatTestSupport.signIn();
        Feed message = new Feed();
        message.setObjectId(ChatTestSupport.BOARD_ID);
        message.setEntityId("F1");
        PageVO vo = new PageVO();
        vo.setFeed(message);
        Bundle args = new Bundle();
        args.putParcelable("BinderFeedVO", Parcels.wrap(vo));
        MXStackActivity activity = ChatTestSupport.open(ReadReceiptsFragment.class, args);
        // the stand-in answers with no members: the list stays empty
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(sent, sent.contains("\"type\":\"FEED_GET_READ_STATUS\"") && sent.contains("\"object_id\":\"" + ChatTestSupport.BOARD_ID + "\",\"item_id\":\"F1\""));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.read_receipts_list);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
