package com.belrazo.binder.ui.flow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import java.util.List;

/** Opens an item's detail screen the way the feed does (NavigationHelper.navigateToFlow), for the flow tests. */
final class FlowScreens {

    private FlowScreens() {
    }

    /** The board's item with this id and base object type, opened in its own stack activity. */
    static MXStackActivity openItem(String id, int type) throws Exception {
        ActionItem2 flow = new ActionItem2();
        flow.setObjectId(ChatTestSupport.BOARD_ID);
        flow.setEntityId(id);
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, id, "base_object_type", type);
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, id, "base_object", "BO" + id);
        MXStackActivity host = ChatTestSupport.open(Fragment.class, new Bundle());
        NavigationHelper.navigateToFlow(host, flow, null, false);
        return ChatTestSupport.start(shadowOf(host).getNextStartedActivity());
    }

    /** The requests the SDK received since it had received this many. */
    static String sentAfter(int before) {
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        return all.subList(before, all.size()).toString();
    }
}
