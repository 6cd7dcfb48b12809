/*
 * Presenter contract for the clip preview: it is bound to a Binder2 and a ClipPreviewView, and it
 * saves a clip into a folder.
 */
package com.belrazo.binder.ui.pageview.clip;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.ui.vo.VideoInfo;

public interface ClipPresenter extends Presenter<ClipPreviewView, Binder2> {

    void saveClip(VideoInfo clip, Folder3 folder);

}
