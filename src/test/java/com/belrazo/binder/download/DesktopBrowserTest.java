package com.belrazo.binder.download;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.agent.DesktopListFragment;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tapping one of my desktops opens the file browser on it, which lists the desktop's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopBrowserTest {

    @Test
    public void tappingADesktopListsItsEntries() throws Exception {
        ChatTestSupport.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "agents", new JSONArray().put(new JSONObject().put("id", "A1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "A1", "name", "Office PC");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "A1", "is_online", true);
        ShadowMxBinderSdkCoreWrapper.putList(me, "entries", new JSONArray()
                .put(new JSONObject().put("id", "E1")).put(new JSONObject().put("id", "E2")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "E1", "name", "Reports");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "E1", "type", 20);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "E2", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "E2", "type", 10);
        MXStackActivity activity = ChatTestSupport.open(DesktopListFragment.class, null);

        ListView desktops = (ListView) activity.findViewById(R.id.lv_computers);
        desktops.performItemClick(desktops.getAdapter().getView(1, null, desktops), 1, 1);
        ChatTestSupport.idle(1000);

        ListView entries = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, entries.getAdapter().getCount());
        TextView first = (TextView) entries.getAdapter().getView(0, null, entries).findViewById(android.R.id.text1);
        assertEquals("Reports", first.getText().toString());
    }
}
