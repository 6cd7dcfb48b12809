/*
 * Declares the callbacks a signing page hands to its controller. They cover four state queries
 * (undo, redo, unsaved changes and edit mode), lifecycle and navigation hooks, and drag, hover,
 * scroll and touch events on views. They also cover selection by index, tool changes passed as an
 * int, the laser-point toggle, and camera start, floating start and switch requests that take a
 * CameraController facing. Implementations must supply every method, since the interface has no
 * defaults.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.meetsdk.CameraController;

public interface SignPageActions {
    boolean canRedo();

    boolean canUndo();

    boolean hasChanges();

    boolean isEditing();

    void onAttach2(View view);

    void onBack2();

    void onClear();

    void onCloseClick(View view);

    void onCloseSignPanel();

    void onDetach(View view);

    void onDismiss2();

    void onDragEnd(View view);

    void onDragStart(View view);

    void onDrop(View view);

    void onEnabled(boolean enabled);

    void onFinish();

    void onHeaderClick(View view);

    void onHover(View view);

    void onLaserPointChecked(CompoundButton button, boolean checked);

    void onLoad();

    void onLongClick2(View view);

    void onMeasure(View view);

    void onNext();

    void onPause3();

    void onPrevious();

    void onProgress(View view);

    void onRedo();

    void onRedoClick(View view);

    void onRefresh();

    void onRefreshAll();

    void onRemoveAt(int index);

    void onReset();

    void onRestore();

    void onSave();

    void onScroll(View view);

    void onSelect(int currentIndex);

    void onSelectAll();

    void onSelectView(View view);

    void onShow();

    void onSizeChanged2(int width, int height);

    void onStart();

    void onStartSigning();

    void onStop();

    void onToggle();

    void onToolChanged(int tool);

    void onTouch2(View view);

    void onUndo();

    void onViewChanged(View view, int orientation);

    void onViewSelected(View view);

    void onVisibility(boolean visible);

    void startCamera(CameraController.CameraFacing facing);

    void startFloatingCamera(CameraController.CameraFacing facing);

    void switchCamera(CameraController.CameraFacing facing);
}
