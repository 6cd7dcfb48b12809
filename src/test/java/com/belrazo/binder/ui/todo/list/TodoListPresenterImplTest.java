package com.belrazo.binder.ui.todo.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ListLoader;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.shadows.ShadowJniUiThreadUtil;
import com.belrazo.shadows.ShadowJniUiTimer;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My to-dos: the pending to-dos of all binders are listed (a finished one left out when it is
 * announced), ticking one completes it and starring one flags it through the to-do model, and a
 * conversation's to-dos are listed and one is dragged before another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMxBinderSdkCoreWrapper.class, ShadowJniUiThreadUtil.class, ShadowJniUiTimer.class},
        instrumentedPackages = {"com.belrazo.isdk"})
public class TodoListPresenterImplTest {
    private final List<List<TodoItem>> loaded = new ArrayList<>();
    private final List<Boolean> completed = new ArrayList<>();
    private final List<Boolean> starred = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private List<TodoItem> pending;
    private String loadError;

    private final ListLoader loader = new ListLoader() {
        @Override
        public void loadItems(Callback<List<TodoItem>> callback) {
            if (loadError != null) {
                callback.onError(500, loadError);
            } else {
                callback.onCompleted(new ArrayList<>(pending));
            }
        }

        @Override
        public void reset() {
        }
    };

    private final TodoListView view = new TodoListView() {
        public void onTodoListUpdated(List<TodoItem> todoList) { }
        public void onTodoListLoaded(List<TodoItem> todoList) { loaded.add(todoList); }
        public void onTodoListCreated(List<TodoItem> todoList) { }
        public void onTodoListDeleted(List<TodoItem> todoList) { }
        public void onReadOnlyChanged(boolean readOnly) { }
        public void onTodoOpened(TodoItem todo) { }
        public void showProgress() { }
        public void hideProgress() { }
        public void showError(String error) { errors.add(error); }
    };

    private TodoListPresenterImpl presenter;

    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkHolder.createSdk().initialize(RuntimeEnvironment.getApplication(), config);
        presenter = new TodoListPresenterImpl() {
            @Override
            ListLoader createTodoDataModel() {
                return loader;
            }

            @Override
            BinderRepository createTodoActionModel() {
                return new TodoManager() {
                    @Override
                    public void setEnabled(boolean done, Callback<Void> callback) {
                        completed.add(done);
                    }

                    @Override
                    public void setMuted(boolean flag, Callback<Void> callback) {
                        starred.add(flag);
                    }
                };
            }
        };
    }

    @After
    public void tearDown() {
        presenter.cleanup();
        SdkHolder.getSdk().cleanup();
    }

    private Task todo(String id, String binderId, String type) {
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", id, "todo_type", type);
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", id, "binder_id", binderId);
        Task task = new Task();
        task.setObjectId("U1");
        task.setEntityId(id);
        return task;
    }

    private static List<String> ids(List<TodoItem> items) {
        List<String> ids = new ArrayList<>();
        for (TodoItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void listsPendingTodosAndDropsOneAnnouncedAsDone() {
        Task a = todo("T1", "B1", "old_todo");
        Task b = todo("T2", "B2", "old_todo");
        Task other = todo("T3", "B3", "flow");
        pending = Arrays.<TodoItem>asList(a, b, other);

        presenter.bindBinder(null);
        presenter.attachView(view);
        assertEquals(Arrays.asList("T1", "T2"), ids(loaded.get(0)));

        PayloadHolder done = new PayloadHolder(171);
        Bundle extras = new Bundle();
        extras.putString("ItemId", "T1");
        extras.putString("BinderId", "B1");
        done.setExtras(extras);
        DefaultHolders.getDefaultHolder().post(done);
        assertEquals(Arrays.asList("T2"), ids(loaded.get(1)));

        // other holders do not reload
        DefaultHolders.getDefaultHolder().post(new PayloadHolder(170));
        assertEquals(2, loaded.size());

        loadError = "offline";
        DefaultHolders.getDefaultHolder().post(done);
        assertEquals(Arrays.asList("offline"), errors);
    }

    @Test
    public void completingAndFlaggingATodoGoToItsModel() {
        presenter.bindBinder(null);
        presenter.setTodoCompleted(todo("T1", "B1", "old_todo"), true);
        presenter.setTodoCompleted(todo("T2", "B1", "old_todo"), false);
        assertEquals(Arrays.asList(true, false), completed);
        presenter.setTodoStarred(todo("T1", "B1", "old_todo"), true);
        assertEquals(Arrays.asList(true), starred);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void reorderingATodoMovesItBeforeTheTarget() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "UB1", "board_id", "B1");
        UserBinder conversation = new UserBinder();
        conversation.setObjectId("U1");
        conversation.setEntityId("UB1");
        ShadowMxBinderSdkCoreWrapper.putList("B1", "todos", new JSONArray()
                .put(new JSONObject().put("id", "T1")).put(new JSONObject().put("id", "T2")));
        presenter.bindBinder(conversation);
        presenter.attachView(view);
        // the conversation's to-dos are listed
        assertEquals(Arrays.asList("T1", "T2"), ids(loaded.get(0)));
        presenter.reorderTodo(todo("T2", "B1", "old_todo"), todo("T1", "B1", "old_todo"));
        JSONObject reorder = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("BOARD_REORDER_TODO")) {
                reorder = new JSONObject(request);
            }
        }
        assertEquals("B1", reorder.getString("object_id"));
        assertEquals("T2", reorder.getJSONObject("data").getString("src_todo"));
        assertEquals("T1", reorder.getJSONObject("data").getString("before_todo"));
    }
}
