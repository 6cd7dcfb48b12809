/*
 * View side of a media page: progress reporting plus playback and download requests.
 */
package com.belrazo.binder.c.q.media;

import com.belrazo.binder.annotation.view.ProgressCallback;

public interface MediaPageDisplay extends ProgressCallback {
    void requestPlayback(String URL);

    void requestDownload(String url, String fileName);
}
