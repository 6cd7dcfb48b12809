package com.belrazo.binder.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belrazo.binder.download.FileEntry;
import com.belrazo.binder.download.FileSource;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.files.SdkRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A desktop agent's files: the desktop's top level and a folder are each asked of the agent, and
 * taking an entry hands its folder on for the screen that opened the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopEntryPresenterTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    private FileSource api;

    @After
    public void tearDown() {
        api.release();
        DesktopPage.getInstance().setEntity(null);
        DesktopPage.setEntryMode(-1);
    }

    private static String lastListedId() throws Exception {
        return SdkRule.last("AGENT_REQUEST_LIST_FOLDER").getString("item_id");
    }

    @Test
    public void desktopAndFolderAreListedAndAnEntryIsHandedOn() throws Exception {
        Device desktop = new Device();
        desktop.setObjectId("U1");
        desktop.setEntityId("A1");
        DesktopPage.getInstance().setEntity(desktop);
        DesktopPage.setEntryMode(145);
        api = DesktopPage.getInstance().createApi(null);

        api.listEntries("/", null);
        assertEquals("A1", lastListedId());

        Folder2 reports = new Folder2();
        reports.setObjectId("U1");
        reports.setEntityId("D7");
        api.listEntries("/Reports", reports);
        assertEquals("D7", lastListedId());

        FileEntry entry = new FileEntry();
        entry.payload = reports;
        api.downloadEntry(entry, null, null, null);
        PayloadHolder holder = sdk.posted.get(0);
        assertEquals(145, holder.getId());
        assertSame(desktop, holder.getTag());
        assertSame(reports, holder.getPayload());
    }
}
