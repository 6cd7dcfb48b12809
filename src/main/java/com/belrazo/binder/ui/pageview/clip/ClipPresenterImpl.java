/*
 * Saves a recorded clip through a ChatSender and reports the outcome to an attached
 * ClipPreviewView. bindModel stores the Binder2 and creates the sender. attachView then looks up a
 * ChatControllerImpl by the entity's object id and, if it finds one, hands its filtered-content
 * listener to the sender. saveClip shows progress and passes the clip's fields to
 * sendScheduledMessage, whose callback updates the view only while one is attached. cleanup drops
 * the sender and the BinderApi field, after which saveClip does nothing.
 */
package com.belrazo.binder.ui.pageview.clip;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.vo.VideoInfo;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

/**
 * The presenter assumes bindModel runs before attachView, since attachView reads the entity and
 * the sender it creates.
 */
public class ClipPresenterImpl implements ClipPresenter {

    private static final String TAG = "d";

    private Binder2 entity;
    private ClipPreviewView view;

    private ChatSender clipService;
    private BinderApi contentListener;

    private ChatControllerImpl chatController;

    @Override
    public void cleanup() {
        // Once the sender is cleared, any later saveClip call skips sending.
        clipService = null;

        if (contentListener != null) {
            contentListener.cleanup();
            contentListener = null;
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(ClipPreviewView view) {
        this.view = view;
        // The lookup key is the entity's object id under the name "ChatController". A null result
        // leaves the sender without a filtered-content listener.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(entity.getObjectId(), "ChatController");
        if (chatController != null) {
            clipService.setChatContentFilteredListener(chatController.getChatContentFilteredListener());
        }
    }

    @Override
    public void bindModel(Binder2 entity) {
        this.entity = entity;
        clipService= new ChatFileCreator();
        clipService.resendMessage(entity);
    }

    @Override
    public void saveClip(VideoInfo clip, Folder3 folder) {
        if (clip == null) {
            Log.w(TAG, "<clip> cannot be null!");
            return;
        }
        Log.i(TAG, "save(), clip info: {}", clip);
        if (clipService != null) {
                if (view != null) {
                    view.showProgress();
                }
                // The arguments come from the clip as filled in by the fragment: path, name,
                // width, height, background and thumbnail paths, and length. They are followed by
                // the fixed values false and null, then the callback.
                clipService.sendScheduledMessage(folder, clip.getPath(), clip.getName(), clip.getWidth(), clip.getHeight(), clip.getBackgroundPath(), clip.getThumbnailPath(), clip.getLength(), false, null, new Callback<BoardFile>() {
                    @Override
                    public void onCompleted(BoardFile response) {
                        Log.i(TAG, "createClipFile(), response = {}", response);
                        // The activity report is sent even when no view is attached, with the MIME
                        // type fixed as video/mp4.
                        ActivityLogReporter.sendClipRecorded(response, "video/mp4");

                        // The callback may arrive after detachView has cleared view, so each
                        // branch checks it again before touching the UI.
                        if (view != null) {
                            view.hideProgress();
                            view.onClipCreated(response);
                            view.dismiss();
                        }
                    }

                    @Override
                    public void onError(int error, String message) {
                        Log.e(TAG, "createClipFile(), errorCode = {}, message = {}", error, message);
                        if (view != null) {
                            view.hideProgress();
                            view.showError(error, message);
                        }
                    }
                });

        }
    }

}
