/*
 * Annotation operations for one page of a board: create, update and remove take the board id and
 * page number and report through a Callback. fetchAnnotationData delivers text for a URL through a
 * Callback, and isDownloaded answers for a URL directly.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment.callback;

import com.belrazo.binder.service.Callback;

import java.util.List;

public interface AnnotationService {
    void createAnnotation(String boardId, String content, int pageNum, List<String> noteIds, List<String> widgetIds, Callback<Void> callback);
    void updateAnnotation(String boardId, String content, int pageNum, List<String> noteIds, List<String> widgetIds, Callback<Void> callback);
    void removeAnnotation(String boardId, int pageNum, Callback<Void> callback);
    void fetchAnnotationData(String boardId, String annoUrl, Callback<String> callback);
    boolean isDownloaded(String url);
}
