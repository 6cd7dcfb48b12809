/*
 * Drives one media page for its display. setPageEntity stores the page and registers this
 * presenter with the fallback holder, and it must come before setData, which throws
 * IllegalStateException when no page is set. setData downloads the page only while no local path
 * is cached, then passes the path to the display through setMessage, and the download callbacks
 * drive the display's progress. play turns the page type into a playback or download request.
 * onMediaProgress starts play on the first state 10 and relays other progress as a token, and
 * cleanup unregisters from the holder.
 */
package com.belrazo.binder.c.q.media;

import android.text.TextUtils;

import com.belrazo.binder.event.FallbackHolders;
import com.belrazo.binder.event.Token;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import org.apache.commons.lang3.StringUtils;

public class MediaPagePresenterImpl implements MediaPagePresenter {

    private Page2 page;

    private MediaPageDisplay view;
    private String localPath;
    /**
     * Makes a state 10 start play only once; a state 0 clears it, so the next state 10 plays
     * again.
     */
    private boolean playRequested = false;

    @Override
    public void detachListener() {
        // Download callbacks check this reference, so after detaching they skip display updates
        // while the download itself continues.
        this.view = null;
    }

    @Override
    public void cleanup() {
        FallbackHolders.getFallbackHolder().unregister(this);
    }

    @Override
    public void play() {
        if (page != null) {
            String url = page.getUrl();
            // Type 40 asks the display to play the URL, types 30 and 70 ask it to download to the
            // page's file name, and other types do nothing; the display must already have been set
            // by setData.
            switch (page.getPageType()) {
                case 40:
                    view.requestPlayback(url);
                    break;
                case 30:
                case 70:
                    view.requestDownload(url, page.getFileName());
                default:
                    break;
            }
        }
    }

    @Override
    public void setPageEntity(Page2 page) {
        this.page = page;
        FallbackHolders.getFallbackHolder().register(this);
    }

    @Override
    public void setData(MediaPageDisplay view) {
        if (page == null) {
            throw new IllegalStateException();
        }
        this.view = view;
        // MediaPageView keeps one presenter for its whole life, so an attach after a finished
        // download reuses the cached path instead of downloading again.
        if (StringUtils.isEmpty(localPath)) {
            view.showProgress();
            page.download(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String id, String filePath) {
                    localPath = filePath;
                    if (MediaPagePresenterImpl.this.view != null) {
                        MediaPagePresenterImpl.this.view.hideProgress();
                        MediaPagePresenterImpl.this.view.setMessage(localPath);
                    }
                }

                @Override
                public void onError(String id, int errorCode, String msg) {
                    if (MediaPagePresenterImpl.this.view != null) {
                        MediaPagePresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onProgress(String id, long progress, long total) {
                    if (MediaPagePresenterImpl.this.view != null) {
                        // Byte counts are narrowed to int, so values above Integer.MAX_VALUE wrap.
                        MediaPagePresenterImpl.this.view.setProgress((int) progress, (int) total);
                    }
                }
            });

        } else {
            view.setMessage(localPath);
        }
    }

    @Override
    public void onMediaProgress(Page2 page2, int state, long position) {
        // An update counts when it is the same page object or has the same id. Trace: the first
        // state 10 sets the flag, calls play and returns without posting. A repeated 10 while the
        // flag is set, a 0 (which also clears the flag) or any other state posts a token carrying
        // the position and state.
        if (page2 != null && page != null && (page2 == page || TextUtils.equals(page2.getId(), page.getId()))) {
            if (10 == state) {
                if (!playRequested) {
                    playRequested = true;
                    play();
                    return;
                }
            } else if (0 == state) {
                playRequested = false;
            }
            // update progress
            Token t = Token.create((Long) position, 505, state, 0);
            FallbackHolders.getFallbackHolder().post(t);
        }
    }
}
