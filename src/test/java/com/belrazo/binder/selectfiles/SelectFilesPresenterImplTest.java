package com.belrazo.binder.selectfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.shadows.ShadowJniUiThreadUtil;
import com.belrazo.shadows.ShadowJniUiTimer;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Picking a target folder: the chosen folder is shown, and confirming posts the action with the
 * folder attached; confirming at the top level posts the action without a folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMxBinderSdkCoreWrapper.class, ShadowJniUiThreadUtil.class, ShadowJniUiTimer.class},
        instrumentedPackages = {"com.belrazo.isdk"})
public class SelectFilesPresenterImplTest {

    public static class Receiver {
        final List<PayloadHolder> holders = new ArrayList<>();

        @Subscribe
        public void onHolder(PayloadHolder holder) {
            holders.add(holder);
        }
    }

    private final List<Folder3> shown = new ArrayList<>();
    private final List<Folder3> listed = new ArrayList<>();
    private final Receiver receiver = new Receiver();
    private SelectFilesPresenterImpl presenter;

    private final SelectFilesView view = new SelectFilesView() {
        public void showFolder(Folder3 folder) { shown.add(folder); }
        public void onFolderChanged(Folder3 oldFolder, Folder3 newFolder) { }
        public void showContents(List<Folder3> folders, List<BoardFile> files) { if (folders != null) listed.addAll(folders); }
        public void onFolderLoaded(Folder3 obj) { }
        public void showSubFolders(List<Folder3> subFolders) { }
        public void showProgress() { }
        public void hideProgress() { }
        public void showError(String error) { }
    };

    @Before
    public void setUp() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkHolder.createSdk().initialize(RuntimeEnvironment.getApplication(), config);
        DefaultHolders.getDefaultHolder().register(receiver);
        ShadowMxBinderSdkCoreWrapper.putList("B1", "folders", new JSONArray().put(new JSONObject().put("id", "D1")));
        presenter = new SelectFilesPresenterImpl(false);
        Binder2 board = new Binder2();
        board.setObjectId("B1");
        presenter.bindModel(board);
        presenter.attachView(view);
    }

    @After
    public void tearDown() {
        DefaultHolders.getDefaultHolder().unregister(receiver);
        presenter.cleanup();
        SdkHolder.getSdk().cleanup();
    }

    @Test
    public void confirmingPostsTheActionWithTheChosenFolder() {
        Bundle top = new Bundle();
        top.putInt("action_id", 207);
        presenter.confirmSelection(null, top);
        assertEquals(207, receiver.holders.get(0).getId());
        assertFalse(receiver.holders.get(0).getExtras().containsKey("BinderFolderVO"));

        Folder3 folder = new Folder3();
        folder.setObjectId("B1");
        folder.setEntityId("F7");
        presenter.selectFolder(folder);
        // The board's sync has shown the top level and its folders before; the chosen folder is
        // shown last.
        assertNull(shown.get(0));
        assertEquals("D1", listed.get(0).getId());
        assertSame(folder, shown.get(shown.size() - 1));

        Bundle extras = new Bundle();
        extras.putInt("action_id", 207);
        presenter.confirmSelection(null, extras);
        PayloadHolder holder = receiver.holders.get(1);
        assertEquals(207, holder.getId());
        FileVO target = Parcels.unwrap(holder.getExtras().getParcelable("BinderFolderVO"));
        assertEquals("B1", target.toFolder().getObjectId());
        assertEquals("F7", target.toFolder().getId());
        assertNull(holder.getExtras().getStringArrayList("arg_file_list"));
    }
}
