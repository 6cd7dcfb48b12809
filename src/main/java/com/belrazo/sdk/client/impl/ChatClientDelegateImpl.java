package com.belrazo.sdk.client.impl;

import android.content.Context;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.impl.AppearanceManagerImpl;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.CategoryRepoImpl;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.FileControllerImpl;
import com.belrazo.sdk.chat.impl.FileRepoImpl;
import com.belrazo.sdk.chat.impl.FolderRepoImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodoRepoImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.SignFileRepoImpl;
import com.belrazo.sdk.chat.impl.TodoControllerImpl;
import com.belrazo.sdk.chat.impl.TodoRepoImpl;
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
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.common.impl.UserRepoImpl;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.impl.MeetRingControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

import org.apache.commons.lang3.StringUtils;

public class ChatClientDelegateImpl implements ChatClientDelegate {
    // define the TAG of this Class.
    public static final String TAG = "ChatClientDelegateImpl";

    /**
     * Single transaction-button listener: the setter replaces it, the getter hands it back, and it
     * is null until set.
     */
    private ActionListener<TransactionData> onTransactionButtonListener;

    /**
     * httpsDomain and wssDomain are set together by setDomain. baseDomain is an alternative, and
     * getNotificationManager and getResetPasswordUrl prefer it whenever it is non-empty, even if
     * the other two are also set.
     */
    private String httpsDomain;
    private String wssDomain;
    private LinkConfig linkConfig;
    /**
     * Created lazily by their getters under the class lock, then kept for the life of the
     * singleton.
     */
    private AppearanceManagerImpl appearanceManager;
    private NotificationManagerImpl notificationManager;
    private EventListener<AuditEvent> auditEventListener;
    private String baseDomain;

    /**
     * Built during class initialization, so getInstance needs no locking. The private constructor
     * keeps it the only instance.
     */
    private static final ChatClientDelegateImpl instance = new ChatClientDelegateImpl();

    public static ChatClientDelegateImpl getInstance() {
        return instance;
    }

    private ChatClientDelegateImpl() {

    }

    @Override
    public CategoryRepo createCategoryRepo() {
        return new CategoryRepoImpl();
    }

    @Override
    public ChatController createChatController(Chat chat) {
        return new ChatControllerImpl(chat);
    }

    @Override
    public ChatRepo createChatRepo() {
        return new ChatRepoImpl();
    }

    /**
     * Not part of ChatClientDelegate, so callers need this concrete class to reach it.
     */
    public ChatSearchController createChatSearchController(Chat chat) {
        return new ChatSearchControllerImpl(chat);
    }


    @Override
    public GlobalSearchController createGlobalSearchController() {
        return new GlobalSearchControllerImpl();
    }

    @Override
    public FileController createFileController(File file) {
        return new FileControllerImpl(file);
    }

    @Override
    public FileRepo createFileRepo(Chat chat) {
        return new FileRepoImpl(chat);
    }

    @Override
    public FolderRepo createFolderRepo(Chat chat) {
        return new FolderRepoImpl(chat);
    }

    @Override
    public MeetRepo createMeetRepo() {
        return new MeetRepoImpl();
    }

    @Override
    public MeetRingController createMeetRingController() {
        return new MeetRingControllerImpl();
    }

    @Override
    public MeetSessionController createMeetSessionController(MeetSession meetSession) {
        // Reuse the controller already registered for the current meet, after a checkup.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().
                getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        // When a controller is reused, the meetSession argument is ignored. A new controller is
        // built from it only when none is registered for the current meet id.
        if (controller != null) {
            controller.checkup();
            return controller;
        }
        return new MeetSessionControllerImpl(meetSession);
    }

    @Override
    public MyTodoRepo createMyTodoRepo() {
        return new MyTodoRepoImpl();
    }

    @Override
    public SignFileRepo createSignFileRepo(Chat chat) {
        return new SignFileRepoImpl(chat);
    }

    @Override
    public TodoController createTodoController(Todo todo) {
        return new TodoControllerImpl(todo);
    }

    @Override
    public TodoRepo createTodoRepo(Chat chat) {
        return new TodoRepoImpl(chat);
    }

    @Override
    public UserRepo createUserRepo() {
        return new UserRepoImpl();
    }

    @Override
    public AppearanceManager getAppearanceManager() {
        // Locking on the class object makes concurrent first calls share one instance.
        synchronized (ChatClientDelegateImpl.class) {
            if (appearanceManager == null)
                appearanceManager = new AppearanceManagerImpl();
        }
        return appearanceManager;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public EventListener<AuditEvent> getAuditEventListener() {
        return auditEventListener;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public LinkConfig getLinkConfig() {
        return linkConfig;
    }

    /**
     * Returns the notification manager, updated with the base domain if one is set,
     * otherwise with the https and wss domains.
     */
    @Override
    public NotificationManager getNotificationManager() {
        // The lock covers both lazy creation and the domain update, so callers cannot interleave
        // setters on the shared manager. The equality checks skip the setter when the manager
        // already holds the stored values. For example, if base domain d is stored and the manager
        // already has d, setBaseDomain is not called.
        synchronized (ChatClientDelegateImpl.class) {
            if (notificationManager == null) {
                notificationManager = new NotificationManagerImpl();
            }
            if (!StringUtils.isEmpty(getBaseDomain())) {
                if (!StringUtils.equals(notificationManager.getBaseDomain(), this.getBaseDomain())) {
                    notificationManager.setBaseDomain(this.getBaseDomain());
                }
            } else {
                // StringUtils.equals accepts nulls, so unset domains compare without exceptions. A
                // difference in either domain updates both together.
                if (!StringUtils.equals(notificationManager.getHttpsDomain(), this.httpsDomain) || !StringUtils.equals(notificationManager.getWssDomain(), this.wssDomain))
                    notificationManager.setDomain(this.httpsDomain, this.wssDomain);
            }
        }
        return notificationManager;
    }

    public ActionListener<TransactionData> getOnTransactionButtonListener() {
        return onTransactionButtonListener;
    }

    @Override
    public MentionsController getMentionsController() {
        return new MentionsControllerImpl();
    }

    @Override
    public MyFavoritesController getMyFavoritesController() {
        return new MyFavoritesControllerImpl();
    }

    @Override
    public MyTodosController getMyTodosController() {
        return new MyTodosControllerImpl();
    }

    public String getResetPasswordUrl() {
        if (!StringUtils.isEmpty(baseDomain)) {
            return String.format("https://%s/forgetpass", baseDomain);
        } else if (!StringUtils.isEmpty(httpsDomain)) {
            if (httpsDomain.endsWith("/"))
                return String.format("%sforgetpass", httpsDomain);
            else
                return String.format("%s/forgetpass", httpsDomain);
        } else {
            // Neither domain is set, so no address can be built; one of them must be set first.
            throw new IllegalArgumentException("You need set base domain or https domain.");
        }
    }

    public String getWssDomain() {
        return wssDomain;
    }

    /**
     * The setters use this check to decide whether to restart the notification service.
     */
    private boolean isNetworkAvailable(Context context) {

        return AppUiUtils.isNetworkConnected(context);
    }

    @Override
    public void setAuditCallback(EventListener<AuditEvent> auditEventListener) {
        this.auditEventListener = auditEventListener;
    }

    /**
     * The service restarts only when the network is up and the value changed, but the new value is
     * stored either way. A change made offline is therefore saved without a restart. baseDomain
     * must be non-null while the network is up, since equals is called on it.
     */
    public void setBaseDomain(String baseDomain) {
        if (isNetworkAvailable(BinderSdkController.getAppContext())) {
            if (!baseDomain.equals(this.baseDomain)) {
                BinderSdkController.startNotificationService(BinderSdkController.getAppContext(), null,
                        baseDomain, null, null);
            }
        }
        this.baseDomain = baseDomain;
    }

    public void setDomain(String httpsDomain, String wssDomain) {

        if (isNetworkAvailable(BinderSdkController.getAppContext())) {
            // A change to either domain triggers the restart. httpsDomain must be non-null here,
            // since equals is called on it.
            if (!httpsDomain.equals(this.httpsDomain) || !wssDomain.equals(this.wssDomain)) {
                BinderSdkController.startNotificationService(BinderSdkController.getAppContext(), null,
                        null, httpsDomain, wssDomain);
            }
        }

        // Both fields are replaced even when offline. baseDomain is left as it is, so if it is
        // non-empty it still wins in getNotificationManager and getResetPasswordUrl.
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    public void setLinkConfig(LinkConfig linkConfig) {
        this.linkConfig = linkConfig;
    }

    @Override
    public void setOnTransactionButtonListener(ActionListener<TransactionData> transactionActionListener) {
        onTransactionButtonListener = transactionActionListener;
    }
}
