/*
 * Sends web clips and bookmarks into a binder through a ChatSender and announces each created
 * BoardFile on the default event holder. bindModel must run before either create method: it
 * registers the presenter and, for a non-null binder, builds the Binder2 identity and the
 * ChatFileCreator. Without a binder, chatSender stays null and both create methods log and return.
 * URL entries go straight to sendTextMessage, while images first list the target folder so the
 * file name can be made unique, then go through sendTimedMessage.
 */
package com.belrazo.binder.ui.webclip;

import android.text.TextUtils;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.File;
import java.util.List;

public class WebClipPresenterImpl extends BasePresenter<WebClipView, UserBinder> implements WebClipPresenter {

    private static final String TAG = "d";

    /**
     * Holds only the board id of the bound binder and is passed to the signature request in
     * createImageFile.
     */
    private Binder2 binderInfo;
    private ChatSender chatSender;
    /**
     * Looked up by board id and may be null, in which case no content filter listener is attached.
     */
    private ChatControllerImpl chatController;

    public WebClipPresenterImpl() {
    }

    /**
     * Notify listener the event of file created.
     */
    private void notifyFileCreated(BoardFile file) {
        // Posts event 122 carrying the new file on the default holder, where this presenter is
        // registered from bindModel until cleanup.
        PayloadHolder event = new PayloadHolder(122);
        event.setPayload(file);
        DefaultHolders.getDefaultHolder().post(event);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Matches the registration made in bindModel.
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    @Override
    public void bindModel(UserBinder binder) {
        // Registration happens before the null check, so cleanup's unregister always has a
        // matching register when bindModel was called.
        DefaultHolders.getDefaultHolder().register(this);
        if (binder == null)
            return;
        binderInfo = new Binder2();
        binderInfo.setObjectId(binder.getBoardId());
        chatSender = new ChatFileCreator();
        chatSender.resendMessage(binderInfo);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBoardId(), "ChatController");
        if (chatController != null) {
            chatSender.setChatContentFilteredListener(chatController.getChatContentFilteredListener());
        }
    }

    @Override
    public void attachView(WebClipView view) {
        super.attachView(view);
    }

    /**
     * Create a url file
     * @param url URL text
     * @param folder Folder in which to save the URL file
     */
    @Override
    public void createUrlFile(String url, Folder3 folder, String name) {

        if (chatSender == null) {
            Log.e(TAG, "createUrlFile mInteractor is null");
            return;
        }
        // Both null and empty strings count as empty here, so no message is sent for them.
        if (org.apache.commons.lang3.StringUtils.isEmpty(url)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }

        // The name argument becomes the entry's title; success posts the created file through
        // notifyFileCreated.
        chatSender.sendTextMessage(folder, url, name, false, new Callback<BoardFile>() {
            @Override
            public void onCompleted(BoardFile boardFile) {
            notifyFileCreated(boardFile);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Create a web clip file
     * @param folder Folder in which need to save web clip
     * @param path Local path in which to find web clip file
     * @param name file name; the name of <code>path</code> is used when empty
     */
    @Override
    public void createImageFile(Folder3 folder,
                                final String path,
                                final String name,
                                final long fileSize,
                                final long fileDuration,
                                final String thumbnailPath,
                                String remoteUrl) {

        if (chatSender == null) {
            Log.e(TAG, "createImageFile mInteractor is null");
            return;
        }

        SignatureService binderFileService = new BinderFileServiceImpl();
        binderFileService.requestSignature(binderInfo, null, null);
        // The folder is listed first so the new file's name can be checked against what is already
        // there.
        binderFileService.listFolderFiles(folder, new Callback<List<BoardFile>>() {
            @Override
            public void onCompleted(List<BoardFile> files) {
                // A null or empty name falls back to the last path segment, so a path ending in
                // clip.jpg uses clip.jpg; WebClipFragment always passes null here.
                String fileName = TextUtils.isEmpty(name) ? new File(path).getName() : name;

                // getUniqueNameFor receives the existing files so the upload is given a name from
                // it rather than the raw file name.
                final String uniqueFileName = FileInfoUtils.getUniqueNameFor(fileName, files);
                chatSender.sendTimedMessage(folder, path, uniqueFileName,
                        fileSize, fileDuration, thumbnailPath, remoteUrl, false, null, new Callback<BoardFile>() {
                            @Override
                            public void onCompleted(BoardFile boardFile) {
                                notifyFileCreated(boardFile);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "createImageFile errorCode = {}, message = {}", errorCode, message);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }
}
