/*
 * Lets ShareFragment report pager and annotation events to its host: selection, undo and redo
 * state, range and position picks, and page updates. ShareFragment also reads the host's current
 * page through getCurrentPage. Every call from ShareFragment first checks the listener for null.
 */
package com.belrazo.meetsdk.share;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.annotation.model.ToolType;

public interface ShareCallback {

    void onOpenUri(final String url);

    void onRangeSelected(String uri, long start, long end);

    void onPositionSelected(boolean toSelect, RectF area);

    void addAnnotation(RectF rectF, ToolType toolType, boolean isVideo);

    void onUndoStateChanged(boolean enabled);

    void onRedoStateChanged(boolean enabled);

    void onClear();

    void onRefresh();

    /**
     * ShareFragment calls this with status 10 and startTime 0 after it launches video playback.
     */
    void notifyPageUpdate(String pageId, int status, long startTime);

    Page2 getCurrentPage();

    void onDataChanged(Object page);

    void onDataRemoved(Object page);

    void onPageSelected(Page2 page);

    void onHidden();
}
