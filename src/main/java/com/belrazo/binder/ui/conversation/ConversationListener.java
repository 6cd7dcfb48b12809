package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * What the conversation screen asks of its presenter: the binder to show, uploads into it,
 * invitations, meets and opening an item by type and sequence.
 */
public interface ConversationListener extends Presenter<ConversationView, UserBinder> {
    void startScheduledMeet(UserBinder binder);

    void joinMeet(UserBinder binder);

    void inviteMembers(InviteesVO inviteesVO);

    /**
     * Looks the item up and has the view open it as a feed, flow, todo or page.
     */
    void fetchEntity(String type, long sequence);

    void onCreateWhiteboard(Folder3 folder, int pageStart, int pageEnd, String boardTitle);

    void createPdfFile(Folder3 folder, String filePath, String fileName);

    void createVideoFile(MediaPickTask.VideoInfo info, Folder3 folder);

    void createResourceFile(Folder3 folder, String filePath, String fileName);

    void createFilesFromUris(List<Uri> uris, Folder3 folder);

    void createImageFile(MediaPickTask.ImageInfo info, Folder3 folder);

    void createImageFiles(List<MediaPickTask.ImageInfo> list, Folder3 folder);

    void createLocationFile(MediaPickTask.ImageInfo info, Folder3 folder, String filePath);

    /**
     * False when the files could not be brought in, so the caller shows its own picker.
     */
    boolean handleMoreFiles(Context context, Folder3 folder);
}
