package com.belrazo.binder.fileimport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.TypedItem;
import com.belrazo.mepsdk.R;

import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The attach panel lists the entries the board type allows (a folder only in the files tab), and
 * an entry the user switches off in the panel's list of choices leaves the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachEntriesTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    private static String title(int id) {
        return BinderSdkController.getLocalizedString(BinderMenuRules.MenuIconResolver.getTitleRes(id));
    }

    @Test
    public void boardTypeAndUserChoiceDecideTheEntries() throws Exception {
        ChatTestSupport.signIn();
        // the user may add to the conversation
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "", "access_type", 200);
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        chat.getView().findViewById(R.id.iv_addbutton).performClick();
        ChatTestSupport.idle(300);
        List<String> entries = ChatTestSupport.attachEntries(chat.getView());
        assertFalse(entries.toString(), entries.contains(title(0)));
        assertTrue(entries.toString(), entries.contains(title(80)));

        // the last entry lists the choices: web clip is switched off there and Done saves it
        ChatTestSupport.tapAttachEntry(chat.getView(), 500);
        MXStackActivity choices = ChatTestSupport.start(shadowOf(chat.getActivity()).getNextStartedActivity());
        ListView list = (ListView) choices.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TypedItem) list.getAdapter().getItem(i)).getType() == 80) {
                FilesTestSupport.tapItem(list, i);
            }
        }
        Tap.tap(choices.findViewById(R.id.action_bar).findViewById(R.id.btn_right_text));
        ChatTestSupport.idle(300);
        assertTrue(choices.isFinishing());
        entries = ChatTestSupport.attachEntries(chat.getView());
        assertFalse(entries.toString(), entries.contains(title(80)));
        assertTrue(entries.toString(), entries.contains(title(40)));

        // the files tab's panel offers a folder, and web clip is off there too
        chat.getActivity().findViewById(R.id.btn_files).performClick();
        ChatTestSupport.idle(500);
        Tap.tap(chat.getActivity().findViewById(R.id.btn_add_file));
        ChatTestSupport.idle(300);
        entries = ChatTestSupport.attachEntries(chat.getActivity().findViewById(R.id.add_page_container));
        assertTrue(entries.toString(), entries.contains(title(0)));
        assertFalse(entries.toString(), entries.contains(title(80)));
    }
}
