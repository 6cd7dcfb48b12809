package com.belrazo.binder.fileselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.todo.detail.TodoDetailPresenterImpl;
import com.belrazo.binder.ui.todo.detail.TodoDetailView;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
 * Picking files: opening a folder lists its folders and files, and the picked files go to the
 * to-do that asked for them as its attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderFilesPresenterTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    private final FolderFilesPresenter presenter = new FolderFilesPresenter();
    private final TodoDetailPresenterImpl todo = new TodoDetailPresenterImpl();
    private final List<String> shown = new ArrayList<>();
    private final Map<String, Object[]> listed = new HashMap<>();

    @After
    public void tearDown() {
        presenter.cleanup();
        todo.cleanup();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFolderIsListedAndThePickedFilesAttachToTheTodo() throws Exception {
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        presenter.bindModel(binder);
        presenter.attachView(SdkRule.recorder(FolderFilesView.class, shown, listed));
        Folder3 folder = new Folder3();
        folder.setObjectId("B1");
        folder.setEntityId("D1");
        ShadowMxBinderSdkCoreWrapper.putList("B1", "D1", "folders", new JSONArray().put(new JSONObject().put("id", "D2")));
        ShadowMxBinderSdkCoreWrapper.putList("B1", "D1", "files", new JSONArray().put(new JSONObject().put("id", "F2")));
        int before = SdkRule.requests("RETRIEVE_LIST").size();
        presenter.openFolder(folder);
        List<JSONObject> lists = SdkRule.requests("RETRIEVE_LIST");
        assertTrue(lists.size() >= before + 2);
        String joined = lists.subList(before, lists.size()).toString();
        assertTrue(joined, joined.contains("\"folders\"") && joined.contains("\"files\"") && joined.contains("\"D1\""));
        assertEquals("D2", ((List<Folder3>) listed.get("showFoldersAndFiles")[0]).get(0).getId());
        assertEquals("F2", ((List<BoardFile>) listed.get("showFoldersAndFiles")[1]).get(0).getId());

        Task task = new Task();
        task.setObjectId("B1");
        task.setEntityId("T1");
        todo.bindModel(task);
        todo.attachView(SdkRule.recorder(TodoDetailView.class, shown));
        BoardFile file = new BoardFile();
        file.setObjectId("B1");
        file.setEntityId("F1");
        Bundle args = new Bundle();
        args.putInt("action_id", 113);
        presenter.finishWithSelection(Collections.singletonList(FileItem.forFile(file)), args);
        List<JSONObject> references = SdkRule.requests("TODO_CREATE_REFERENCE");
        assertEquals(1, references.size());
        JSONObject reference = references.get(0);
        assertEquals("T1", reference.getString("item_id"));
        assertEquals("F1", reference.getJSONObject("data").getJSONArray("files").getString(0));
    }
}
