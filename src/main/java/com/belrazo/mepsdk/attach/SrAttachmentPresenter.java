/*
 * Declares the presenter contract for an attachment list bound to a UserBinder and driving an
 * SrAttachmentView: adding files into a target folder by path, URI or picked media, and removing
 * them by index or path.
 */
package com.belrazo.mepsdk.attach;

import android.net.Uri;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface SrAttachmentPresenter extends Presenter<SrAttachmentView, UserBinder> {
    void attachPaths(Folder3 targetFolder, List<String> filePaths);

    void attachUris(Folder3 targetFolder, List<Uri> uris);

    void removeAttachment(int index);

    void removeAttachmentPath(String path);

    void attachRecords(List<MediaPickTask.ImageInfo> records, Folder3 targetParent);

    void attachFile(MediaPickTask.VideoInfo recordInfo, Folder3 targetParent);

    void attachRecord(MediaPickTask.ImageInfo recordPath, Folder3 targetParent);
}
