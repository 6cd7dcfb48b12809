/*
 * Adapts the generic page-detail toolbar to live meet sharing by converting its SignPageActions
 * callbacks into the meet-specific ActionEventListener. When inflation finishes, the panel
 * installs an inner adapter as the base class's action listener and wires the page-snap and delete
 * icons so their clicks go through that same adapter. The adapter forwards about half of the
 * callbacks under different names, for example onPrevious becomes onLock and onScroll becomes
 * onShareClicked, and leaves the rest empty. Outside code sets the receiving ActionEventListener
 * and controls which icons are visible, and updateAnnotationButton shows or hides the annotation
 * and laser-pointer controls for each page.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.belrazo.binder.ui.pageview.PageDetailView;
import com.belrazo.binder.ui.pageview.SignPageActions;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.CameraController;

public class LiveSharingActionPanel extends PageDetailView {
    private ImageView pageSnapView;
    private ImageView deletePageView;

    /**
     * Every forwarding callback checks actionEventListener for null, so events raised before
     * setOnActionEventListener are dropped, and boolean queries answer false.
     */
    private SignPageActions panelListener = new SignPageActions() {

        @Override
        public void onBack2() {

        }

        @Override
        public void onLoad() {

        }

        // A snap click, routed here by the page-snap icon's click handler, reaches the outer
        // listener as onSnapClicked.
        @Override
        public void onLongClick2(View view) {
            if (actionEventListener != null) {
                actionEventListener.onSnapClicked(view);
            }
        }

        // A click on the delete icon arrives here and is passed on as onDeleteClicked.
        @Override
        public void onAttach2(View view) {
            if (actionEventListener != null) {
                actionEventListener.onDeleteClicked(view);
            }
        }

        @Override
        public void onDetach(View view) {
            if (actionEventListener != null) {
                actionEventListener.onEditClicked(view);
            }
        }

        @Override
        public void onFinish() {
            if (actionEventListener != null) {
                actionEventListener.onFinish();
            }
        }

        @Override
        public void onUndo() {

        }

        // Previous and next are reused as lock and unlock: onPrevious forwards onLock and onNext
        // forwards onUnlock.
        @Override
        public void onPrevious() {
            if (actionEventListener != null) {
                actionEventListener.onLock();
            }
        }

        @Override
        public void onNext() {
            if (actionEventListener != null) {
                actionEventListener.onUnlock();
            }
        }

        @Override
        public void onToggle() {
            if (actionEventListener != null) {
                actionEventListener.onToggle();
            }
        }

        @Override
        public void onRedo() {

        }

        @Override
        public void onCloseClick(View view) {
            if (actionEventListener != null) {
                actionEventListener.onViewClicked(view);
            }
        }

        // canUndo and isEditing both give the outer listener's isEnabled() answer; redo and
        // pending changes are always reported as false.
        @Override
        public boolean canUndo() {
            if (actionEventListener != null) {
                return actionEventListener.isEnabled();
            }
            return false;
        }

        @Override
        public boolean canRedo() {
            return false;
        }

        @Override
        public void onEnabled(boolean enabled) {
            if (actionEventListener != null) {
                actionEventListener.onStateChanged(enabled);
            }
        }

        @Override
        public boolean isEditing() {
            if (actionEventListener != null) {
                return actionEventListener.isEnabled();
            }
            return false;
        }

        @Override
        public boolean hasChanges() {
            return false;
        }

        @Override
        public void onReset() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onSave() {

        }

        @Override
        public void onClear() {

        }

        @Override
        public void onViewSelected(View view) {
            if (actionEventListener != null) {
                actionEventListener.onMenuClicked(view);
            }
        }

        @Override
        public void onRestore() {

        }

        @Override
        public void startFloatingCamera(CameraController.CameraFacing obj) {

        }

        @Override
        public void onCloseSignPanel() {

        }

        @Override
        public void onMeasure(View view) {

        }

        // Index callbacks pass the integer through unchanged, so removing at index 2 reaches the
        // outer listener as onPageNumberChanged(2).
        @Override
        public void onRemoveAt(int index) {
            if (actionEventListener != null) {
                actionEventListener.onPageNumberChanged(index);
            }
        }

        @Override
        public void onSelect(int currentIndex) {
            if (actionEventListener != null) {
                actionEventListener.onIndexSelected(currentIndex);
            }
        }

        @Override
        public void onSizeChanged2(int width, int height) {
            if (actionEventListener != null) {
                actionEventListener.onPageChanged(width, height);
            }
        }

        @Override
        public void switchCamera(CameraController.CameraFacing obj) {

        }

        @Override
        public void onSelectAll() {

        }

        @Override
        public void onSelectView(View view) {
            if (actionEventListener != null) {
                actionEventListener.onFullscreenClicked(view);
            }
        }

        @Override
        public void onRedoClick(View view) {
            if (actionEventListener != null) {
                actionEventListener.onItemClicked(view);
            }
        }

        @Override
        public void onScroll(View view) {
            if (actionEventListener != null) {
                actionEventListener.onShareClicked(view);
            }
        }

        @Override
        public void onViewChanged(View view, int orientation) {

        }

        // The laser-pointer checkbox's new checked state goes to the outer listener as
        // onViewChecked with the same view.
        @Override
        public void onLaserPointChecked(CompoundButton view, boolean selected) {
            if (actionEventListener != null) {
                actionEventListener.onViewChecked(view, selected);
            }
        }

        @Override
        public void onVisibility(boolean visible) {

        }

        // The tool-change progress value is passed on as a page number through onPageSelected.
        @Override
        public void onToolChanged(int progress) {
            if (actionEventListener != null) {
                actionEventListener.onPageSelected(progress);
            }
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onRefreshAll() {

        }

        @Override
        public void onHeaderClick(View view) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onStartSigning() {

        }

        @Override
        public void onPause3() {

        }

        @Override
        public void onDrop(View v) {

        }

        @Override
        public void onDragStart(View view) {

        }

        @Override
        public void onDragEnd(View view) {

        }

        @Override
        public void onTouch2(View view) {

        }

        @Override
        public void onHover(View view) {

        }

        @Override
        public void startCamera(CameraController.CameraFacing obj) {

        }

        @Override
        public void onProgress(View view) {

        }

        @Override
        public void onDismiss2() {

        }
    };
    /**
     * Set by setOnActionEventListener and read at event time, so it can be swapped after
     * inflation.
     */
    private ActionEventListener actionEventListener;

    public LiveSharingActionPanel(Context context) {
        super(context);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveSharingActionPanel(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateActions(){
        super.updateActions();

    }

    @Override
    protected void onFinishInflate() {
        // The adapter is installed before the superclass finishes inflating, so it is already in
        // place while the base class does its own setup.
        setOnActionPanelEventListener(panelListener);
        super.onFinishInflate();
        // Both icons are looked up after super.onFinishInflate(), when the child views are
        // available, and their clicks go through actionListener rather than straight to
        // actionEventListener.
        pageSnapView = (ImageView) super.findViewById(R.id.page_snap);
        pageSnapView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // actionListener is the one installed above, which forwards onLongClick2 as
                // onSnapClicked.
                if (actionListener != null) {
                    actionListener.onLongClick2(view);
                }
            }
        });
        deletePageView = (ImageView) super.findViewById(R.id.detail_page_delete);
        deletePageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onAttach2(view);
            }
        });
    }

    public void setOnActionEventListener(ActionEventListener listener) {
        actionEventListener = listener;
    }

    /**
     * Ignored before inflation while pageSnapView is still null; GONE also removes the icon's
     * space from the layout.
     */
    public void setPageSnapVisible(boolean visible) {
        if (pageSnapView != null) {
            pageSnapView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Visibility and enabled state are independent, so visible=true and enabled=false shows an
     * icon that does not react to taps.
     */
    public void setDeleteVisible(boolean visible, boolean enabled) {
        if (deletePageView != null) {
            deletePageView.setVisibility(visible ? View.VISIBLE : View.GONE);
            deletePageView.setEnabled(enabled);
        }
    }

    /** The meet's page tap shows the tools, as the file viewer's does (LiveShareViewFragment). */
    @Override
    protected void toggleTools(boolean open) {
        super.toggleTools(open);
    }

    @Override
    protected boolean isMainToolbarAllowed() {
        return false;
    }

    @Override
    public void updateAnnotationButton(boolean isGroupAnnotation, boolean isMySharingPage) {
        // Any open popup is dismissed whether the button is being shown or hidden, so a popup
        // never outlives a change of annotation mode.
        if (annotationButton != null) {
            if (actionListener != null) {
                annotationButton.setImageResource(R.drawable.meet_annotation);
            }
            if (isGroupAnnotation) {
                if (isPopupShowing()) {
                    dismissPopup();
                }
                annotationButton.setVisibility(View.VISIBLE);
            } else {
                if (isPopupShowing()) {
                    dismissPopup();
                }
                annotationButton.setVisibility(View.GONE);
            }
        }
        if (laserPointCheckBox != null) {
            // The laser pointer shows only on the user's own sharing page and only when the panel
            // is not suppressed; leaving that page also unchecks it, so it comes back unchecked.
            laserPointCheckBox.setVisibility(isMySharingPage && !isSuppressed() ? View.VISIBLE : View.GONE);
            if (!isMySharingPage) {
                laserPointCheckBox.setChecked(false);
            }
        }
    }

    /**
     * True only when the checkbox is both visible and checked; a checked box hidden because the
     * panel is suppressed counts as false.
     */
    boolean isAnnotationChecked() {
        return (laserPointCheckBox.getVisibility() == View.VISIBLE && laserPointCheckBox.isChecked());
    }

    public interface ActionEventListener {
        void onViewClicked(View view);

        boolean isEnabled();

        void onLock();

        void onUnlock();

        void onFinish();

        void onEditClicked(View view);

        void onDeleteClicked(View view);

        void onStateChanged(boolean enabled);

        void onViewChecked(View view, boolean checked);

        void onPageChanged(int width, int height);

        void onPageNumberChanged(int index);

        void onPageSelected(int selected);

        void onIndexSelected(int selected);

        void onSnapClicked(View view);

        void onShareClicked(View view);

        void onMenuClicked(View view);

        void onItemClicked(View view);

        void onFullscreenClicked(View view);

        void onToggle();
    }
}
