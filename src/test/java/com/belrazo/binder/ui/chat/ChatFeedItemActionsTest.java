package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.AdapterView;

import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/** The long-press menu of a feed item: favourite and delete reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatFeedItemActionsTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    /** A context-menu item of the chat list's group 1 for the row at the position. */
    private static MenuItem menuItem(final int id, int position) {
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "getItemId":
                                return id;
                            case "getGroupId":
                                return 1;
                            case "getMenuInfo":
                                return info;
                            default:
                                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        }
                    }
                });
    }

    private static String sentAfter(int before) {
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        return all.subList(before, all.size()).toString();
    }

    @Test
    public void favouriteAndDeleteAMessage() throws Exception {
        ChatTestSupport.signIn();
        // a chat message (type 102) holding comment C1
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "F1", "type", 102);
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "F1", "board_comment", "C1");
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F1")));

        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        chat.onContextItemSelected(menuItem(110, 0));
        ChatTestSupport.idle(300);
        String favourite = sentAfter(before);
        assertTrue(favourite, favourite.contains("\"type\":\"FEED_SET_FAVORITE\"") && favourite.contains("\"item_id\":\"F1\""));

        before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        chat.onContextItemSelected(menuItem(101, 0));
        ChatTestSupport.idle(300);
        // the delete is confirmed in a dialog first
        AlertDialog confirm = (AlertDialog) chat.getChildFragmentManager().findFragmentByTag("delete_chat_message_dlg");
        assertTrue(sentAfter(before), sentAfter(before).equals("[]"));
        chat.onClickPositive(confirm);
        ChatTestSupport.idle(300);
        String delete = sentAfter(before);
        assertTrue(delete, delete.contains("\"type\":\"DELETE_COMMENT\"") && delete.contains("\"comment_id\":\"C1\""));
    }
}
