package com.belrazo.sdk.client;

import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

public interface ChatClientDelegate {

    CategoryRepo createCategoryRepo();

    ChatController createChatController(Chat chat);

    ChatRepo createChatRepo();

    GlobalSearchController createGlobalSearchController();

    FileController createFileController(File file);

    FileRepo createFileRepo(Chat chat);

    FolderRepo createFolderRepo(Chat chat);

    MeetRepo createMeetRepo();

    MeetRingController createMeetRingController();

    /**
     * In the shown implementation this may return the controller already registered for the live
     * meet instead of one built from the session.
     */
    MeetSessionController createMeetSessionController(MeetSession session);

    MyTodoRepo createMyTodoRepo();

    SignFileRepo createSignFileRepo(Chat chat);

    TodoController createTodoController(Todo todo);

    TodoRepo createTodoRepo(Chat chat);

    UserRepo createUserRepo();

    NotificationManager getNotificationManager();

    AppearanceManager getAppearanceManager();

    /**
     * The shown implementation keeps one listener of each kind, so a later call replaces the
     * earlier one.
     */
    void setOnTransactionButtonListener(ActionListener<TransactionData> transactionActionListener);

    void setAuditCallback(EventListener<AuditEvent> auditEventListener);

    /**
     * Despite the get prefix, the shown implementation builds a new controller on each call for
     * this and the next two methods.
     */
    MentionsController getMentionsController();

    MyFavoritesController getMyFavoritesController();

    MyTodosController getMyTodosController();
}
