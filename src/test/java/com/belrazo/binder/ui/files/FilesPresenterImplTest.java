package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.selectfiles.SelectFilesPresenterImpl;
import com.belrazo.binder.selectfiles.SelectFilesView;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Managing a conversation's files: an opened folder lists its folders and files and follows later
 * changes; new folder, rename, delete, folder delete, move and copy each reach the SDK as their
 * request; a folder that still holds files is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesPresenterImplTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    private final List<String> calls = new ArrayList<>();
    private final Map<String, Object[]> shown = new HashMap<>();
    private final FilesPresenterImpl presenter = new FilesPresenterImpl();

    @Before
    public void setUp() {
        Binder2 board = new Binder2();
        board.setObjectId("B1");
        presenter.bindModel(board);
        presenter.attachView(SdkRule.recorder(FilesView.class, calls, shown));
    }

    @After
    public void tearDown() {
        presenter.cleanup();
    }

    @Test
    public void folderAndFileChangesReachTheSdk() throws Exception {
        presenter.createFolder("Reports");
        JSONObject create = SdkRule.last("CREATE_FOLDER");
        assertEquals("B1", create.getString("object_id"));
        assertEquals("Reports", create.getJSONObject("data").getString("name"));

        BoardFile file = new BoardFile();
        file.setObjectId("B1");
        file.setEntityId("F1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "F1", "name", "report.pdf");
        presenter.renameFile(file, "draft");
        assertEquals("draft.pdf", SdkRule.last("FILE_PAGE").getJSONObject("data").getString("new_name"));

        presenter.deleteFiles(Collections.singletonList(file));
        assertEquals("F1", SdkRule.last("DELETE_FILE").getJSONObject("data").getJSONArray("files").getString(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOpenedFolderIsListedAndKeptCurrent() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList("B1", "folders", new JSONArray().put(new JSONObject().put("id", "D1")));
        ShadowMxBinderSdkCoreWrapper.putList("B1", "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        // the screen, bound again, subscribes its board and, once synced, opens its folder
        presenter.cleanup();
        setUp();
        assertEquals("B1", SdkRule.last("SUBSCRIBE_BOARD").getString("object_id"));
        assertEquals("D1", ((List<Folder3>) shown.get("onDataLoaded")[0]).get(0).getId());
        assertEquals("F1", ((List<BoardFile>) shown.get("onDataLoaded")[1]).get(0).getId());

        // a file added later is shown, a deleted one goes
        ChatTestSupport.push("RETRIEVE_LIST", "\"files\"", new JSONObject().put("files", new JSONArray()
                .put(new JSONObject().put("id", "F2").put("operation", "ADD"))));
        assertEquals("F2", ((List<BoardFile>) shown.get("onFilesAdded")[0]).get(0).getId());
        ChatTestSupport.push("RETRIEVE_LIST", "\"files\"", new JSONObject().put("files", new JSONArray()
                .put(new JSONObject().put("id", "F1").put("operation", "DELETE"))));
        assertEquals("F1", ((List<BoardFile>) shown.get("onFilesDeleted")[0]).get(0).getId());
    }

    @Test
    public void onlyAnEmptyFolderIsDeleted() throws Exception {
        Folder3 full = new Folder3() {
            @Override
            public List<BoardFile> getFiles() {
                return Collections.singletonList(new BoardFile());
            }
        };
        full.setObjectId("B1");
        full.setEntityId("D1");
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        presenter.deleteFolder(full);
        assertTrue(calls.contains("onFolderNotEmpty"));
        assertEquals(before, ShadowMxBinderSdkCoreWrapper.getRequests().size());

        Folder3 empty = new Folder3();
        empty.setObjectId("B1");
        empty.setEntityId("D2");
        presenter.deleteFolder(empty);
        assertEquals("D2", SdkRule.last("DELETE_FOLDER").getJSONObject("data").getString("folder_id"));
    }

    @Test
    public void filesMoveAndCopyToTheFolderChosenInTheTargetPicker() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "UB2", "board_id", "B2");
        UserBinder target = new UserBinder();
        target.setObjectId("U1");
        target.setEntityId("UB2");
        Binder2 targetBoard = new Binder2();
        targetBoard.setObjectId("B2");
        SelectFilesPresenterImpl picker = new SelectFilesPresenterImpl(false);
        picker.bindModel(targetBoard);
        picker.attachView(SdkRule.recorder(SelectFilesView.class, new ArrayList<String>()));
        Folder3 folder = new Folder3();
        folder.setObjectId("B2");
        folder.setEntityId("D9");
        picker.selectFolder(folder);
        BoardFile file = new BoardFile();
        file.setObjectId("B1");
        file.setEntityId("F1");

        presenter.setFilesToMove(Collections.singletonList(file));
        Bundle move = new Bundle();
        move.putInt("action_id", 126);
        move.putInt("action_module", 5);
        picker.confirmSelection(target, move);
        JSONObject moved = SdkRule.last("BOARD_MOVE_FILE").getJSONObject("data");
        assertEquals("B2", moved.getString("to_board_id"));
        assertEquals("D9", moved.getString("to_folder_id"));
        assertEquals("F1", moved.getJSONArray("files").getString(0));
        assertTrue(calls.contains("onMoveSuccess"));

        presenter.setFilesToCopy(Collections.singletonList(file));
        Bundle copy = new Bundle();
        copy.putInt("action_id", 125);
        picker.confirmSelection(target, copy);
        JSONObject copied = SdkRule.last("BOARD_COPY_FILE").getJSONObject("data");
        assertEquals("B2", copied.getString("to_board_id"));
        assertEquals("D9", copied.getString("to_folder_id"));
        picker.cleanup();
    }
}
