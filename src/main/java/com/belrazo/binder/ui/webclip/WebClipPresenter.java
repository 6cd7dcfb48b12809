/*
 * Declares the two save operations WebClipFragment calls: createUrlFile for a bookmarked page
 * address and createImageFile for a captured JPEG with its thumbnail, both after bindModel.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * Saves bookmarks and web clips into the binder given with bindModel.
 */
public interface WebClipPresenter extends Presenter<WebClipView, UserBinder> {

    void createUrlFile(String url, Folder3 folder, String urlDescr);

    void createImageFile(Folder3 folder,
                         String path,
                         String mimeType,
                         long fileSize,
                         long fileDuration,
                         String thumbnailPath,
                         String remoteUrl);
}
