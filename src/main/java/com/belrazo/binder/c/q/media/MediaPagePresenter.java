/*
 * Presenter for a media page that is fed a display as its data, starts play and handles media
 * progress.
 */
package com.belrazo.binder.c.q.media;

import com.belrazo.binder.annotation.view.PageDataSink;
import com.belrazo.binder.model.entity.Page2;

public interface MediaPagePresenter extends PageDataSink<MediaPageDisplay> {
    void play();

    void onMediaProgress(Page2 page, int state, long position);
}
