package com.belrazo.sdk;

import static com.belrazo.sdk.SdkTestSupport.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatReposTest {
    private final SdkTestSupport sdk = new SdkTestSupport();
    private ChatClientDelegate delegate;

    @Before
    public void signIn() throws Exception {
        delegate = sdk.link();
    }

    @After
    public void signOut() {
        SdkTestSupport.unlink();
    }

    /** The user's chat on ChatTestSupport's board, as fetchChats lists it. */
    @SuppressWarnings("unchecked")
    private Chat fetchChat() throws Exception {
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", ChatTestSupport.BOARD_ID);
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray().put(new JSONObject().put("id", "UB1")));
        delegate.createChatRepo().fetchChats(sdk.<List<Chat>>record());
        sdk.waitFor(1);
        List<Chat> chats = (List<Chat>) sdk.results.remove(0);
        assertEquals(1, chats.size());
        return chats.get(0);
    }

    @Test
    public void categoryRepoCreatesACategory() throws Exception {
        CategoryRepo repo = delegate.createCategoryRepo();
        repo.createCategory("Family", sdk.<Category>record());
        sdk.waitFor(1);
        assertTrue(sdk.results.toString(), sdk.results.get(0) instanceof Category);
        assertEquals("Family", lastRequest("CREATE_CATEGORY").getJSONObject("data").getString("category_name"));
        repo.cleanup();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void categoryRepoListsTheUsersCategories() throws Exception {
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "categories", new JSONArray()
                .put(new JSONObject().put("id", "C1").put("boards_count", 2)));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "name", "Family");
        CategoryRepo repo = delegate.createCategoryRepo();
        repo.fetchCategories(sdk.<List<Category>>record());
        sdk.waitFor(1);
        List<Category> categories = (List<Category>) sdk.results.get(0);
        assertEquals(1, categories.size());
        assertEquals("Family", categories.get(0).getName());
        repo.cleanup();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void folderAndFileReposListTheChatsTopLevel() throws Exception {
        Chat chat = fetchChat();
        ShadowMxBinderSdkCoreWrapper.putList(ChatTestSupport.BOARD_ID, "folders", new JSONArray()
                .put(new JSONObject().put("id", "FD1")));
        ShadowMxBinderSdkCoreWrapper.putList(ChatTestSupport.BOARD_ID, "files", new JSONArray()
                .put(new JSONObject().put("id", "F1")).put(new JSONObject().put("id", "F2")));
        FolderRepo folders = delegate.createFolderRepo(chat);
        folders.fetchFolders(null, sdk.<List<Folder>>record());
        sdk.waitFor(1);
        FileRepo files = delegate.createFileRepo(chat);
        files.fetchFiles(null, sdk.<List<File>>record());
        sdk.waitFor(2);
        assertEquals(1, ((List<Folder>) sdk.results.get(0)).size());
        assertEquals(2, ((List<File>) sdk.results.get(1)).size());
        folders.cleanup();
        files.cleanup();
    }

    @Test
    public void chatRepoListTakesInTheChatTheServerAdds() throws Exception {
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", ChatTestSupport.BOARD_ID);
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray().put(new JSONObject().put("id", "UB1")));
        ChatRepo repo = delegate.createChatRepo();
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Chat>() {
            @Override
            public void onCreated(List<Chat> list) {
                sdk.results.add(list);
            }

            @Override
            public void onUpdated(List<Chat> list) {
            }

            @Override
            public void onDeleted(List<Chat> list) {
            }
        });
        repo.fetchChats(sdk.<List<Chat>>record());
        sdk.waitFor(1);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB2", "board_id", "B2");
        ChatTestSupport.pushAll("RETRIEVE_TIMELINE_V1", "", new JSONObject().put("boards", new JSONArray()
                .put(new JSONObject().put("id", "UB2").put("operation", "ADD"))));
        sdk.waitFor(2);
        assertEquals(2, repo.getList().size());
        repo.cleanup();
    }

    @Test
    public void meetRepoReportsAMeetTheServerUpdatesAsUpdatedAndOneItDeletesAsDeleted() throws Exception {
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "meets", new JSONArray().put(new JSONObject().put("id", "M1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "meet_session_key", "111");
        MeetRepo repo = delegate.createMeetRepo();
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Meet>() {
            @Override
            public void onCreated(List<Meet> list) {
            }

            @Override
            public void onUpdated(List<Meet> list) {
                sdk.results.add("updated " + list.get(0).getID());
            }

            @Override
            public void onDeleted(List<Meet> list) {
                sdk.results.add("deleted " + list.get(0).getID());
            }
        });
        repo.fetchMeets(sdk.<List<Meet>>record());
        sdk.waitFor(1);
        ShadowMxBinderSdkCoreWrapper.pushList(me, "meets", new JSONArray().put(new JSONObject().put("id", "M1").put("operation", "UPDATE")));
        sdk.waitFor(2);
        ShadowMxBinderSdkCoreWrapper.pushList(me, "meets", new JSONArray().put(new JSONObject().put("id", "M1").put("operation", "DELETE")));
        sdk.waitFor(3);
        assertEquals("[updated 111, deleted 111]", sdk.results.subList(1, sdk.results.size()).toString());
        repo.cleanup();
    }

    @Test
    public void chatRepoCountsTheTodosAssignedToTheUser() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty(SdkHolder.getSdk().getUserId(), "UB1", "inner_board_id", ChatTestSupport.BOARD_ID);
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "", "assign_to_me_todo_count", 3);
        assertEquals(3, fetchChat().getAssignToMeTodosCount());
    }

    @Test
    public void todoRepoReportsATodoTheServerAddsAsCreatedAndOneItChangesAsUpdated() throws Exception {
        Chat chat = fetchChat();
        ShadowMxBinderSdkCoreWrapper.putList(ChatTestSupport.BOARD_ID, "todos", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "T1", "name", "Plan");
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "T2", "name", "Budget");
        TodoRepo repo = delegate.createTodoRepo(chat);
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Todo>() {
            @Override
            public void onCreated(List<Todo> list) {
                sdk.results.add("created " + list.get(0).getTitle());
            }

            @Override
            public void onUpdated(List<Todo> list) {
                sdk.results.add("updated " + list.get(0).getTitle());
            }

            @Override
            public void onDeleted(List<Todo> list) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMxBinderSdkCoreWrapper.pushList(ChatTestSupport.BOARD_ID, "todos", new JSONArray()
                .put(new JSONObject().put("id", "T2").put("operation", "ADD"))
                .put(new JSONObject().put("id", "T1").put("operation", "UPDATE")));
        sdk.waitFor(2);
        assertEquals("[created Budget, updated Plan]", sdk.results.toString());
        repo.cleanup();
    }

    @Test
    public void chatControllerOpensTheChatAndRegistersItself() throws Exception {
        Chat chat = fetchChat();
        ChatController controller = delegate.createChatController(chat);
        assertSame(controller, ActionListenerManager.getInstance().getObject(chat.getId(), ChatController.class.getSimpleName()));
        Fragment fragment = controller.createChatFragment();
        assertNotNull(fragment);
        assertTrue(fragment.getArguments().containsKey("UserBinderVO"));
        controller.cleanup();
        assertNull(ActionListenerManager.getInstance().getObject(chat.getId(), ChatController.class.getSimpleName()));
    }
}
