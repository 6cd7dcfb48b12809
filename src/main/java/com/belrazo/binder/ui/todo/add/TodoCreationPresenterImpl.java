/*
 * Binds to one UserBinder and tells its view when the add-to-do entry may need to change.
 * bindModel creates a to-do repository keyed by the binder's board and a binder service.
 * attachView then listens on that service and subscribes to the binder, so bindModel must run
 * first. Online changes refresh visibility directly, while cleared or added pages report
 * onTodosChanged; every other callback is ignored. cleanup releases both models and nulls them, so
 * bindModel must run again before another attachView.
 */
package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.CollectionService;
import com.belrazo.binder.service.RemoteTodoRepository;
import com.belrazo.binder.ui.util.ConversationUtils;

import java.util.List;

public class TodoCreationPresenterImpl extends BasePresenter<TodoCreationView, UserBinder> implements TodoCreationPresenter {

    /**
     * Set by bindModel; read by attachView for the subscription and by isBinderValid.
     */
    private UserBinder binder;

    private CollectionService todoModel;
    private BinderApi todoListModel;

    @Override
    public void cleanup() {
        super.cleanup();
        if (todoModel != null) {
            todoModel.cleanup();
            todoModel = null;
        }
        if (todoListModel != null) {
            todoListModel.cleanup();
            todoListModel = null;
        }
    }

    /**
     * Package-private, so a subclass in this package can supply a different repository or service.
     */
    CollectionService createTodoModel() {
        return new RemoteTodoRepository();
    }

    BinderApi createTodoListModel() {
        return new BinderServiceImpl();
    }

    @Override
    public void bindModel(UserBinder model) {
        this.binder = model;

        this.todoModel = createTodoModel();
        Binder2 binder2 = new Binder2();
        // The model must be non-null here. The repository is keyed by a Binder2 that carries only
        // the board id, and no listener is given, so no to-do callbacks reach this presenter.
        binder2.setObjectId(binder.getBoardId());
        todoModel.setListener(binder2, null);

        todoListModel = createTodoListModel();
    }

    @Override
    public void attachView(TodoCreationView view) {
        super.attachView(view);

        // Each forwarding callback first checks that a view is attached, because the service can
        // call back at any time.
        todoListModel.setBinderListener(new BinderApi.BinderListener() {
            @Override
            public void onOnlineChanged(boolean flag) {
                if (TodoCreationPresenterImpl.this.view != null) {
                    TodoCreationPresenterImpl.this.view.updateAddTodoVisibility();
                }
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onDeclined() {

            }

            @Override
            public void onCleared() {
                if (TodoCreationPresenterImpl.this.view != null) {
                    // An empty binder and added pages are both reported as a to-do change. The
                    // fragment answers by re-evaluating visibility.
                    TodoCreationPresenterImpl.this.view.onTodosChanged();
                }
            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {

            }

            @Override
            public void onPagesChanged(List<BoardMember> elements) {

            }

            @Override
            public void onPagesAdded2(List<BoardMember> elements) {
                if (TodoCreationPresenterImpl.this.view != null) {
                    TodoCreationPresenterImpl.this.view.onTodosChanged();
                }
            }

            @Override
            public void onPageProgress(BoardMember element, long progress) {

            }

            @Override
            public void onPagesRemoved2(List<BoardMember> elements) {

            }

            @Override
            public void onSynced() {

            }

            @Override
            public void onCompleted2() {

            }

            @Override
            public void onError2(int code, String message) {

            }

            @Override
            public void onFailed(int code, String message) {
            }

            @Override
            public void onWarning(int code, String message) {
            }
        });
        // The listener is set before subscribing, so any update the subscription delivers has a
        // receiver.
        todoListModel.subscribeUserBinder(binder, null);
    }

    @Override
    public boolean isBinderValid() {
        // Delegates entirely to ConversationUtils.isSocialChat for the bound binder.
        return ConversationUtils.isSocialChat(binder);
    }
}
