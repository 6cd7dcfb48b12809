package com.belrazo.binder.ui.pageview;

import android.view.View;

import com.belrazo.meetsdk.MeetSession;

/**
 * Callbacks and state queries for the signing page: toolbar, page list, annotation tools, page
 * editing, sharing, recording and participant events.
 */
public interface SignPageActions {
    void onPenClick(View view);

    void showToolbar();

    void onHighlighterClick(View view);

    void hideToolbar();

    void showPageList();

    void hidePageList();

    boolean isToolbarVisible();

    void onAddPage();

    void onDeletePage();

    void onRotatePage();

    void onSaveAnnotations();

    void onDiscardAnnotations();

    boolean isPageListVisible();

    void onStartSigning();

    void onFinishSigning();

    void onCancelSigning();

    /**
     * from and to are page positions in the page list.
     */
    void onPageMoved(int from, int to);

    void onToolSelected(View view, boolean selected);

    void onParticipantJoined(MeetSession.Participant participant);

    void setAnnotationEnabled(boolean enabled);

    void onPageSelected(int index);

    void onToolColorChanged(View view, int color);

    void onParticipantLeft(MeetSession.Participant participant);

    void onParticipantUpdated(MeetSession.Participant participant);

    void onShareScreen();

    void onStopSharing();

    void onEraserClick(View view);

    boolean isSigning();

    void onToolChanged(int tool);

    void onTextToolClick(View view);

    void onStartRecording();

    void onShapeToolClick(View view);

    void setEditMode(boolean editMode);

    void onStopRecording();

    void onColorChanged(int color);

    void onArrowToolClick(View view);

    void onEnterFullScreen();

    void onExitFullScreen();

    void onSignatureToolClick(View view);

    void onUndoClick(View view);

    void onRedoClick(View view);

    void onZoomIn();

    void onColorPickerClick(View view);

    void onZoomOut();

    void onLineWidthClick(View view);

    void onClearAllClick(View view);

    void onPreviousPage();

    void onSelectToolClick(View view);

    boolean isFullScreen();

    void onLaserPointerClick(View view);

    void onNextPage();

    void onStampToolClick(View view);
}
