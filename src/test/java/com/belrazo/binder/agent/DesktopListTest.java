package com.belrazo.binder.agent;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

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
 * My desktops: the signed-in user's agents are listed when the screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopListTest {

    @Test
    public void theUsersAgentsAreListed() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putList(SdkHolder.getSdk().getUserId(), "agents",
                new JSONArray().put(new JSONObject().put("id", "A1")));
        MXStackActivity activity = ChatTestSupport.open(DesktopListFragment.class, null);
        // the one section's header and the agent's row
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_computers)).getAdapter().getCount());
    }
}
