package com.belrazo.binder.ui.flow;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Opens an item's detail screen from the chat, as the user does, for the flow tests. */
public final class FlowScreens {

    private FlowScreens() {
    }

    /**
     * The board's item with this id and base object type, opened from the chat: a message in the
     * item's thread (feed "F" + id) is long-pressed and "Write a reply" taken, which opens the item.
     */
    public static MXStackActivity openItem(String id, int type) throws Exception {
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putProperty(board, id, "base_object_type", type);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, id, "base_object", "BO" + id);
        ChatTestSupport.textMessage("F" + id, "C" + id, "text", "about the item");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F" + id, "flow", id);
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F" + id)));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        ChatTestSupport.choose(ChatTestSupport.longPress(list, 0).get(102));
        return ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
    }

    /** The requests the SDK received since it had received this many. */
    static String sentAfter(int before) {
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        return all.subList(before, all.size()).toString();
    }
}
