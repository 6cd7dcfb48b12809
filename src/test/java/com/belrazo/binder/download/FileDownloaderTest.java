package com.belrazo.binder.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.belrazo.binder.agent.DesktopListFragment;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Importing from one of my desktops: the entry ticked in its browser is taken and the browser
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void theTickedEntryIsImportedAndTheBrowserCloses() throws Exception {
        ChatTestSupport.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "agents", new JSONArray().put(new JSONObject().put("id", "A1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "A1", "name", "Office PC");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "A1", "is_online", true);
        ShadowMxBinderSdkCoreWrapper.putList(me, "entries", new JSONArray().put(new JSONObject().put("id", "E1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "E1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "E1", "type", 10);
        MXStackActivity activity = ChatTestSupport.open(DesktopListFragment.class, null);
        ListView desktops = (ListView) activity.findViewById(R.id.lv_computers);
        desktops.performItemClick(desktops.getAdapter().getView(1, null, desktops), 1, 1);
        ChatTestSupport.idle(1000);
        ListView entries = (ListView) activity.findViewById(android.R.id.list);
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, entries.getAdapter().getItemId(0));
        ChatTestSupport.idle(300);
        activity.findViewById(R.id.btn_right_text).performClick();
        ChatTestSupport.idle(1000);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
